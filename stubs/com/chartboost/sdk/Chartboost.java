/*
 * Stand-in for the Chartboost SDK's Chartboost (the SDK is served by no registry). It acts as a plain
 * ad network: caching asks the delegate whether to request, then reports the ad cached, or failed to
 * load when onCreate had no app id; showing asks whether to display and, from the activity given to
 * onStart, shows a placeholder ad (a coloured view with a word on it and a Close button) in
 * CBImpressionActivity. A click on the ad reports a click; Close or the back key reports close and
 * dismiss and takes the ad away.
 * Interstitials go by location ("Default" when none is given); more apps has none (null here).
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;

public final class Chartboost {
	static final String DEFAULT_LOCATION = "Default";

	// A click held back for an age check; the placeholder ad never asks for one.
	public interface CBAgeGateConfirmation {
	}

	public final class CBPreferences {
		// The placeholder ad always shows in CBImpressionActivity.
		public void setImpressionsUseActivities(boolean useActivities) {
		}
	}

	private static Chartboost shared;

	private final CBPreferences preferences = new CBPreferences();
	private final HashSet<String> cached = new HashSet<String>();
	private String appId;
	private ChartboostDelegate delegate;
	private Activity host;
	private String shownLocation;
	private View ad;

	public static Chartboost sharedChartboost() {
		if (shared == null)
			shared = new Chartboost();
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.appId = appId;
		this.delegate = delegate;
		cached.clear();
	}

	public CBPreferences getPreferences() {
		return preferences;
	}

	public void onStart(Activity activity) {
		host = activity;
	}

	public void onStop(Activity activity) {
		if (host == activity)
			host = null;
	}

	public void onDestroy(Activity activity) {
		onStop(activity);
	}

	public boolean onBackPressed() {
		return handleBackPressed();
	}

	public boolean handleBackPressed() {
		View view = ad;
		if (view == null)
			return false;
		ad = null;
		((ViewGroup) view.getParent()).removeView(view);
		if (shownLocation == null) {
			delegate.didCloseMoreApps();
			delegate.didDismissMoreApps();
		} else {
			delegate.didCloseInterstitial(shownLocation);
			delegate.didDismissInterstitial(shownLocation);
		}
		((Activity) view.getContext()).finish();
		return true;
	}

	public void cacheInterstitial() {
		request(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		request(location);
	}

	public void showInterstitial() {
		show(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location) {
		show(location);
	}

	public void cacheMoreApps() {
		request(null);
	}

	public void showMoreApps() {
		show(null);
	}

	public void onActivityCreated(Activity activity) {
		present(activity);
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivityDestroyed(Activity activity) {
		if (ad != null && ad.getContext() == activity)
			ad = null;
	}

	private boolean request(String location) {
		if (location == null ? !delegate.shouldRequestMoreApps() : !delegate.shouldRequestInterstitial(location))
			return false;
		if (TextUtils.isEmpty(appId))
			return fail(location, CBImpressionError.NO_APP_ID);
		cached.add(location);
		if (location == null)
			delegate.didCacheMoreApps();
		else
			delegate.didCacheInterstitial(location);
		return true;
	}

	private boolean fail(String location, CBImpressionError error) {
		if (location == null)
			delegate.didFailToLoadMoreApps(error);
		else
			delegate.didFailToLoadInterstitial(location, error);
		return false;
	}

	private void show(String location) {
		if (location == null ? !delegate.shouldDisplayMoreApps() : !delegate.shouldDisplayInterstitial(location))
			return;
		if (host == null) {
			fail(location, CBImpressionError.NO_HOST_ACTIVITY);
			return;
		}
		if (!cached.contains(location) && !request(location))
			return;
		cached.remove(location);
		shownLocation = location;
		host.startActivity(new Intent(host, CBImpressionActivity.class));
	}

	private void present(Activity activity) {
		final String location = shownLocation;
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(0, 90, 170));
		view.setOnClickListener(v -> {
			if (location == null)
				delegate.didClickMoreApps();
			else
				delegate.didClickInterstitial(location);
		});
		TextView word = new TextView(activity);
		word.setText(location == null ? "More Apps" : "Ad");
		word.setTextColor(Color.WHITE);
		word.setTextSize(48);
		view.addView(word);
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(v -> handleBackPressed());
		view.addView(close);
		activity.addContentView(ad = view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (location == null)
			delegate.didShowMoreApps();
		else
			delegate.didShowInterstitial(location);
	}
}
