/*
 * Shows one venue's details, taken from string extras in the launching intent. onCreate fills the
 * text views. It then builds a maps search link from the title, address and postcode, which
 * openDirectionsLink hands to a browser through ACTION_VIEW. A static-map image address is also
 * built from the lat and lng extras and logged. closeActivityButton only finishes the activity.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class PubDetailActivity extends Activity {
	private String directionsUrl = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pubview);
        
        // The keys read here match those that TasteFinderActivity's info-window click handler puts
        // into the bundle.
        Bundle bundle = getIntent().getExtras();
        	TextView tv = (TextView) findViewById(R.id.pub_title);
	        tv.setText(bundle.getString("title"));
	        tv = (TextView) findViewById(R.id.pub_address);
	        tv.setText(bundle.getString("address"));
	        tv = (TextView) findViewById(R.id.pub_postcode);
	        tv.setText(bundle.getString("postcode"));
	        tv = (TextView) findViewById(R.id.pub_phone);
	        tv.setText(bundle.getString("phone"));
	        tv = (TextView) findViewById(R.id.pub_website);
	        tv.setText(bundle.getString("website"));
	        tv = (TextView) findViewById(R.id.pub_distance);
	        // The distance extra is a plain string, so a value of 1.2 shows as "Distance 1.2
	        // miles".
	        tv.setText("Distance " + bundle.getString("distance") +  " miles");
	        
	        // Title, address and postcode are each encoded, then joined with "+". openDirectionsLink
	        // opens the result.
	        directionsUrl = "http://maps.google.com/maps?q=" + Uri.encode(bundle.getString("title")) + "+" + Uri.encode(bundle.getString("address")) + "+" + Uri.encode(bundle.getString("postcode"));
	        
	        // Latitude and longitude appear twice: once as the map centre and once for a single
	        // red marker labelled P. %7C is the encoded pipe that separates the marker options.
	        String imageUrl = "http://maps.google.com/maps/api/staticmap?center=" + bundle.getString("lat")+ ","+ bundle.getString("lng") +"&zoom=17&size=304x222&maptype=hybrid&sensor=true&zoom=17&markers=color:red%7Clabel:P%7C" + bundle.getString("lat")+ ","+ bundle.getString("lng");
	        ImageView view = (ImageView) findViewById(R.id.pub_image);
	        
	        try{
	        		// The URL object is built only so that a malformed string throws before the
	        		// address is logged.
	        		new URL(imageUrl);
	        		Log.v("Unleashed",imageUrl);
	        } catch (MalformedURLException e1) {
	        	e1.printStackTrace();
	        } catch (IOException e1) {
	        	e1.printStackTrace();
	        }
    }
    /**
     * Called from a layout button, and relies on onCreate having already set directionsUrl.
     */
    public void openDirectionsLink(View v) {
    	Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(directionsUrl));
    	startActivity(browse);
    	
    }
    public void closeActivityButton(View v) {
    	finish();
    }
}
