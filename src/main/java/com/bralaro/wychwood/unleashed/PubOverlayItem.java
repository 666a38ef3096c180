/*
 * Holds one venue's display strings for a single map marker, which are later copied into the
 * detail screen's bundle. The constructor stores every string field, but it keeps neither the
 * point nor the snippet argument.
 */
package com.bralaro.wychwood.unleashed;

import com.google.android.gms.maps.model.LatLng;

public class PubOverlayItem {
	String address = null;
	String postcode = null;
	String phone = null;
	String website = null;
	String image = null;
	String distance = null;
	String lat = null;
	String lng = null;
	String title =null;
	public PubOverlayItem(LatLng point, String title, String snippet, String address, String postcode, String phone, String website, String image, String distance, String lat, String lng) {
		
		this.title = title;
		this.address = address;
		this.postcode = postcode;
		this.website = website;
		this.image = image;
		this.phone = phone;
		this.distance = distance;
		this.lat = lat;
		this.lng = lng;
	}
	
} //end pubOverlay item class
