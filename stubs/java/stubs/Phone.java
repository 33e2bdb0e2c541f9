/*
 * The start: a phone under Robolectric. Starts the Foursquare stand-in, installs the Locus
 * stand-in, starts MainActivity, gives it one network fix at -Dll=LAT,LON and prints what Locus
 * received, then taps the first point and prints the page that DetailActivity opens.
 * Run: mvn -q test -Dtest=Phone -Dll=50.0872,14.4215
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import cz.dradazo.foursquarelocus.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
	@Test
	public void run() throws Exception
	{
		String[] ll = System.getProperty("ll", "50.0872,14.4215").split(",");
		System.setProperty("foursquare.api", Foursquare.start(0));
		Locus.install();
		network(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fix(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
		if (ShadowToast.getLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		List<Locus.Point> points = Locus.receive(shadowOf(main).getNextStartedActivity());
		System.out.println("Locus received " + (points == null ? "nothing" : points.size() + " points"));
		for (int i = 0; points != null && i < points.size(); i++)
			System.out.println(points.get(i).name + " " + points.get(i).lat + "," + points.get(i).lon + " icon " + points.get(i).icon.length + " bytes");
		if (points != null && points.size() > 0)
			System.out.println("Tapped " + points.get(0).name + ": " + shadowOf(Locus.tap(points.get(0))).getNextStartedActivity().getData());
		Foursquare.stop();
	}

	public static ShadowLocationManager network(boolean enabled)
	{
		ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
		return manager;
	}

	/** Delivers a network fix and waits until the search it starts has ended. */
	public static void fix(double lat, double lon) throws InterruptedException
	{
		// Switches the network provider on before every fix, so a fix reaches MainActivity even
		// after network(false); a real phone with that provider off would deliver none.
		network(true).simulateLocation(location(lat, lon));
		waitForSearch();
	}

	public static Location location(double lat, double lon)
	{
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/** Runs the main looper until the latest dialog, the search's, has gone. */
	public static void waitForSearch() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++, Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
	}
}
