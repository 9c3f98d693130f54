/*
 * Lazily builds and caches one Google Analytics Tracker per TrackerId from its XML config, so
 * activities that cast getApplication() to this class reuse the same instance for each id.
 */
package com.elnotix.thewildslot;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics extends Application {
	HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	public enum TrackerId {
		     APP_TRACKER,
		     GLOBAL_TRACKER,
		 }
	    /**
	     * Synchronized so concurrent first calls for one id create only one tracker; later calls
	     * return the cached map entry.
	     */
	    synchronized Tracker getTracker(TrackerId trackerId) {
	        if (!trackers.containsKey(trackerId)) {
	            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	            Tracker t = null;
				if (trackerId == TrackerId.APP_TRACKER) {
	            t = analytics.newTracker(R.xml.app_tracker);
	            }
	            else if (trackerId == TrackerId.GLOBAL_TRACKER) {
	                t = analytics.newTracker(R.xml.global_tracker);
	            }
	            
	            trackers.put(trackerId, t);
	        }
	        return trackers.get(trackerId);
	    }
	
}
