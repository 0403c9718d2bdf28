/*
 * Shows an ad impression in an otherwise empty activity and hands every lifecycle event to the
 * shared Chartboost instance. That instance is fetched in onCreate, so every later callback
 * depends on onCreate having run first. Back presses go to Chartboost first, and the default back
 * behavior runs only when Chartboost reports it did not handle them.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Libraries.ActivityUtils;

public final class CBImpressionActivity extends Activity {
	protected Chartboost chartboost;

	@Override
	public void onBackPressed() {
		if (!chartboost.handleBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the intent lacks this extra, it defaults to false and the window keeps its normal
		// decorations.
		if (this.getIntent().getBooleanExtra("paramFullscreen", false))
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(0);
		
		setContentView(new RelativeLayout(this));
		
		chartboost = Chartboost.sharedChartboost();
		chartboost.onActivityCreated(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		chartboost.onActivityDestroyed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		chartboost.onActivityPaused(ActivityUtils.getActivity(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		chartboost.onActivityResumed(ActivityUtils.getActivity(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		chartboost.onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		chartboost.onActivityStopped(ActivityUtils.getActivity(this));
	}
}
