/*
 * Tests VenueManager's parsing and icon cache against the local Foursquare server. A search
 * fetched through FoursquareApi is parsed into Venue objects, and each icon is downloaded once and
 * afterwards read from the cache directory. setUp parses an empty group list only to set that
 * directory before any getIcon call.
 */
package cz.dradazo.foursquarelocus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Foursquare;

@RunWith(RobolectricTestRunner.class)
public class VenueManagerTest
{
	private File cache;

	@Before
	public void setUp() throws Exception
	{
		System.setProperty("foursquare.api", Foursquare.start(0));
		cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		// The icon cache lives where the last parseVenues put it.
		VenueManager.parseVenues("{\"response\":{\"groups\":[]}}", cache);
	}

	@After
	public void tearDown()
	{
		Foursquare.stop();
	}

	@Test
	public void parseVenuesGivesTheNearVenuesNearestFirst()
	{
		// Searches around Prague's Old Town, where the stub server's data has five venues within 1
		// km.
		Vector<Venue> venues = VenueManager.parseVenues(new FoursquareApi().getVenues(50.0872, 14.4215), cache);
		assertEquals(5, venues.size());
		assertEquals("4b0587a1f964a520a6a622e3", venues.get(0).getId());
		assertEquals("Old Town Square", venues.get(0).getName());
		// The distances of 36 and 843 metres confirm ascending order, with both under the 1 km
		// cut.
		assertEquals(36, venues.get(0).getDistance());
		assertEquals(843, venues.get(4).getDistance());
		byte[] icon = venues.get(0).getCachedIcon();
		// The stored bytes decode to a 32-pixel-wide bitmap, so the whole PNG is kept; the venue
		// without an icon keeps null.
		assertEquals(32, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
		assertNull(venues.get(4).getCachedIcon());

		// A search with nothing nearby gives null, not an empty Vector.
		assertNull(VenueManager.parseVenues(new FoursquareApi().getVenues(49.5, 15.5), cache));
	}

	@Test
	public void getIconFetchesEachIconOnce()
	{
		String url = System.getProperty("foursquare.api") + "icons/museum.png";
		byte[] icon = VenueManager.getIcon(url);
		assertNotNull(icon);
		assertTrue(new File(cache, "museum.png").exists());
		// With the server stopped, the second call can only be answered from museum.png in the
		// cache, and it returns the same bytes.
		Foursquare.stop();
		assertArrayEquals(icon, VenueManager.getIcon(url));
	}

	@Test
	public void parseVenueNeedsShortUrl() throws Exception
	{
		JSONObject json = new JSONObject(new FoursquareApi().getVenue("4b0587a2f964a520a6a622e4"))
				.getJSONObject("response").getJSONObject("venue");
		Venue venue = VenueManager.parseVenue(json);
		assertEquals("Astronomical Clock", venue.getName());
		assertEquals(50.0870, venue.getLat(), 0);
		assertEquals("http://4sq.com/orloj", venue.getShortUrl());
		// Once shortUrl is removed, parseVenue gives null, so a venue without shortUrl is
		// rejected.
		json.remove("shortUrl");
		assertNull(VenueManager.parseVenue(json));
	}
}
