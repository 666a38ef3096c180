/*
 * Runs TasteFinderActivity against a local pub feed server and a shadowed geocoder. A search goes
 * from typed text or a GPS fix through the geocoder to a feed request, whose answer moves the map
 * camera and places markers. Each test waits for the camera to reach the searched point, which
 * shows the feed answer has arrived, before reading markers.
 */
package com.bralaro.wychwood.unleashed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import example.tastefinder.PubFeedServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Taste Finder with the pub feed stand-in answering; the geocoder and GPS are played through Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TasteFinderActivityTest.PhoneGeocoder.class)
public class TasteFinderActivityTest {
	private static PubFeedServer server;
	private ActivityController<TasteFinderActivity> controller;
	private TasteFinderActivity activity;
	private GoogleMap map;
	private EditText search;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the server take any free port. The port it returns goes into the standard
		// java.net proxy properties, so the app's plain HTTP feed requests reach this server
		// whatever host they name.
		server = new PubFeedServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@AfterClass
	public static void stopServer() {
		// Clearing the proxy properties keeps later test classes off the stopped server.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Before
	public void open() {
		// The geocoder fields are static, so each test must start from an empty answer and no
		// failure.
		PhoneGeocoder.found = Collections.emptyList();
		PhoneGeocoder.fail = false;
		controller = Robolectric.buildActivity(TasteFinderActivity.class).setup();
		activity = controller.get();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		search = (EditText) activity.findViewById(R.id.searchText1);
	}

	static Address address(double lat, double lng) {
		Address address = new Address(Locale.UK);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setAddressLine(0, "1 Market Square");
		address.setPostalCode("OX28 6AB");
		address.setCountryName("United Kingdom");
		return address;
	}

	/** Runs the main looper until the feed's answer has moved the camera onto lat,lng. */
	void awaitFeed(double lat, double lng) throws InterruptedException {
		// The target is compared exactly, since the same doubles pass from the geocoder answer to
		// the camera. After up to 1000 rounds of 10 ms, the asserts fail if the camera never
		// arrived.
		for (int i = 0; i < 1000 && (map.getCameraTarget().latitude != lat || map.getCameraTarget().longitude != lng); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(lat, map.getCameraTarget().latitude, 0);
		assertEquals(lng, map.getCameraTarget().longitude, 0);
	}

	void searchFor(String place, double lat, double lng) throws InterruptedException {
		PhoneGeocoder.found = Collections.singletonList(address(lat, lng));
		search.setText(place);
		activity.findViewById(R.id.searchButton).performClick();
		awaitFeed(lat, lng);
	}

	static String message() {
		// Main-thread work is drained first, so an alert raised by a queued step is already the
		// latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void searchByPlacePutsOneMarkerPerPub() throws Exception {
		searchFor("Witney", 51.78, -1.48);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		assertEquals(List.of("The Goblin's Rest", "The Red Kite", "The Old Malthouse", "The Turf Tavern"), titles);
		// Markers come in feed order, and the position is the pub's own from the feed, 51.7856,
		// not the searched 51.78.
		assertEquals("Witney OX28 6AB", map.getMarkers().get(0).getSnippet());
		assertEquals(51.7856, map.getMarkers().get(0).getPosition().latitude, 0);

		PhoneGeocoder.found = Collections.singletonList(address(53.48, -2.25));
		search.setText("Manchester");
		// The keyboard's search action runs the same search as the button. The new result replaces
		// the old markers rather than adding to them: four before, one after.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitFeed(53.48, -2.25);
		assertEquals(1, map.getMarkers().size());
		assertEquals("The Copper Kettle", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void gpsFixIsReverseGeocodedAndSearched() throws Exception {
		LocationManager lm = activity.getSystemService(LocationManager.class);
		PhoneGeocoder.found = Collections.singletonList(address(51.78, -1.48));
		activity.findViewById(R.id.gpsButton).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.78);
		fix.setLongitude(-1.48);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The reverse-geocoded address line, postcode and country are joined with commas into the
		// search box, and that text is what gets searched.
		assertEquals("1 Market Square, OX28 6AB, United Kingdom", search.getText().toString());
		awaitFeed(51.78, -1.48);
		assertEquals(4, map.getMarkers().size());
		// One fix is enough: the listener is removed after it. A second press registers exactly
		// one listener again, and pausing and stopping the screen removes it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		activity.findViewById(R.id.gpsButton).performClick();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		controller.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void infoWindowTapOpensPubDetails() throws Exception {
		searchFor("Witney", 51.78, -1.48);
		// Marker 1 is the second pub in feed order, whose details are checked below.
		map.clickInfoWindow(map.getMarkers().get(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PubDetailActivity.class.getName(), started.getComponent().getClassName());
		PubDetailActivity pub = Robolectric.buildActivity(PubDetailActivity.class, started).setup().get();
		int[] ids = { R.id.pub_title, R.id.pub_address, R.id.pub_postcode, R.id.pub_phone, R.id.pub_website, R.id.pub_distance };
		String[] texts = { "The Red Kite", "4 Bridge Street Witney", "OX28 1HY", "01993 700002", "http://red-kite.example", "Distance 0.7 miles" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) pub.findViewById(ids[i])).getText().toString());
		}
		pub.findViewById(R.id.directionsButton).performClick();
		Intent directions = shadowOf(pub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The query is the title, address and postcode, each with spaces encoded as %20, joined
		// with plus signs.
		assertEquals("http://maps.google.com/maps?q=The%20Red%20Kite+4%20Bridge%20Street%20Witney+OX28%201HY", directions.getDataString());
		pub.findViewById(R.id.closeButton).performClick();
		assertTrue(pub.isFinishing());
	}

	@Test
	public void searchProblemsAreToldAndAnEmptyAreaLeavesNoMarkers() throws Exception {
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals("Please enter a valid location", message());

		// Each search problem gets its own alert: no text, a place the geocoder finds nothing for,
		// and a geocoder error.
		search.setText("Atlantis");
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals("We didn't find any venues matching your search.", message());

		PhoneGeocoder.fail = true;
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals("Unable to get location from search.", message());

		LocationManager lm = activity.getSystemService(LocationManager.class);
		activity.findViewById(R.id.gpsButton).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		shadowOf(lm).simulateLocation(fix);
		// A GPS fix whose reverse lookup throws is reported, and the listener is still removed.
		// With no failure but the empty answer set before the test, the fix gives the general
		// error instead.
		assertEquals("Unable to get location.", message());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		PhoneGeocoder.fail = false;
		activity.findViewById(R.id.gpsButton).performClick();
		shadowOf(lm).simulateLocation(fix);
		assertEquals("An error occurred", message());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// A place that geocodes but has no pubs in the feed still moves the camera and leaves the
		// map without markers.
		searchFor("Rockall", 57.6, -13.7);
		assertTrue(map.getMarkers().isEmpty());
	}

	/** The phone's geocoder: answers at once from what the test sets, or fails as if offline. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		static List<Address> found;
		static boolean fail;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			if (fail) {
				throw new IOException("offline");
			}
			return found;
		}

		@Implementation
		protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
				double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
			if (fail) {
				listener.onError("offline");
			} else {
				listener.onGeocode(found);
			}
		}
	}
}
