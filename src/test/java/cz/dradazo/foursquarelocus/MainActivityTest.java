/*
 * Robolectric tests of MainActivity's whole flow against the local Foursquare server and the
 * installed Locus package. Without Locus, the activity toasts and opens the market page. With
 * Locus, a network fix starts a venue search whose results go to Locus as points; a failure toasts
 * and closes the progress dialog. setUp must run before each activity starts, because it publishes
 * the server's base URL as the foursquare.api property and switches the network provider on;
 * tearDown stops the server.
 */
package cz.dradazo.foursquarelocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Foursquare;
import stubs.Locus;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system choose a free port, so runs do not clash over a fixed one.
		System.setProperty("foursquare.api", Foursquare.start(0));
		Phone.network(true);
	}

	@After
	public void tearDown()
	{
		Foursquare.stop();
	}

	private MainActivity start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startWithoutLocusOpensItsMarketPage()
	{
		MainActivity main = start();
		assertEquals(main.getString(R.string.install_locus), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=weltatra.android.locus", shadowOf(main).getNextStartedActivity().getDataString());
		// The activity stays open after sending the user to the market page.
		assertFalse(main.isFinishing());
	}

	@Test
	public void fixNearVenuesHandsThemToLocusOnce() throws Exception
	{
		Locus.install();
		MainActivity main = start();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Until a fix arrives, only the loading-location progress dialog shows and nothing has
		// been started.
		assertEquals(main.getString(R.string.loading_location), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		// Phone.fix delivers the fix and idles the main looper until the search dialog closes, so
		// the intent sent to Locus is ready to read.
		Phone.fix(50.0872, 14.4215);
		List<Locus.Point> points = Locus.receive(shadowOf(main).getNextStartedActivity());
		assertEquals(5, points.size());
		assertEquals("Old Town Square", points.get(0).name);
		assertEquals(50.0875, points.get(0).lat, 0);
		assertEquals(14.4213, points.get(0).lon, 0);
		// The first venue's category icon was fetched and packed; the fifth has no icon and
		// arrives as an empty array.
		assertTrue(points.get(0).icon.length > 0);
		assertEquals("Cafe Slavia", points.get(4).name);
		assertEquals(0, points.get(4).icon.length);
		// Tapping the second point starts DetailActivity with that venue's id, which opens its
		// check-in page.
		assertEquals("http://m.foursquare.com/checkin?vid=4b0587a2f964a520a6a622e4",
				shadowOf(Locus.tap(points.get(1))).getNextStartedActivity().getDataString());

		// A second fix at the same place starts nothing, so venues are handed to Locus only once
		// per activity.
		Phone.fix(50.0872, 14.4215);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fixWithNothingNearGivesLocusNoPoints() throws Exception
	{
		Locus.install();
		MainActivity main = start();
		// No venue lies within 1 km of this point, so parseVenues gives null; callLocus writes
		// that as a count of 0, and Locus receives an empty list with no toast.
		Phone.fix(49.5, 15.5);
		assertEquals(0, Locus.receive(shadowOf(main).getNextStartedActivity()).size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unreachableServerToastsConnectionError() throws Exception
	{
		Locus.install();
		MainActivity main = start();
		// Stopping the server after start-up makes the search fail when it connects.
		Foursquare.stop();
		Phone.fix(50.0872, 14.4215);
		assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The progress dialog is dismissed on failure as well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void disabledNetworkSearchesAroundTheLastKnownFix() throws Exception
	{
		Locus.install();
		// With the provider off but a cached network location, the search runs from that location
		// at start-up, so no fix is delivered and the test waits for the search itself.
		Phone.network(false).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Phone.location(50.0872, 14.4215));
		MainActivity main = start();
		Phone.waitForSearch();
		assertEquals(5, Locus.receive(shadowOf(main).getNextStartedActivity()).size());
	}

	@Test
	public void disabledNetworkWithoutFixAsksToEnableIt()
	{
		Locus.install();
		Phone.network(false);
		MainActivity main = start();
		// Idling the main looper runs the queued work before the alert is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.pls_enable_network_position), shadowOf(alert).getMessage());
		// The same alert is clicked twice: the positive button opens the location settings and the
		// negative one finishes the activity.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void chooserDialogIsTitledPlacesFrom()
	{
		MainActivity main = start();
		main.showDialog(MainActivity.DIALOG_CHOOSER);
		assertEquals(main.getString(R.string.places_from), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// A dialog id other than DIALOG_CHOOSER, such as 1, gives null.
		assertNull(main.onCreateDialog(1));
	}
}
