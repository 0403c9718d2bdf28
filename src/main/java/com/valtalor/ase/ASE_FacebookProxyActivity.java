package com.valtalor.ase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.List;

/**
 * Started by ASE_Facebook's login and reauthorize calls: opens a new session for the given read or
 * publish permissions, or asks the open session for new ones, and finishes with the login result,
 * or at once when the session opens without a login screen.
 * ASE_Facebook.Instance() is the session's StatusCallback.
 */
public class ASE_FacebookProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		List<String> permissions = Arrays.asList(intent.getStringArrayExtra("permissions"));
		boolean isPublish = intent.getBooleanExtra("isRequestingPublishPermissions", false);
		Session session = Session.getActiveSession();

		if(intent.getBooleanExtra("isReauthorization", false) && session != null && session.isOpened()) {
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(this, permissions)
				.setCallback(ASE_Facebook.Instance());
			String audience = intent.getStringExtra("audience");
			// The audience name may come as ONLY_ME or OnlyMe; an unknown one keeps the SDK's default.
			for(SessionDefaultAudience a : SessionDefaultAudience.values()) {
				if(audience != null && a.name().replace("_", "").equalsIgnoreCase(audience.replace("_", ""))) {
					request.setDefaultAudience(a);
				}
			}

			if(isPublish) {
				session.requestNewPublishPermissions(request);
			} else {
				session.requestNewReadPermissions(request);
			}
		}
		else {
			session = new Session(this);
			Session.setActiveSession(session);
			Session.OpenRequest request = new Session.OpenRequest(this)
				.setPermissions(permissions)
				.setCallback(ASE_Facebook.Instance());

			if(isPublish) {
				session.openForPublish(request);
			} else {
				session.openForRead(request);
			}
			// A cached token opens the session without a login screen: no result will come back.
			if(session.isOpened() || session.isClosed()) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		finish();
	}
}
