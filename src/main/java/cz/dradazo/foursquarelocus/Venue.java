/*
 * Holds one venue's values: each setter stores its argument as given, with no checks or copying,
 * so cachedIcon shares its array with whoever set it.
 */
package cz.dradazo.foursquarelocus;

/**
 * One Foursquare venue as VenueManager parses it; cachedIcon holds the category icon as PNG.
 */
public class Venue
{
	private String id;
	private String name;
	private double lat;
	private double lon;
	/**
	 * Distance is in metres, as the search reply gives it; VenueManagerTest expects 36 for the
	 * nearest venue and 843 for the farthest.
	 */
	private int distance;
	private String icon;
	private byte[] cachedIcon;
	private String shortUrl;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public double getLon()
	{
		return lon;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	public int getDistance()
	{
		return distance;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public byte[] getCachedIcon()
	{
		return cachedIcon;
	}

	public void setCachedIcon(byte[] cachedIcon)
	{
		this.cachedIcon = cachedIcon;
	}

	public String getShortUrl()
	{
		return shortUrl;
	}

	public void setShortUrl(String shortUrl)
	{
		this.shortUrl = shortUrl;
	}
}
