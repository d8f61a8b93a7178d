package com.elrotix;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the banner ad service, which can't be had here: it shows no ad and leaves the ad
 * strip empty.
 */
public class Advertising {
	public Advertising(Activity activity, LinearLayout adLinearLayout) {
	}
}
