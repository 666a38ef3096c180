/*
 * Map screen that finds venues near a typed or GPS-derived place. A search, started from the
 * keyboard action or a button, geocodes the text to one Address. locationFeed then fetches a JSON
 * feed on a background thread into the shared locations list and posts updateMapData to the main
 * thread. updateMapData redraws the markers and records each marker's PubOverlayItem in markerMap.
 * Tapping a marker's info window opens PubDetailActivity with that item's fields. setGPSLocation
 * registers for GPS updates, and the first fix handled is reverse-geocoded into the search box,
 * runs the same search and removes the updates.
 */
package com.bralaro.wychwood.unleashed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TasteFinderActivity extends FragmentActivity implements LocationListener {
	/**
	 * Maps a marker ID to its venue data. clearMapMarkers empties it together with the map, so the
	 * two stay in step.
	 */
	private HashMap<String, PubOverlayItem> markerMap = new HashMap<String, PubOverlayItem>();
	private static final String LOGTAG = "TasteFinderApp";
	/**
	 * Raw JSON text of each venue row. It is filled on the feed thread and read by updateMapData
	 * on the main thread, and locationFeed replaces it with a new list for each search.
	 */
	private ArrayList<String> locations;
	/**
	 * Progress dialog of the current search or GPS lookup, kept in a field so that later callbacks
	 * can dismiss it.
	 */
	private ProgressDialog mdialog; 
	/**
	 * Non-null only while this activity is registered for GPS updates, which also stops it from
	 * registering twice.
	 */
	private LocationListener mlocListener = null;
	private String searchString;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tastefinder);
        EditText SearchEditText = (EditText) findViewById(R.id.searchText1);  
        
        /*
         * Implements the search action for the keyboard enter key. 
         */
        SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search. Returning true marks the event as handled,
                // and false lets other handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	try {
						// The TextView is passed as the view argument, which refreshLocationFeed
						// does not read.
						refreshLocationFeed(v);
						return true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                return false;
            }
        });
        SupportMapFragment myMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
    	GoogleMap myMap = myMapFragment.getMap();
        // Starts with an empty map and marker table, then shows a fixed wide view at zoom 5.
        clearMapMarkers(myMap, markerMap);
		myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.799549509888266, -3.74359018749999), 5));
    
	}
	/**
	 * The context argument is not read, and the alert is built on this activity. Any progress
	 * dialog is dismissed first so that it does not stay on screen behind the alert.
	 */
	private void showNotification(ProgressDialog mdialog, Context context, String title, String message) {
		if (mdialog != null) {
			mdialog.dismiss();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setTitle(title);
	    dialog.setMessage(message);
	    dialog.show();
	}
	/**
	 * Each failure path shows an alert that also dismisses the progress dialog. On success, the
	 * dialog is dismissed 500 ms later, whether or not the feed has finished loading.
	 */
	public void refreshLocationFeed(View view) throws JSONException{
        
		mdialog = ProgressDialog.show(this, "", "Loading. Please wait...", true, true);
	    EditText input = (EditText) findViewById(R.id.searchText1);
	    InputMethodManager imm = (InputMethodManager)getSystemService(  Context.INPUT_METHOD_SERVICE);      
	    // Hides the keyboard so the map is visible while results load.
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	    searchString = input.getText().toString();
	    
		// Only an empty box matches here; text made only of spaces still goes on to the geocoder.
		if (searchString.equalsIgnoreCase("")) {
			this.showNotification(mdialog,this, "Sorry","Please enter a valid location");
			
		}
		else {
			Geocoder geo = null;
			try {
				geo = new Geocoder(this);
			} catch ( Exception e1) {
				this.showNotification(mdialog,this, "Sorry","Geocoding is not available.");
				return;
			}
			List<Address> addresses = null;
			try {
				// Asks for at most one match, so only the geocoder's first address is used.
				addresses = geo.getFromLocationName(searchString, 1);
			} catch (IOException e1) {
				e1.printStackTrace();
				showNotification(mdialog,this, "Sorry","Unable to get location from search.");
				return;
			}
	    
		    if (addresses.isEmpty()) {
		    	showNotification(mdialog,this,"Sorry","We didn't find any venues matching your search.");
		    }
		    else{
		    	Address address = addresses.get(0);
		    	Log.e(LOGTAG,searchString);
			    // The feed is queried by the geocoded coordinates, not the text. The searchString
			    // argument is not read inside locationFeed.
			    locationFeed(searchString, address);
			    Handler handler = new Handler();  
			    // This runs on the UI thread, so the handler posts back to it. mdialog is read
			    // when the runnable fires, so if a newer dialog exists by then, that one is
			    // dismissed.
			    handler.postDelayed(new Runnable() {
			    	public void run() {
			    		mdialog.dismiss();
			    	} 
			    }, 500);
		    }
		}
	}
	/**
	 * Removes every marker from the map and every entry from the given table, keeping the two in
	 * step.
	 */
	public void clearMapMarkers(GoogleMap myMap, HashMap<String, PubOverlayItem> markers){
		myMap.clear();
		markers.clear();
	}
	/**
	 * Runs on the main thread after locationFeed fills locations. Each row must have every key
	 * read below, or getDouble or getString throws JSONException and the loop stops, leaving the
	 * earlier markers drawn.
	 */
	public void updateMapData(LatLng centerPoint) throws JSONException{
		FragmentManager myFragmentManager = getSupportFragmentManager();  
    	SupportMapFragment myMapFragment = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.mapview);
    	GoogleMap myMap = myMapFragment.getMap();
    	//Remove markers before loading new data
    	clearMapMarkers(myMap, markerMap);
		// Zoom 10 centres closer on the searched place than the zoom 5 starting view.
		myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPoint , 10));
	    for (int i = 0; i < locations.size(); i++) {

	    	JSONObject row = new JSONObject(locations.get(i));
	    	double lat = row.getDouble("lat");
	    	double lng = row.getDouble("lng");
	    	String title = row.getString("title");
	    	String streetAddress = row.getString("address");
	    	String city = row.getString("city");
	    	String postcode = row.getString("postcode");
	    	String phone = row.getString("telephone");
	    	String website = row.getString("website");
	    	String distance = row.getString("distance");
	    	String image = row.getString("image");
	    	// lat and lng are read twice: as numbers for the marker, and as their original strings
	    	// for the detail screen's map address.
	    	String textlat = row.getString("lat");
	    	String textlng = row.getString("lng");
	    	
	    	LatLng latlng = new LatLng(lat, lng);
	    	Marker m = myMap.addMarker(new MarkerOptions()
	    		.position(latlng)
	    		.title(title)
	    		.snippet(city + " " + postcode)
	    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.beerglass)));
	    	// Argument order matters here: city goes into the snippet slot, and the address field
	    	// gets the street and city joined by a space.
	    	PubOverlayItem overlayItem = new PubOverlayItem(latlng, 
	    																				title,
	    																				city,
	    																				streetAddress + " " + city,
	    																				postcode,
	    																				phone,
	    																				website,
	    																				image,
	    																				distance,
	    																				textlat,
	    																				textlng);
	    	// Keyed by the marker's ID string so that the info-window listener can find this item
	    	// from the tapped marker.
	    	markerMap.put(m.getId(), overlayItem);
	    }
	    final TasteFinderActivity activity = this;
	    // The listener is set again on every update, replacing the previous one, and it looks
	    // items up in the current markerMap.
	    myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

	        @Override
	        public void onInfoWindowClick(Marker marker) {
	        	PubOverlayItem item = markerMap.get(marker.getId());
	        	Intent intent = new Intent();
			    intent.setClass(activity, PubDetailActivity.class);
			    Bundle bundle = new Bundle();
			    
			    bundle.putString("title", item.title);
			    bundle.putString("address",item.address);
			    bundle.putString("lat",item.lat);
			    bundle.putString("lng",item.lng);
			    bundle.putString("website", item.website);
			    bundle.putString("phone",item.phone);
			    bundle.putString("image", item.image);
			    bundle.putString("postcode",item.postcode);
			    bundle.putString("distance", item.distance);
			    
			    intent.putExtras(bundle);
			    activity.startActivity(intent);
	        }
	    });
	}
	/**
	 * Resets locations, then fetches on a new thread so that the network call stays off the main
	 * thread.
	 */
	public void locationFeed(String searchString, final Address centerPoint) {
		locations = new ArrayList<String>(); 
		
		Thread t = new Thread(new Runnable() {
            public void run() {
            	try {
		            // The same coordinates are sent as both the search and the source parameters.
		            URL feedUrl = new URL("http://tastefinder.example/iphone/tastefinder?type=geo&search=" + centerPoint.getLatitude() + "," + centerPoint.getLongitude() + "&source=" + centerPoint.getLatitude() + "," + centerPoint.getLongitude());
		            URLConnection feedConnection = feedUrl.openConnection();
		            BufferedReader in = new BufferedReader(
		                    new InputStreamReader(
		                            feedConnection.getInputStream()));
		            String line;
		            // Each line is one JSON object whose entries are named marker0, marker1 and so
		            // on. The loop reads as many entries as the object has keys, so an object with
		            // 3 keys reads marker0 to marker2. Any other key name makes getJSONObject
		            // throw JSONException.
		            while ((line = in.readLine()) != null) {
		                JSONObject markers = new JSONObject(line);                
		                for (int i = 0; i < markers.length(); i++) {
		                	JSONObject marker = markers.getJSONObject("marker" + i);
		                    locations.add(marker.toString());
		                }
		            }
		            in.close();
		            // Map calls must run on the main thread, so the redraw is posted to the main
		            // looper.
		            Handler handler = new Handler(Looper.getMainLooper());
		            handler.post(new Runnable() {
		                public void run() {
		                    // Code here will run in UI thread
		                	try {
								updateMapData(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()));
							} catch (JSONException e) {
								e.printStackTrace();
								// This runs on the main thread, so the alert can be shown here.
								// The null argument means there is no progress dialog to dismiss.
								showNotification(null,getBaseContext(),"Sorry", "Unable to process results");
							}
		                } 
		            });
		            Log.e(LOGTAG, "Got " + locations.size() + " items from search");
            	} catch (MalformedURLException e1) {
		            e1.printStackTrace();
		        } catch (IOException e1) {
		            e1.printStackTrace();
		        } catch (JSONException e1) {
		        	e1.printStackTrace();
		        }
            }
        });
        t.start();
	}
	public void setGPSLocation(View v) throws IOException, JSONException {
		// The progress dialog is shown on every tap, but updates are requested only when no
		// listener is registered yet.
		mdialog = ProgressDialog.show(this, "", "Finding your location...", true, true);
		if (mlocListener == null) {
			LocationManager mlocManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
			mlocListener = this;
			// A minimum time and distance of 0 ask for every update. onLocationChanged unregisters
			// after the first fix it handles.
			mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The passed location is not read. The last known fix of the best enabled fine-accuracy
		// provider is used instead.
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = lm.getBestProvider(crit, true);
		Location loc = lm.getLastKnownLocation(provider);
		
		Geocoder geo = new Geocoder(this);
		try {
			// Reverse-geocodes to at most one address. An empty list makes get(0) throw
			// IndexOutOfBoundsException, and a null fix gives a NullPointerException; both are
			// handled below.
			List<Address> addresses = geo.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			Address address = addresses.get(0);
			Log.e("GPS", address.toString() );
			EditText input = (EditText) findViewById(R.id.searchText1);
			// The box text becomes, for example, "1 High St, BA1 1AA, United Kingdom", which
			// refreshLocationFeed then geocodes.
			input.setText(address.getAddressLine(0) + ", " + address.getPostalCode() + ", " + address.getCountryName());
			mdialog.dismiss();
			// refreshLocationFeed shows its own progress dialog, which is why the GPS dialog is
			// dismissed just before it.
			refreshLocationFeed(null);
			lm.removeUpdates(mlocListener);
			mlocListener = null;
			
		} catch (IOException e) {
			e.printStackTrace();
			mdialog.dismiss();
			lm.removeUpdates(mlocListener);
			mlocListener = null;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    dialog.setTitle("Sorry");
		    dialog.setMessage("Unable to get location.");
		    dialog.show();
		    return;
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			e.printStackTrace();
			mdialog.dismiss();
			lm.removeUpdates(mlocListener);
			mlocListener = null;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    dialog.setTitle("Sorry");
		    dialog.setMessage("An error occurred");
		    dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("Location", "Location is:" + loc);
	}

	/**
	 * Provider status changes need no handling here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}	
	/**
	 * Unregisters GPS updates when the screen stops, so a pending lookup does not keep the
	 * provider running in the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mlocListener != null) {
			LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(mlocListener);
			mlocListener = null;
		}
	}
}
