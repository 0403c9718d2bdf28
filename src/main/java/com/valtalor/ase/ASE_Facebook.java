/*
 * Connects a Unity game to the Facebook Android SDK through one shared instance. It opens and
 * closes the active Session, runs Graph requests, shows feed and request web dialogs, loads
 * profile pictures and places a like-button web view. Most work is posted to the activity's UI
 * thread with runOnUiThread, and Graph results come back on Request callbacks. Results reach the
 * game either through SendMessage with a FacebookEvent index or through
 * UnityPlayer.UnitySendMessage to "ASE_Facebook". When there is no session or cached user id, a
 * share or invite is parked in sDialogType and pParams, and call() shows it once the session
 * reports open.
 */
package com.valtalor.ase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Util;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ASE_Facebook extends ASE_PluginBase implements Session.StatusCallback, OnCompleteListener {
    /**
     * Each value is the text put after "type=" in the three-argument LoadProfilePicture, so LARGE
     * produces "/picture?type=large".
     */
    public static enum FacebookTypePicture {
        SQUARE("square"),
        SMALL("small"),
        NORMAL("normal"),
        LARGE("large");
        private final String value;

        private FacebookTypePicture(String value) { this.value = value; }
        public String value() { return this.value; }
    }
    
    /**
     * The index, not the ordinal, is what SendMessage receives, so the game side depends on the
     * numbers 0 to 7 staying as written; reordering the constants is harmless but renumbering them
     * is not.
     */
    public static enum FacebookEvent
    {
        FBEVENT_PUBLICATION_DID_SHARED(0),
        FBEVENT_PUBLICATION_DID_CANCELED(1),
        FBEVENT_REQUEST_DID_SENT(2),
        FBEVENT_REQUEST_DID_CANCELED(3),
        FBEVENT_REQUEST_DID_DELETED(4),
        FBEVENT_REQUEST_DID_FAILED_DELETED(5),
        FBEVENT_DID_POST_ACTION(6),
        FBEVENT_DID_FAILED_POST_ACTION(7);
        
        private final int index;
        FacebookEvent(int index) { this.index = index; }
        public int index() { return this.index; }
    }
    
	static final String TAG = "_Facebook";
	public static final boolean DEBUG = false;
	/**
	 * Rebuilt by createUiHelper in init and in both login methods, but onCreate is called on it
	 * only in init.
	 */
	private UiLifecycleHelper pUiHelper;
	/**
	 * Parameters of a dialog deferred until login; a non-empty bundle means a dialog is pending,
	 * and call() copies and clears it.
	 */
	private Bundle pParams = null;
	/**
	 * Empty until the /me request in call() succeeds; inviteFriends and the feed showDialog treat
	 * empty as not logged in, and logout resets it.
	 */
	private String sUserId = "";
	private String sUserName = "";
	/**
	 * Holds the hash of the last signature processed by printKeyHash, so it stays empty when init
	 * is given false.
	 */
	private String sKeyHash = "";
	/**
	 * Set only once init's UI-thread block finishes without throwing; isConnected reports this
	 * flag rather than the session state.
	 */
	private boolean bIsInit = false;
	private static ASE_Facebook pInstance = null;
	/**
	 * Dialog type paired with pParams, "feeds" or "apprequests" while a dialog is pending.
	 */
	private String sDialogType = "";
	/**
	 * Created lazily by showLikeButton and then kept; hideLikeButton only hides it, so later calls
	 * reuse the same WebView.
	 */
	private RelativeLayout likeRelativeLayout = null;
	private WebView likeButton = null;
	/**
	 * The 62 by 20 parameters attached to likeButton; showLikeButton moves the button by changing
	 * their margins.
	 */
	RelativeLayout.LayoutParams layoutLike;

	public ASE_Facebook() {
		pParams = new Bundle();
		SetMethodName("FacebookEvent");
	}
	
	/**
	 * Lazily creates the one shared instance; the static resource helpers also go through it to
	 * reach the activity.
	 */
	public static ASE_Facebook Instance() {
		if(pInstance == null) {
			pInstance = new ASE_Facebook();
		}

		return pInstance;
	}

	private void createUiHelper()
	{
		pUiHelper = new UiLifecycleHelper(GetActivity(), this);
	}
	
	/**
	 * Resolves the name and type with idForResource, then reads an integer array resource; a
	 * missing resource or any exception yields an empty array, so callers never get null.
	 */
	public static int[] idArrayForResource(String root_name, String ext)
	{
		int[] result = new int[0];

		try
		{
			int resourceId = idForResource(root_name, ext);
			if(resourceId == 0)
			{
				Log.e("ASE_Facebook", "Could not find an id for the resource [" + root_name + "] with type [" + ext + "]");
				return result;
			}
			result = ASE_Facebook.Instance().GetActivity().getResources().getIntArray(resourceId);
		}
		catch (Exception e)
		{
			Log.e("ASE_Facebook", "Exception trying to get intArray: " + e);
		}

		return result;
	} 
	
	/**
	 * Returns 0 when getIdentifier finds nothing or the lookup throws; 0 is the value
	 * idArrayForResource checks for.
	 */
	public static int idForResource(String root_name, String ext)
	{
		int result = 0;
		
		try
		{
			result = ASE_Facebook.Instance().GetActivity().getResources().getIdentifier(root_name,
					ext,
					ASE_Facebook.Instance().GetActivity().getPackageName());
		}
		catch (Exception e)
		{
			Log.e("ASE_Facebook", "Exception trying to getIdentifier: " + e);
		}

		return result;
	} 
	
	/**
	 * Each signature gets a fresh "SHA" digest, which is Base64-encoded; with several signatures
	 * sKeyHash ends up holding the last one, and any failure is swallowed, leaving it unchanged.
	 */
	private void printKeyHash() {
		// Logs the key hash of each signing certificate
		try {
			PackageInfo info = GetActivity().getPackageManager().getPackageInfo(
			GetActivity().getApplicationContext().getPackageName(), 
			PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) { 
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    sKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			    Log.d("ASE_Facebook", "your keyhash for this specific apk is: " + sKeyHash);
			    }
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		} catch (Exception e) {

		}
	}

	public void LoadProfilePicture(ImageView pImaViewProfile, String profileURL)
    {
    	new DownloadImageTask(pImaViewProfile)
    	.execute("https://graph.facebook.com/" + profileURL + "/picture");
    };
    
	/**
	 * Same download with a size hint appended, for example SMALL adds "?type=small".
	 */
	public void LoadProfilePicture(ImageView pImaViewProfile, String profileURL, FacebookTypePicture pictureType)
    {
        new DownloadImageTask(pImaViewProfile)
        .execute("https://graph.facebook.com/" + profileURL +
                 "/picture?type=" + pictureType.value());
    }
	
	/**
	 * Session status callback registered by init. While the session is open, it fetches /me to
	 * cache the user's name and id, then replays any dialog parked while logged out.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Log.i("ASE_Facebook", "FacebookPlugin: openActiveSession.call with state: " 
											+ state + ", exception: " + exception);
		if(session.isOpened()) {
			graphRequest("/me", "GET", null, new Request.Callback() {
    		    @Override
    		    public void onCompleted(Response response) {
    		        
    		    	if (response.getError() != null) {
    		            Log.d("ASE_Facebook", response.getError().getErrorMessage());
    		        }
    		        else {
    		        	try {
    		        		JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
    		        	
    		        		// getString throws when a key is absent; the catch below then keeps
    		        		// the previous name and id.
    		        		sUserName = graphResponse.getString("name");
    		        		sUserId = graphResponse.getString("id");
    		        	} catch (Exception e) {
    		               	Log.e("ASE_Facebook", "Exception trying to get user: " + e);
    		            }
    		        }
    		    }
    		});
			
			// A copy is passed because showDialog reads its bundle later on the UI thread, and
			// clearing pParams right after would otherwise empty the dialog before it is built.
			if(!pParams.isEmpty()) {
				showDialog(sDialogType,	new Bundle(pParams));
				pParams.clear();
			}
		}
	}

	/**
	 * Sends a Graph DELETE for the request id with the current token; success reports
	 * FBEVENT_REQUEST_DID_DELETED with the id, and failure reports
	 * FBEVENT_REQUEST_DID_FAILED_DELETED with the error text.
	 */
	public void deleteRequest(final String requestId) {
		Bundle params = new Bundle();
        params.putString("access_token", Session.getActiveSession().getAccessToken());
	    
		graphRequest(requestId, "DELETE", params, new Request.Callback() {
		    @Override
		    public void onCompleted(Response response) {
		        
		    	if (response.getError() != null) {
		            Log.d("ASE_Facebook", response.getError().getErrorMessage());
                    SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_FAILED_DELETED.index(), response.getError().getErrorMessage());
		        }
		        else {      
                    SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_DELETED.index(), requestId);
		        }
		    }
		});
	}

	/**
	 * Returns an empty string when no session exists.
	 */
	public String getAccessToken() {
		if(Session.getActiveSession() != null) {
			return Session.getActiveSession().getAccessToken();
		}
		
		return "";
	}

	public void getAppRequests() {
		getAppRequests(null);
	}

	/**
	 * On success both the callback and Unity get the /me/apprequests JSON; on error the callback
	 * gets null and Unity gets an empty string. The Unity message is sent in either case, after
	 * the callback.
	 */
	public void getAppRequests(final OnRequestEnded cbk) {
		graphRequest("/me/apprequests", "GET", null, new Request.Callback() {
		    @Override
		    public void onCompleted(Response response) {
		        JSONObject requests = null;
				String unityMethodArg = "";
		    	if (response.getError() != null) {
		            Log.d("ASE_Facebook", response.getError().getErrorMessage());
		        }
		        else {
		        	requests = response.getGraphObject().getInnerJSONObject();

		        	unityMethodArg = requests.toString();
		        }
		        if (cbk!=null)
		        {
		        	cbk.onComplete(requests);
		        }
		        UnityPlayer.UnitySendMessage("ASE_Facebook", "OnAppRequestEnded", unityMethodArg);
		    }
		});
	}

	public void getFriends() {
		getFriends(null);
	}

	/**
	 * Same pattern as getAppRequests for /me/friends, with Unity notified through OnFriendsEnded.
	 */
	public void getFriends(final OnRequestEnded cbk) {
		graphRequest("/me/friends", "GET", null, new Request.Callback() {
		    @Override
		    public void onCompleted(Response response) {
		        JSONObject friends = null;
				String unityMethodArg = "";
		    	if (response.getError() != null) {
		            Log.d("ASE_Facebook", response.getError().getErrorMessage());
		        }
		        else {
		        	friends = response.getGraphObject().getInnerJSONObject();
		        	unityMethodArg = friends.toString();
		        }
		        if (cbk!=null)
		        {
		        	cbk.onComplete(friends);
		        }
		        UnityPlayer.UnitySendMessage("ASE_Facebook", "OnFriendsEnded", unityMethodArg);
		    }
		});
	}

	public String getKeyHash() {
		return sKeyHash;
	}

	/**
	 * Builds a JSON array string of the session's permissions, for example
	 * ["email","user_friends"]; it returns "[]" without a session or if building fails.
	 */
	public String getSessionPermissions() {
		if (Session.getActiveSession() == null) {
			return "[]";
		}

        String permissionsJSON = "[]";
		try {
            JSONArray permissionsArray = new JSONArray();

            for (String permission : Session.getActiveSession().getPermissions()) {
            	permissionsArray.put(permission);
            }

            permissionsJSON = permissionsArray.toString();
        } catch(Exception e) {
        	Log.i("ASE_Facebook", "error creating JSON from permissions: " + e.getMessage());
        }

		return permissionsJSON;
	}

	public String getUserId() {
		return sUserId;
	}

	public String getUserName() {
		return sUserName;
	}

	/**
	 * The method name is upper-cased before HttpMethod.valueOf, so "get" and "GET" both work. The
	 * active session is read when the runnable runs, not when this method is called.
	 */
	public void graphRequest(final String graphPath, final String httpMethod, final Bundle parameters, final Request.Callback cbk) {
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Request request = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.valueOf(httpMethod.toUpperCase()));
				request.setCallback(cbk);
				request.executeAsync(); /* Will run the request asynchronously in its own queue. */
			}
		});
	}

	/**
	 * Hides with GONE rather than removing the view, so the next showLikeButton skips rebuilding
	 * it.
	 */
	public void hideLikeButton() {
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(likeRelativeLayout != null) likeRelativeLayout.setVisibility(View.GONE);			
			}
		});
	}
	
	/**
	 * The key hash is logged on the calling thread before the UI-thread work. openActiveSession is
	 * called with false, so it opens only from a cached token and shows no login screen.
	 */
	public void init(boolean logHashKey) 
	{
		if (logHashKey) {
			printKeyHash();
		}

		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					createUiHelper();
					pUiHelper.onCreate(GetActivity().getIntent().getExtras());
					
					AppEventsLogger.activateApp(GetActivity(), Utility.getMetadataApplicationId(GetActivity()));
					Session.openActiveSession(GetActivity(), false, ASE_Facebook.this);				
					bIsInit = true;
				} 
				catch(Exception e) {
					Log.i("ASE_Facebook", "failed to open session with error: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * With a session and a cached user id, the request dialog is shown at once and any parked
	 * dialog is dropped. Otherwise the invite is parked and login starts, so call() can show it
	 * after the session opens.
	 */
	public void inviteFriends(final String title, final String message, final String data) {
		if(Session.getActiveSession() != null && sUserId != "") {
			sDialogType = "";
			pParams.clear();
			
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("message", message);
			params.putString("data", data);
			
			showDialog("apprequests", params);
		} 
		else {
			/* Keep the request so it is shown once the session opens. */
			sDialogType = "apprequests";
			pParams.clear();
			pParams.putString("title", title);
			pParams.putString("message", message);
			pParams.putString("data", data);
			
			login();
			Log.i("ASE_Facebook", "You can't invite friends if you're not logged in");
		}
	}
	
	public boolean isConnected() {
		return bIsInit;
	}
	
	/**
	 * True only in OPENED or OPENED_TOKEN_UPDATED; the state is logged first to help trace login
	 * problems.
	 */
	public boolean isSessionValid() {
		if(Session.getActiveSession() != null) {
			Log.i("ASE_Facebook", "session state: " + Session.getActiveSession().getState());
		} else {
			Log.i("ASE_Facebook", "session is null so it has not yet been started");
		}

		return (Session.getActiveSession() != null
					&& (Session.getActiveSession().getState() == SessionState.OPENED
						|| Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED));
	}
	
	/**
	 * Read login with no extra permissions.
	 */
	public void login() {
		loginWithReadPermissions(new String[0]);
	}
	
	/**
	 * Logs out first, which forgets the cached user but leaves any parked dialog in pParams. The
	 * login itself is handed to ASE_FacebookProxyActivity through intent extras, with
	 * isRequestingPublishPermissions set to true.
	 */
	public void loginWithPublishPermissions(final String[] permissions) {
		logout();
		createUiHelper();
		
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The permissions are copied into a new array before being put into the intent.
				String[] permissionsList = new String[permissions.length];
				for(int i = 0; i < permissions.length; ++i) {
					permissionsList[i] = permissions[i];
				}
				
				Intent i = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
	        	i.putExtra("permissions", permissionsList);
	        	i.putExtra("isReauthorization", false);
	        	i.putExtra("isRequestingPublishPermissions", true);
	        	GetActivity().startActivity(i);
			}
		});
	}
	
	/**
	 * Same flow as the publish variant, but without the isRequestingPublishPermissions extra.
	 */
	public void loginWithReadPermissions(final String[] permissions) {
		logout();
		createUiHelper();

		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				String[] permissionsList = new String[permissions.length];
				for(int i = 0; i < permissions.length; ++i) {
					permissionsList[i] = permissions[i];
				}

				Intent i = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
	        	i.putExtra("permissions", permissionsList);
	        	i.putExtra("isReauthorization", false);
	        	GetActivity().startActivity(i);
			}
		});
	}
	
	/**
	 * Closes the session, clears its token and unsets it, then forgets the cached name and id; the
	 * parked dialog is left alone so it survives a following login.
	 */
	public void logout() {
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}

		sUserName = "";
		sUserId = "";
	}
	
	/**
	 * Listener for the generic WebDialog built in the last branch of showDialog. Util.encodeUrl
	 * turns the result bundle into a query string; one containing "post_id", such as
	 * "post_id=1_2", reports a share with that string, and anything else reports a cancel with an
	 * empty message.
	 */
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if(error == null) {
			String postId = Util.encodeUrl(values);
			
			if (postId.contains("post_id"))
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(), postId);
			else
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), "");
		}
		else {
			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), error.getMessage());
		}
	}
	
	/**
	 * Posts an Open Graph action to "/me/" + actionName + ":" + objectUrl, so actionName "game"
	 * and objectUrl "win" give "/me/game:win", with a single objectKey=objectValue parameter.
	 */
	public void postAction(final String objectUrl, final String objectKey, final String objectValue,
	                       final String actionName) {
        // Send a request to Facebook to share an Open Stream Story with request.
        Bundle params = new Bundle();
        params.putString(objectKey, objectValue);
        graphRequest("/me/" + actionName + ":" + objectUrl, "POST", params, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                
                if (response.getError() != null) {
                    Log.d("ASE_Facebook", response.getError().getErrorMessage());
                    SendMessage(FacebookEvent.FBEVENT_DID_FAILED_POST_ACTION.index(), response.getError().getErrorMessage());
                } else {
                    Log.d("ASE_Facebook", response.getGraphObject().getInnerJSONObject().toString());
                    SendMessage(FacebookEvent.FBEVENT_DID_POST_ACTION.index(), "");
                }
            }
        });
    }
	
	/**
	 * requestedPermissions must be a JSON array string such as ["publish_actions"]; if parsing
	 * fails nothing is launched. Unlike the login methods, this does not log out first, and it
	 * also passes the audience.
	 */
	public void reauthorizeWithPublishPermissions(String requestedPermissions, final String defaultAudience) {
		final List<String> permissionsList = new ArrayList<String>();
		
		try {
			JSONArray permissions = new JSONArray(requestedPermissions);
			for(int i = 0; i < permissions.length(); i++) {
				permissionsList.add(permissions.getString(i));
			}
		} catch(Exception e) {
			Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
			return;
		}
		
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
	        	i.putExtra("permissions", permissionsList.toArray(new String[0]));
	        	i.putExtra("isReauthorization", true);
	        	i.putExtra("audience", defaultAudience);
	        	i.putExtra("isRequestingPublishPermissions", true);
	        	GetActivity().startActivity(i);
			}
		});
	}
	
	/**
	 * Read-permission variant of the reauthorization above, with isRequestingPublishPermissions
	 * set to false and no audience.
	 */
	public void reauthorizeWithReadPermissions(String requestedPermissions) {
		final List<String> permissionsList = new ArrayList<String>();
		
		try {
			JSONArray permissions = new JSONArray(requestedPermissions);
			for(int i = 0; i < permissions.length(); i++) {
				permissionsList.add(permissions.getString(i));
			}
		} catch(Exception e) {
			Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
			return;
		}
		
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
	        	i.putExtra("permissions", permissionsList.toArray(new String[0]));
	        	i.putExtra("isReauthorization", true);
	        	i.putExtra("isRequestingPublishPermissions", false);
	        	GetActivity().startActivity(i);
			}
		});
	}
	
	/**
	 * A null bundle becomes an empty one. "feeds" and "apprequests" match ignoring case and get
	 * dedicated builders with their own listeners. Any other type is used as the WebDialog action,
	 * with the app id, token and redirect URI added, and reports through this class's onComplete.
	 */
	public void showDialog(final String dialogType, final Bundle params) {
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Bundle parameters = params;
				
				if(parameters == null) {
					parameters = new Bundle();
				}
				
				if(dialogType.equalsIgnoreCase("feeds")) {
					WebDialog feedsDialog = ((new WebDialog.FeedDialogBuilder(GetActivity(),
								Session.getActiveSession(),
								parameters))
								.setOnCompleteListener(new OnCompleteListener(){
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if(error == null) {
								String postId = Util.encodeUrl(values);
								
								if (postId.contains("post_id"))
									SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(), postId);
								else
									SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), "");
							}
							else {
								SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), error.getMessage());
							}
						};
					})).build();
					
					feedsDialog.show();
				}
				else if(dialogType.equalsIgnoreCase("apprequests")) {
					WebDialog requestsDialog = ((new WebDialog.RequestsDialogBuilder(GetActivity(),
							Session.getActiveSession(),
							parameters ))
							.setOnCompleteListener(new OnCompleteListener() { 	
						@Override
						 public void onComplete(Bundle values,
								 FacebookException error) { 
							 if (error == null) { 

								String postId = Util.encodeUrl(values);
								 
								// A completed request dialog returns keys such as "request=…", so
								// a string containing "request" counts as sent; an empty result
								// means the user closed it.
								if (postId.contains("request"))
									SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_SENT.index(), postId);
								else
									SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(), "");
							 } 
							 else { 
								SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(), error.getMessage());
							 } 
						 } 
				     })).build();
				     requestsDialog.show(); 
				}
				else {
					// These keys go into the caller's own bundle whenever one was passed, since
					// parameters is the same object.
					parameters.putString("app_id", Session.getActiveSession().getApplicationId());
					parameters.putString("access_token",Session.getActiveSession().getAccessToken());
					parameters.putString("redirect_uri", "fbconnect://success");
					
					new WebDialog(GetActivity(), dialogType, parameters, 
							android.R.style.Theme_Translucent_NoTitleBar,
							ASE_Facebook.this)
							.show();
				}
			}
		});
	}
	
	/**
	 * Feed counterpart of inviteFriends: without a session or user id the post is parked as
	 * "feeds" and login starts; otherwise it is shown at once and any parked dialog is dropped.
	 */
	public void showDialog(final String name, final String caption, final String description, final String link, final String picture) {
		if(Session.getActiveSession() == null || sUserId == "") {
			/* Keep the feed so it is shown once the session opens. */
			sDialogType = "feeds";
			pParams.clear();
			pParams.putString("link", link);
			pParams.putString("name", name);
			pParams.putString("picture", picture);
		    pParams.putString("caption", caption);
		    pParams.putString("description", description);
		    
		    login();
		    Log.i("ASE_Facebook", "You can't share a status if you're not logged in");
		}
		else { 
			sDialogType= "";
			pParams.clear();
			
			Bundle params = new Bundle();
			params.putString("link", link);
			params.putString("name", name);
			params.putString("picture", picture);
		    params.putString("caption", caption);
		    params.putString("description", description);
		    
		    showDialog("feeds", params);
		}
	}

	public void showLikeButton(final String url, final int xpos, final int ypos) {
		
		GetActivity().runOnUiThread(new Runnable() {
			// The view is 62 by 20 and the margins subtract half of each, so (xpos, ypos) becomes
			// its centre: xpos 100 and ypos 50 give left 69 and top 40. The layout is built once;
			// later calls move it, load the url and show it.
			public void run() {
				if(likeRelativeLayout == null)
				{
					likeRelativeLayout = new RelativeLayout(GetActivity());
					likeButton = new WebView(GetActivity());
					// JavaScript is enabled so the page loaded from url can run its scripts.
					likeButton.getSettings().setJavaScriptEnabled(true);

					layoutLike = new RelativeLayout.LayoutParams( 62, 20);

					likeRelativeLayout.addView(likeButton, layoutLike);

					likeRelativeLayout.setBackgroundResource(android.R.color.transparent);
					likeButton.setBackgroundResource(android.R.color.transparent);
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);

					// The layout fills the whole activity on top of the existing content, so the
					// button can be placed anywhere with margins.
					GetActivity().addContentView(likeRelativeLayout, layoutParams);
				}

				likeButton.setBackgroundColor(0x00000000);
				

				layoutLike.leftMargin = xpos - 31;
				layoutLike.topMargin = ypos - 10;
				likeButton.loadUrl(url);

				likeRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}

	/**
	 * Downloads one bitmap off the UI thread and sets it on the view afterwards. Only the first
	 * url is used. Any failure returns null, which then clears the view's image. The stream is
	 * closed in finally even when decoding throws.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            try {
	                bitmap = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}

    /* Inner Classes */
    public interface OnRequestEnded
    {
        /**
         * Receives the Graph response JSON, or null when the request failed, before the matching
         * Unity message is sent.
         */
        public void onComplete(JSONObject jo);
    };
}
