/*
 * Robolectric tests of how DetailActivity starts: it picks a page from the intent's extras, opens
 * it and finishes.
 */
package cz.dradazo.foursquarelocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest
{
	private Activity open(Intent intent)
	{
		// create() runs only onCreate, which is enough here because the page is started during
		// creation.
		return Robolectric.buildActivity(DetailActivity.class, intent).create().get();
	}

	@Test
	public void venueIdWinsOverSpotId()
	{
		// When both extras are present, venueId decides: the Foursquare check-in page for v1
		// opens, not the spot page.
		Activity detail = open(new Intent().putExtra("venueId", "v1").putExtra("spotId", "s1"));
		assertEquals("http://m.foursquare.com/checkin?vid=v1", shadowOf(detail).getNextStartedActivity().getDataString());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void spotIdOpensItsGowallaSpot()
	{
		// A spotId alone opens that spot's page.
		assertEquals("http://gowalla.com/spots/s1", shadowOf(open(new Intent().putExtra("spotId", "s1"))).getNextStartedActivity().getDataString());
	}

	@Test
	public void noExtrasFinishesAtOnce()
	{
		// With neither extra, nothing is started and the activity finishes at once.
		Activity detail = open(new Intent());
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
