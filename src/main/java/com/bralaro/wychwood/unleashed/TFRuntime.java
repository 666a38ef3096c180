/*
 * Reports whether the VM's maximum heap is below 35,000,000 bytes, and logs the value and any low
 * result.
 */
package com.bralaro.wychwood.unleashed;

import android.util.Log;

public class TFRuntime {
	public static boolean isLowMemory() {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
        Log.v("Unleashed","maxMemory:" + Long.toString(maxMemory));
        if (maxMemory < 35000000) {
        	Log.v("Unleashed","Low memory");
        } 
        return maxMemory < 35000000;
	}
}
