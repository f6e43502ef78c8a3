/*
 * Reports a screen view to Google Analytics. It gets the app tracker from App, sets the screen
 * name and sends an app-view hit. The Application passed in must be an App, or the cast throws
 * ClassCastException.
 */
package com.garretia.quickshop.other;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garretia.quickshop.app.App;

public class SendTrackerClass {
	
	Application application;
	
	public SendTrackerClass(Application application){
		this.application = application;
	}
	
	public void sendTracker(String screenName){
		Tracker t = ((App) application).getTracker(App.TrackerName.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
