/*
 * Turns Foursquare venue JSON into Venue objects and attaches each venue's first category icon as
 * PNG bytes. Icons are looked up first in a file cache keyed by the last segment of the icon URL.
 * Only on a miss are they downloaded, re-encoded and written back. The cache directory is a static
 * field set by parseVenues, so parseVenue and the icon methods rely on an earlier parseVenues
 * call. Errors are logged and swallowed, with null signalling failure.
 */
package cz.dradazo.foursquarelocus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueManager
{
	/**
	 * Shared by every icon cache read and write; null until parseVenues runs.
	 */
	private static File externalCacheDir;

	public static Vector<Venue> parseVenues(String json, File _externalCacheDir)
	{
		Vector<Venue> venues = null;
		// Stored before parsing so getIcon, called for each venue below, uses this directory.
		externalCacheDir = _externalCacheDir;

		try
		{
			JSONObject jsonObj = new JSONObject(json);
			JSONObject response = jsonObj.getJSONObject("response");
			JSONArray groups = response.getJSONArray("groups");
			for (int x = 0; x < groups.length(); x++)
			{
				JSONObject group = groups.getJSONObject(x);
				Log.d("FAB", "loading: " + group.getString("type"));
				// Only the first group of type nearby is read; the break below skips any later
				// groups.
				if (group.getString("type").equals("nearby"))
				{
					JSONArray items = group.getJSONArray("items");

					// An empty nearby list leaves venues null rather than an empty vector.
					if (items != null && items.length() > 0)
					{
						venues = new Vector<Venue>();

						for (int i = 0; i < items.length(); i++)
						{
							Venue venue = new Venue();
							JSONObject jsonObject = items.getJSONObject(i);

							venue.setId(jsonObject.get("id").toString());
							venue.setName(jsonObject.get("name").toString());

							JSONObject location = (JSONObject) jsonObject.get("location");
							venue.setLat(location.getDouble("lat"));
							venue.setLon(location.getDouble("lng"));
							// A missing id, name, location field or distance in any item throws
							// JSONException and discards the whole list.
							venue.setDistance(location.getInt("distance"));

							JSONArray categories = (JSONArray) jsonObject.get("categories");

							if (categories != null && categories.length() > 0)
							{
								venue.setIcon(categories.getJSONObject(0).getString("icon"));
								// Each icon is fetched synchronously, so parsing time grows with
								// every uncached icon.
								venue.setCachedIcon(getIcon(categories.getJSONObject(0).getString("icon")));
							}
							venues.add(venue);
						}
					}
					break;
				}
			}
		}
		catch (JSONException e)
		{
			// A malformed response yields null, the same result as a response with no nearby
			// venues.
			venues = null;
			e.printStackTrace();
		}
		return venues;
	}

	/**
	 * Reads one venue object like an item in parseVenues, but also takes shortUrl and skips
	 * distance. Any missing field gives null.
	 */
	public static Venue parseVenue(JSONObject jsonObject)
	{
		Venue venue = new Venue();
		try
		{
			venue.setId(jsonObject.get("id").toString());
			venue.setName(jsonObject.get("name").toString());

			JSONObject location = (JSONObject) jsonObject.get("location");
			venue.setLat(location.getDouble("lat"));
			venue.setLon(location.getDouble("lng"));

			JSONArray categories = (JSONArray) jsonObject.get("categories");

			if (categories != null && categories.length() > 0)
			{
				venue.setIcon(categories.getJSONObject(0).getString("icon"));
				venue.setCachedIcon(getIcon(categories.getJSONObject(0).getString("icon")));
			}
			venue.setShortUrl(jsonObject.get("shortUrl").toString());
		}
		catch (JSONException e)
		{
			venue = null;
			e.printStackTrace();
		}
		return venue;
	}

	public static byte[] getIcon(String iconUrl)
	{
		String iconName = VenueManager.parseIconUrl(iconUrl);
		// A cache hit returns the re-encoded cached bytes without touching the network.
		byte[] image = getCachedIcon(iconName);
		if (image == null)
		{
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(iconUrl);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(instream);
					instream.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 90 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);

					image = baos.toByteArray();
					baos.close();

					// Saved under the URL's last segment, the same name getCachedIcon looks up.
					VenueManager.saveIcon2Cache(image, iconName);
				}
				httpclient.getConnectionManager().shutdown();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				// On a download failure, null is returned and nothing is cached, so the next call
				// tries again.
				image = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				image = null;
			}
		}
		return image;
	}

	public static byte[] getCachedIcon(String iconName)
	{
		FileInputStream fis;
		byte[] bs = null;
		// An icon name of cafe.png resolves to cafe.png inside the cache directory. Icon URLs
		// ending in the same file name therefore share one entry.
		File file = new File(externalCacheDir, iconName);
		if (file.exists())
		{
			try
			{
				fis = new FileInputStream(file);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return bs;
			}
			// Decoding and re-encoding keeps the returned bytes in PNG form, like freshly
			// downloaded ones.
			Bitmap bi = BitmapFactory.decodeStream(fis);
			try
			{
				fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bi.compress(Bitmap.CompressFormat.PNG, 90, baos);
			bs = baos.toByteArray();
		}
		return bs;
	}

	public static void saveIcon2Cache(byte arr[], String name)
	{
		try
		{
			File file = new File(externalCacheDir, name);
			// Overwrites any existing file of that name.
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(arr);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			// A failure to cache is only logged, so getIcon still returns the downloaded bytes.
			e.printStackTrace();
		}
	}

	public static String parseIconUrl(String iconUrl)
	{
		// "a/b/cafe.png" splits into a, b and cafe.png and gives "cafe.png". Because split drops
		// trailing empty parts, "a/b/" gives "b".
		String iconUrlS[] = iconUrl.split("/");
		return iconUrlS[iconUrlS.length - 1];
	}

}
