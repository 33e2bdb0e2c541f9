/*
 * Acts as a pass-through: it reads a venue or spot id from the launching intent, opens the
 * matching web page in whatever viewer the system picks, and closes itself right away. It never
 * shows a layout of its own.
 */
package cz.dradazo.foursquarelocus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DetailActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();	
		if(extras == null)
		{
			finish();
			return;
		}
		
		String url = null;
		// A venueId extra wins when both ids are present.
		if(getIntent().hasExtra("venueId"))
			url  = "http://m.foursquare.com/checkin?vid=" + extras.getString("venueId");
		else
			if(getIntent().hasExtra("spotId"))
				url  = "http://gowalla.com/spots/" + extras.getString("spotId");
		
		Intent detailIntent = new Intent(Intent.ACTION_VIEW);
		detailIntent.setData(Uri.parse(url));
		startActivity(detailIntent);
		finish();
	}		
}
