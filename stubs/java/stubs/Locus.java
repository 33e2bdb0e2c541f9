/*
 * Stand-in for the Locus map app: installs its package on the Robolectric phone, reads the points
 * that an add-on sends it, and taps a point, which starts the point's call-back.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Locus
{
	public static class Point
	{
		public String name;
		public double lat;
		public double lon;
		public byte[] icon;
		public Intent callBack;
	}

	public static void install()
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "weltatra.android.locus";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The points of a VIEW intent weltatra.points:KEY, read from its byte[] extra KEY; null for any other intent. */
	public static List<Point> receive(Intent intent) throws IOException
	{
		if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null
				|| !"weltatra.points".equals(intent.getData().getScheme()))
			return null;
		byte[] data = intent.getByteArrayExtra(intent.getData().getSchemeSpecificPart());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		List<Point> points = new ArrayList<Point>();
		for (int count = in.readInt(); points.size() < count;)
		{
			Point point = new Point();
			point.name = in.readUTF();
			point.lat = in.readDouble();
			point.lon = in.readDouble();
			point.icon = new byte[in.readInt()];
			in.readFully(point.icon);
			point.callBack = new Intent().setComponent(new ComponentName(in.readUTF(), in.readUTF()));
			point.callBack.putExtra(in.readUTF(), in.readUTF());
			points.add(point);
		}
		return points;
	}

	/** Starts the point's call-back as Android would and returns the activity it started. */
	public static Activity tap(Point point) throws ClassNotFoundException
	{
		// Builds the activity directly from the call-back's class name, whereas Android would
		// first resolve the intent through the package manager.
		Class<? extends Activity> activity = Class.forName(point.callBack.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, point.callBack).setup().get();
	}
}
