/*
 * Robolectric tests of ASE_Facebook login, Graph calls, dialogs, the like button and resource
 * lookup. start() clears the active session and the singleton, sets a callback that records
 * index|message, fills GraphStandIn with the users Ann (token t1, id 1) and Bob (t2, id 2), and
 * captures System.out. Login, permissions and dialogs asked without a session go through
 * ASE_FacebookProxyActivity, which the tests build from the intent the game started. Results
 * arrive on other threads, so await() polls while idling the main looper. Graph results reach
 * Unity through printed messages and the callback.
 */
package com.valtalor.ase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.standin.GraphStandIn;
import com.facebook.widget.WebDialog;
import com.valtalor.InAppBilling.R;
import com.valtalor.WelneRelIABPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ASE_FacebookTest {
	WelneRelIABPlugin game;
	ASE_Facebook fb;
	List<String> events = new ArrayList<>();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		Session.setActiveSession(null);
		// The singleton is cleared by reflection so state from the last test doesn't carry over.
		ReflectionHelpers.setStaticField(ASE_Facebook.class, "pInstance", null);
		fb = ASE_Facebook.Instance();
		fb.SetCallback((i, m) -> events.add(i + "|" + m));
		GraphStandIn.start();
		GraphStandIn.reset();
		GraphStandIn.addUser("t1", "1", "Ann");
		GraphStandIn.addUser("t2", "2", "Bob");
		// Autoflush is on, so the printed Graph results are visible to await() at once.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		// The captured output is printed to the real console after each test.
		System.out.print(out);
	}

	void await(BooleanSupplier done) throws Exception {
		// Up to 400 rounds of 25 ms, about 10 s, before the condition is asserted.
		for(int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	// A session opened from a token, as a cached login would.
	void open(Session.StatusCallback cb) {
		// Token t1 with only public_profile, which GraphStandIn knows as Ann, id 1.
		Session.openActiveSessionWithAccessToken(game, AccessToken.createFromExistingAccessToken("t1", null, null, null, Arrays.asList("public_profile")), cb);
	}

	void login() throws Exception {
		// The plugin itself is the session callback, so opening the session makes it fetch the
		// user.
		open(fb);
		await(() -> fb.getUserName().equals("Ann"));
	}

	String started() {
		return shadowOf(game).getNextStartedActivity().getComponent().getClassName();
	}

	void complete(String url) {
		// Reads the private webView field of the last dialog so a URL can be fed to its client, as
		// if the dialog had navigated there.
		WebView view = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void initOpensCachedSessionAndShowsQueuedDialog() throws Exception {
		// A fixed package signature gives getKeyHash a known input; the expected hash is Base64
		// with a trailing newline.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] { new Signature("0a") };
		fb.inviteFriends("t", "m", "d");
		// Without a session the invite is queued and the proxy activity is started.
		assertEquals(ASE_FacebookProxyActivity.class.getName(), started());
		open(null);
		// Clearing the active session leaves only the cached token for init to open.
		Session.setActiveSession(null);
		fb.init(true);
		await(() -> fb.getUserId().equals("1"));
		assertEquals("rcg7GeeTSRscbqD9i0bNnzLlkvw=\n", fb.getKeyHash());
		assertTrue(fb.isConnected());
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		// A later state change, a cancelled re-authorization, shows the queued dialog no second time.
		fb.reauthorizeWithReadPermissions("[\"user_friends\"]");
		Activity proxy = Robolectric.buildActivity(ASE_FacebookProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		shadowOf(proxy).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		// The queued invite dialog is shown once, even after the later cancelled re-authorization.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void cachedLoginThroughTheProxyReachesTheGame() throws Exception {
		open(null);
		Session.setActiveSession(null);
		fb.showDialog("n", "c", "d", "http://l", "http://p");
		Activity proxy = Robolectric.buildActivity(ASE_FacebookProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// With a cached session the proxy finishes at once, and the login still reaches the
		// plugin.
		assertTrue(proxy.isFinishing());
		await(() -> fb.getUserName().equals("Ann") && fb.getUserId().equals("1"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
	}

	@Test
	public void loginReauthorizeLogout() throws Exception {
		fb.loginWithPublishPermissions(new String[] { "publish_actions" });
		Intent i = shadowOf(game).getNextStartedActivity();
		assertArrayEquals(new String[] { "publish_actions" }, i.getStringArrayExtra("permissions"));
		assertTrue(i.getBooleanExtra("isRequestingPublishPermissions", false));
		assertFalse(i.getBooleanExtra("isReauthorization", true));
		Activity proxy = Robolectric.buildActivity(ASE_FacebookProxyActivity.class, i).setup().get();
		Intent sdk = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), sdk.getComponent().getClassName());
		// A cancelled login result finishes the proxy.
		shadowOf(proxy).receiveResult(sdk, Activity.RESULT_CANCELED, null);
		assertTrue(proxy.isFinishing());

		login();
		// Permissions are passed as a JSON array string, together with the audience.
		fb.reauthorizeWithPublishPermissions("[\"publish_actions\"]", "FRIENDS");
		i = shadowOf(game).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("isReauthorization", false));
		assertEquals("FRIENDS", i.getStringExtra("audience"));
		Robolectric.buildActivity(ASE_FacebookProxyActivity.class, i).setup();
		assertEquals(LoginActivity.class.getName(), started());
		fb.reauthorizeWithReadPermissions("[bad");
		// A malformed permission string starts nothing and leaves the session valid.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(fb.isSessionValid());
		assertEquals("t1", fb.getAccessToken());
		assertEquals("[\"public_profile\"]", fb.getSessionPermissions());
		fb.logout();
		assertFalse(fb.isSessionValid());
		// After logout the permissions read "[]" and the token, user ID and name are all empty
		// strings.
		assertEquals("[]", fb.getSessionPermissions() + fb.getAccessToken() + fb.getUserId() + fb.getUserName());
	}

	@Test
	public void graphCalls() throws Exception {
		login();
		GraphStandIn.addFriends("1", "2");
		GraphStandIn.addRequest("r1", "2", "1", "hi");
		fb.getFriends();
		// The friend list reaches Unity as OnFriendsEnded with the Graph JSON.
		await(() -> out.toString().contains("OnFriendsEnded, {\"data\":[{\"id\":\"2\",\"name\":\"Bob\"}]"));
		fb.getAppRequests();
		await(() -> out.toString().contains("OnAppRequestEnded, {\"data\":[{\"id\":\"r1\""));
		fb.deleteRequest("r1");
		await(() -> events.size() == 1);
		fb.deleteRequest("r1");
		// Deleting the same request twice gives a success with index 4, then an error with index
		// 5.
		await(() -> events.size() == 2);
		fb.postAction("beat", "boss", "http://x/boss", "game");
		await(() -> events.size() == 3);
		// The post is recorded with the user ID, the path /me/namespace:action and the object URL.
		assertTrue(GraphStandIn.posts.get(0).matches("1 /me/game:beat .*boss=http://x/boss.*"));
		// After reset the token is no longer known, so the post fails with index 7 and the friend
		// list comes back empty.
		GraphStandIn.reset();
		fb.postAction("beat", "boss", "http://x/boss", "game");
		await(() -> events.size() == 4);
		fb.getFriends();
		await(() -> out.toString().contains("OnFriendsEnded, )"));
		assertEquals("[4|r1, 5|(#803) Some of the aliases you requested do not exist: r1, 6|, 7|Invalid OAuth access token.]", events.toString());
	}

	@Test
	public void dialogsReportEvents() throws Exception {
		login();
		fb.showDialog("n", "c", "d", "http://l", "http://p");
		complete("fbconnect://success?post_id=1_2");
		fb.showDialog("send", new Bundle());
		complete("fbconnect://success");
		fb.inviteFriends("t", "m", "d");
		complete("fbconnect://success?request=9");
		fb.inviteFriends("t", "m", "d");
		complete("fbconnect://success");
		// Each dialog's result is the URL's query after success: post_id for a feed, empty for
		// send, request for an invite, empty for an invite with no request.
		assertEquals("[0|post_id=1_2, 1|, 2|request=9, 3|]", events.toString());
	}

	@Test
	public void likeButtonAndPicture() throws Exception {
		fb.showLikeButton("http://l", 100, 50);
		View like = ReflectionHelpers.getField(fb, "likeRelativeLayout");
		assertEquals(69, fb.layoutLike.leftMargin);
		// A like button asked at 100, 50 ends up with left margin 69 and top margin 40.
		assertEquals(40, fb.layoutLike.topMargin);
		assertEquals("http://l", shadowOf((WebView) ReflectionHelpers.getField(fb, "likeButton")).getLastLoadedUrl());
		assertEquals(View.VISIBLE, like.getVisibility());
		fb.hideLikeButton();
		assertEquals(View.GONE, like.getVisibility());
		ImageView image = new ImageView(game);
		fb.LoadProfilePicture(image, "1");
		await(() -> image.getDrawable() != null);
		// The profile picture is loaded on another thread, so the test waits for the drawable,
		// which is 50 pixels wide.
		assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void resourcesByName() {
		assertEquals(R.string.app_id, ASE_Facebook.idForResource("app_id", "string"));
		assertEquals(0, ASE_Facebook.idForResource("nope", "string"));
		// An unknown name gives 0, and an unknown array gives an empty array.
		assertEquals(0, ASE_Facebook.idArrayForResource("nope", "array").length);
	}
}
