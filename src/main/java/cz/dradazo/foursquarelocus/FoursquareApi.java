/*
 * Builds Foursquare v2 request URLs that carry the client credentials and fetches them through
 * Utils.httpGet. It returns the response body as text, or null when no stream comes back.
 */
package cz.dradazo.foursquarelocus;

import java.io.InputStream;

public class FoursquareApi
{
	/**
	 * The base URL can be replaced through the foursquare.api system property.
	 */
	private String apiUrl = System.getProperty("foursquare.api", "https://api.foursquare.com/v2/");
	private String client_id = "YOUR_CLIENT_ID";
	private String client_secret = "YOUR_CLIENT_SECRET";
	
	public String getVenues(Double lat, Double lon)
	{
		// The ll parameter is lat and lon joined by a comma using Double.toString, so 50.08 and
		// 14.42 give ll=50.08,14.42.
		InputStream instream = Utils.httpGet(apiUrl + "/venues/search?client_id="+client_id+"&client_secret="+client_secret+"&ll=" + lat.toString()+","+lon.toString());
		if (instream != null)
		{
			return Utils.convertStreamToString(instream);
		}
		else
		{
			return null;
		}
	}
	
	public String getVenue(String venueId)
	{
		InputStream instream = Utils.httpGet(apiUrl + "/venues/" + venueId + "?client_id="+client_id+"&client_secret="+client_secret);
		if (instream != null)
		{
			return Utils.convertStreamToString(instream);
		}
		else
		{
			return null;
		}
	}	
}
