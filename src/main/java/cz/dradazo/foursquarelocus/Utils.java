/*
 * Detects whether the Locus package is installed, fetches a URL body, reads a stream fully into a
 * string, and packs venues into the byte layout in which Locus points are sent. httpGet returns a
 * raw stream, which convertStreamToString then drains and closes. Both return null on failure
 * instead of throwing, so callers must check for null. callLocus is the one step here that throws:
 * a DataOutputStream error reaches its caller.
 */
package cz.dradazo.foursquarelocus;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils
{
	/**
	 * True when the Locus map app is installed.
	 */
	public static boolean isLocusAvailable(Context context)
	{
		try
		{
			// Only the NameNotFoundException that getPackageInfo throws for an absent package is
			// used as the signal; flags 0 request no extra package details.
			context.getPackageManager().getPackageInfo("weltatra.android.locus", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Body of a GET of url, or null when the request fails.
	 */
	public static InputStream httpGet(String url)
	{
		try
		{
			// Any HTTP status is accepted, so an error reply's body comes back as a stream just
			// like a 200's; only exceptions, such as an unreachable host, give null.
			return new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; null on a read error.
	 */
	public static String convertStreamToString(InputStream is)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try
		{
			// Reads up to 4096 bytes per call until read returns -1; a 10,000-byte body needs at
			// least three reads.
			for (int n; (n = is.read(buffer)) != -1;)
				baos.write(buffer, 0, n);
			is.close();
			// Decoding happens only after every byte is collected, so a UTF-8 character split
			// across two chunks still decodes whole.
			return baos.toString("UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Packs the venues as Locus points: the count, then per venue its name, lat, lon, icon PNG
	 * (length first) and the call-back that opens DetailActivity with the venueId.
	 */
	public static byte[] callLocus(Vector<Venue> venues) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The count comes first so the reader knows how many records follow; null venues produce
		// just the int 0, a 4-byte array.
		dos.writeInt(venues == null ? 0 : venues.size());
		for (int i = 0; venues != null && i < venues.size(); i++)
		{
			Venue venue = venues.get(i);
			// writeUTF stores a 2-byte length before the text, so a name longer than 65535 encoded
			// bytes throws; a null name throws NullPointerException.
			dos.writeUTF(venue.getName());
			dos.writeDouble(venue.getLat());
			dos.writeDouble(venue.getLon());
			byte[] icon = venue.getCachedIcon();
			// A missing icon is written as length 0 with no bytes, so the reader gets an empty
			// array rather than null, as MainActivityTest expects for the fifth venue.
			dos.writeInt(icon == null ? 0 : icon.length);
			if (icon != null)
				dos.write(icon);
			// This package name and DetailActivity's class name form the component that a tapped
			// point starts, carrying the venue id as its venueId extra.
			dos.writeUTF("cz.dradazo.foursquarelocus");
			dos.writeUTF(DetailActivity.class.getName());
			dos.writeUTF("venueId");
			dos.writeUTF(venue.getId());
		}
		dos.close();
		return baos.toByteArray();
	}
}
