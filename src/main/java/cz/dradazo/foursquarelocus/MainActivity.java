/*
 * Gets one network location fix and turns it into a Locus points display. onResume shows a
 * progress dialog and listens to the network provider. The first fix is stored in the static
 * location field, or the last known location if the provider reports itself disabled; updates are
 * then removed and a Search task runs. Search fetches venues with FoursquareApi, parses them with
 * VenueManager, packs them with Utils.callLocus and launches a weltatra.points intent, reporting
 * failures as toasts. The pd field is shared by both phases: each phase dismisses the dialog it
 * showed, and onPause dismisses whichever one is current.
 */
package cz.dradazo.foursquarelocus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.util.Vector;

public class MainActivity extends Activity
{
	static final int DIALOG_CHOOSER = 0;
	public static final String PREFS_NAME = "Prefs";

	protected static Location location;
	private LocationManager locationManager;
	private ProgressDialog pd;
	private LocationListener ntwLocationListener;
	private Context context;
	public static SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		// When Locus is missing, the user is sent to its store page, but setup continues so the
		// listener still exists for onResume.
		if (!Utils.isLocusAvailable(this))
		{
			Toast toast = Toast.makeText(this, R.string.install_locus, Toast.LENGTH_LONG);
			toast.show();
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=weltatra.android.locus"));
			startActivity(goToMarket);
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		ntwLocationListener = new LocationListener()
		{
			public void onLocationChanged(Location netLoc)
			{
				// Only one fix is needed; removing updates first keeps later fixes from starting
				// more searches.
				locationManager.removeUpdates(this);
				location = netLoc;
				// Dismisses the location dialog from onResume; Search shows its own.
				pd.dismiss();
				new Search().execute();
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{}

			public void onProviderEnabled(String provider)
			{}

			public void onProviderDisabled(String provider)
			{
				locationManager.removeUpdates(this);
				// Falls back to the provider's cached fix so a search can still run; only when
				// there is none is the user asked to enable network positioning.
				location = locationManager.getLastKnownLocation(provider);
				pd.dismiss();
				if (location == null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.pls_enable_network_position))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.settings),
									new DialogInterface.OnClickListener()
									{
										public void onClick(final DialogInterface dialog, final int id)
										{
											Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											// After settings closes, onResume runs again and
											// requests a fresh fix.
											startActivityForResult(myIntent, 0);
										}
									}).setNegativeButton(getString(R.string.end),
									new DialogInterface.OnClickListener()
									{
										public void onClick(final DialogInterface dialog, final int id)
										{
											finish();
										}
									});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				else
					new Search().execute();
			}
		};
	}

	private class Search extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Result codes read by onPostExecute: fetch or parse failure, and failure to pack the
		 * venues for Locus.
		 */
		private final int RES_OK = 0;
		private final int RES_ERR_CONN = 1;
		private final int RES_ERR_CALL = 2;

		@Override
		protected void onPreExecute()
		{
			// Replaces pd with the search dialog, so onPause and onPostExecute dismiss this one.
			pd = ProgressDialog
					.show(context, context.getString(R.string.loading), context
							.getString(R.string.loading_text), true);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			Vector<Venue> venues = null;

			try
			{
				FoursquareApi foursquareApi = new FoursquareApi();
				// Reads the static location set by the listener, which must be set before execute
				// is called.
				String venuesJson = foursquareApi.getVenues(location.getLatitude(), location.getLongitude());
				if (venuesJson != "")
				{
					venues = VenueManager.parseVenues(venuesJson, getExternalCacheDir());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return RES_ERR_CONN;
			}

			byte[] bytes;
			try
			{
				bytes = Utils.callLocus(venues);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return RES_ERR_CALL;
			}
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			// The text after the scheme matches the extra key below, so the URI names the extra
			// that carries the packed bytes.
			intent.setData(Uri.parse("weltatra.points:extraDataSomeName"));

			intent.putExtra("extraDataSomeName", bytes);

			// Launched from the background thread, before onPostExecute dismisses the dialog.
			startActivity(intent);

			return RES_OK;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			int toastText = 0;

			// RES_OK matches no case, so toastText stays 0 and no toast is shown.
			switch (result)
			{
				case RES_ERR_CONN:
					toastText = R.string.error_connection;
					break;
				case RES_ERR_CALL:
					toastText = R.string.error;
					break;
			}

			pd.dismiss();
			if (toastText != 0)
			{
				Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Not cancelable, so it stays until a fix arrives, the provider is reported disabled or the
		// activity pauses.
		pd = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.loading_location), true, false);
		// A minimum time of 0 and a minimum distance of 0 accept the very first update, and the
		// listener stops after it.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				ntwLocationListener);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// onResume shows the dialog and asks for a fix again.
		locationManager.removeUpdates(ntwLocationListener);
		pd.dismiss();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = null;
		switch (id)
		{
			// Gives a titled dialog with no content; any other id returns null.
			case DIALOG_CHOOSER:
				d = new Dialog(this);
				d.setTitle(getString(R.string.places_from));

				break;
		}
		return d;
	}

}
