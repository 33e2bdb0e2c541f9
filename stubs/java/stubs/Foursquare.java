/*
 * Stand-in for Foursquare's v2 API on 127.0.0.1: venues/search?ll=LAT,LON (the venues within
 * 1 km, nearest first), venues/ID and the category icons, served from stubs/venues.json and
 * stubs/icons.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Foursquare
{
	private static HttpServer server;

	/** Starts the server on port, 0 for any free one; returns its base URL. */
	public static String start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v2/", Foursquare::handle);
		server.start();
		return base();
	}

	public static void stop()
	{
		server.stop(0);
	}

	private static String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		// FoursquareApi joins its base URL and path with a second slash.
		String[] path = exchange.getRequestURI().getPath().replaceAll("/+", "/").split("/");
		try
		{
			if (path.length == 4 && path[2].equals("icons"))
				send(exchange, 200, Files.readAllBytes(Paths.get("stubs/icons", path[3])));
			else if (path.length == 4 && path[3].equals("search"))
				send(exchange, 200, search(exchange.getRequestURI().getQuery()).toString());
			else if (path.length == 4 && path[2].equals("venues"))
				send(exchange, 200, venue(path[3]).toString());
			else
				send(exchange, 404, meta(404, "Unknown path").toString());
		}
		catch (IllegalArgumentException e)
		{
			send(exchange, 400, meta(400, e.getMessage()).toString());
		}
		catch (Exception e)
		{
			send(exchange, 404, meta(404, String.valueOf(e.getMessage())).toString());
		}
	}

	private static JSONObject search(String query) throws Exception
	{
		double lat, lon;
		try
		{
			// Only ll is read from the query; every other parameter, credentials included, is
			// ignored, whereas the real API rejects a request that lacks client credentials or a
			// token.
			String[] ll = query.replaceAll(".*(^|&)ll=([^&]*).*", "$2").split(",");
			lat = Double.parseDouble(ll[0]);
			lon = Double.parseDouble(ll[1]);
		}
		catch (RuntimeException e)
		{
			throw new IllegalArgumentException("Must provide a valid ll");
		}
		List<JSONObject> near = new ArrayList<JSONObject>();
		JSONArray venues = venues();
		for (int i = 0; i < venues.length(); i++)
		{
			JSONObject item = item(venues.getJSONObject(i));
			JSONObject location = item.getJSONObject("location");
			long distance = Math.round(distance(lat, lon, location.getDouble("lat"), location.getDouble("lng")));
			// Every venue within 1000 m is returned, whatever radius or limit the query asks for;
			// the real search honours those parameters.
			if (distance <= 1000)
				near.add(item.put("location", location.put("distance", distance)));
		}
		near.sort((a, b) -> a.optJSONObject("location").optInt("distance") - b.optJSONObject("location").optInt("distance"));
		JSONObject group = new JSONObject().put("type", "nearby").put("items", new JSONArray(near));
		return response("groups", new JSONArray().put(group));
	}

	private static JSONObject venue(String id) throws Exception
	{
		JSONArray venues = venues();
		for (int i = 0; i < venues.length(); i++)
			if (venues.getJSONObject(i).getString("id").equals(id))
				return response("venue", item(venues.getJSONObject(i)).put("shortUrl", venues.getJSONObject(i).getString("shortUrl")));
		throw new Exception("Venue " + id + " not found");
	}

	private static JSONArray venues() throws Exception
	{
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/venues.json")), StandardCharsets.UTF_8));
	}

	/** The venue as the API gives it, without distance and shortUrl. */
	private static JSONObject item(JSONObject venue) throws JSONException
	{
		JSONArray categories = new JSONArray();
		if (venue.has("icon"))
			categories.put(new JSONObject().put("icon", base() + "icons/" + venue.getString("icon")));
		JSONObject location = new JSONObject().put("lat", venue.getDouble("lat")).put("lng", venue.getDouble("lng"));
		return new JSONObject().put("id", venue.getString("id")).put("name", venue.getString("name"))
				.put("location", location).put("categories", categories);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static JSONObject response(String key, Object value) throws JSONException
	{
		// Successful replies carry only response, whereas the real v2 API also sends meta with
		// code 200 on every reply.
		return new JSONObject().put("response", new JSONObject().put(key, value));
	}

	private static JSONObject meta(int code, String detail)
	{
		try
		{
			return new JSONObject().put("meta", new JSONObject().put("code", code).put("errorDetail", detail));
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
