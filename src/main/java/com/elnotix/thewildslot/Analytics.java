package com.elnotix.thewildslot;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.a.c;
import com.google.android.gms.a.g;

import java.util.HashMap;

public class Analytics extends Application {
	HashMap<TrackerId, g> trackers = new HashMap<TrackerId, g>();
	public enum TrackerId {
		     APP_TRACKER,
		     GLOBAL_TRACKER,
		 }
	    /**
	     * Builds each tracker once, on first request, and caches it by id. It is synchronized so
	     * two callers cannot both build a tracker for the same id.
	     */
	    synchronized g getTracker(TrackerId trackerId) {
	        if (!trackers.containsKey(trackerId)) {
	            c analytics = c.a((Context) this);
	            g t = null;
				if (trackerId == TrackerId.APP_TRACKER) {
	            t = analytics.a(R.xml.app_tracker);
	            }
	            else if (trackerId == TrackerId.GLOBAL_TRACKER) {
	                t = analytics.a(R.xml.global_tracker);
	            }
	            
	            trackers.put(trackerId, t);
	        }
	        return trackers.get(trackerId);
	    }
	
}
