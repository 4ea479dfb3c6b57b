/*
 * Bridges text commands from the game to the Facebook SDK: sharing through a dialog or an
 * on-screen button, liking through a view inside an alert, app invites, and reporting a deep-link
 * path. command parses each key|value string and dispatches on its cmd entry. Outcomes go back to
 * the game as JSON objects with an event field through FancyCallBack.facebookSDKCallBack. The
 * dialog, button, like view and alert are static, created on first use against UIGlobal.active and
 * reused after that. One CallbackManager, built in the static initializer, serves both the dialog
 * and the button, so share results only arrive when the activity forwards its results to
 * onActivityResult.
 */
package kbzy.fancy.com.facebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.Drabeto.Application.UIGlobal;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;

import java.util.Hashtable;

import kbzy.fancy.com.FancyCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKfacebook
{
	private static ShareDialog shareDialog;
	private static LikeView likeView;
	private static ShareButton shareButton;
	private static CallbackManager callbackManager;
	/**
	 * Reported by the getdeeppath command; it is public so it can be set from outside, and it
	 * stays empty until then.
	 */
	public static String deeppath;
	/**
	 * Alert that hosts likeView; it is built once and shown again on each like command.
	 */
	private static AlertDialog alert;
	private static FacebookCallback<Sharer.Result> shareCallback;
	
	static {
		SDKfacebook.callbackManager = CallbackManager.Factory.create();
		SDKfacebook.deeppath = "";
		// Handles every share dialog result: success, cancel and error each send an object with
		// event "share", with success as the string "true" or "false" and a msg on failure.
		SDKfacebook.shareCallback = new FacebookCallback<Sharer.Result>() {
			public void onSuccess(final Sharer.Result result) {
				final JSONObject msg = new JSONObject();
				try {
					msg.put("event", "share");
					msg.put("success", "true");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				FancyCallBack.facebookSDKCallBack(msg);
			}
			
			public void onCancel() {
				final JSONObject msg = new JSONObject();
				try {
					msg.put("event", "share");
					msg.put("success", "false");
					msg.put("msg", "cancelled");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				FancyCallBack.facebookSDKCallBack(msg);
			}
			
			public void onError(final FacebookException error) {
				final JSONObject msg = new JSONObject();
				try {
					msg.put("event", "share");
					msg.put("success", "false");
					msg.put("msg", error.getMessage());
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				FancyCallBack.facebookSDKCallBack(msg);
			}
		};
	}

	/**
	 * The game's activity hands its activity results here, so that share results reach the
	 * callbacks registered with callbackManager.
	 */
	public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return SDKfacebook.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static int command(final String cmd)
	{
		System.out.println(cmd);
		// parameters arrive as key|value|key|value...
		final String[] cmdparams = cmd.split("\\|");
		final Hashtable<String, String> paramTable = new Hashtable<String, String>();
		// An odd token count leaves the last key without a value, and that key is dropped; a
		// repeated key keeps its later value. For example "cmd|share|title|Hi|x" gives {cmd=share,
		// title=Hi}.
		for (int i = 0; i < cmdparams.length - 1; i += 2) {
			paramTable.put(cmdparams[i], cmdparams[i + 1]);
		}
		// Every command needs a cmd pair, because its value is compared directly; an unrecognized
		// cmd does nothing and still returns 0.
		final String strcmd = paramTable.get("cmd");
		if (strcmd.equals("share")) {
			String titleUrl = "";
			String title = "";
			String imageUrl = "";
			String text = "";
			// Hashtable.get returns null for a missing key rather than throwing, so absent fields
			// arrive here as null.
			try {
				titleUrl = paramTable.get("titleurl");
				title = paramTable.get("title");
				imageUrl = paramTable.get("imageurl");
				text = paramTable.get("text");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A link that the command leaves out is left out of the content too.
			final ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(titleUrl == null ? null : Uri.parse(titleUrl))
					.setContentTitle(title)
					.setImageUrl(imageUrl == null ? null : Uri.parse(imageUrl))
					.setContentDescription(text)
					.build();
			// The dialog is bound to the activity that was active on the first share and is reused
			// after that.
			if (shareDialog == null) {
				SDKfacebook.shareDialog = new ShareDialog(UIGlobal.active);
				SDKfacebook.shareDialog.registerCallback(SDKfacebook.callbackManager, SDKfacebook.shareCallback);
			}
			// A missing access token is only logged; the dialog is shown either way.
			if (AccessToken.getCurrentAccessToken() == null) {
				Log.e("melleRel:test","facebook accessToken is null");
			}
			SDKfacebook.shareDialog.show(content);
		}
		else if (strcmd.equals("share2")) {
			String url = "";
			String title = "";
			String image = "";
			String desc = "";
			String showbtn = "";
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			// Parsing stops at the first missing or non-numeric coordinate: with no "w" key, x and
			// y keep their parsed values while w and h stay 0, and the button is still placed.
			try {
				url = paramTable.get("url");
				title = paramTable.get("title");
				image = paramTable.get("image");
				desc = paramTable.get("desc");
				showbtn = paramTable.get("show");
				x = Integer.parseInt(paramTable.get("x"));
				y = Integer.parseInt(paramTable.get("y"));
				w = Integer.parseInt(paramTable.get("w"));
				h = Integer.parseInt(paramTable.get("h"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The button shows when "show" ends with "true", so "true" and "xtrue" both count. Without
			// "show" it is hidden.
			sdkShare(showbtn != null && showbtn.endsWith("true"), url, title, image, desc, x, y, w, h);
		}
		else if (strcmd.equals("like")) {
			String objId = "";
			try {
				// The object to like is read from the url key.
				objId = paramTable.get("url");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			sdkLike(objId);
		}
		else if (strcmd.equals("invite")) {
			String appLink = "";
			String imgpath = "";
			try {
				appLink = paramTable.get("applink");
				imgpath = paramTable.get("appimage");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// When the invite dialog cannot be shown, nothing happens and the game gets no
			// callback.
			if (AppInviteDialog.canShow()) {
				final AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(appLink)
						.setPreviewImageUrl(imgpath)
						.build();
				AppInviteDialog.show(UIGlobal.active, content);
			}
		}
		else if (strcmd.equals("getdeeppath")) {
			// Answers at once with the current deeppath, which is an empty string by default.
			final JSONObject msg = new JSONObject();
			try {
				msg.put("event", "deeplink");
				msg.put("path", SDKfacebook.deeppath);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			FancyCallBack.facebookSDKCallBack(msg);
		}
		return 0;
	}

	private static void sdkShare(final boolean showBtn, final String url, final String title, final String image, final String desc, final int x, final int y, final int w, final int h) {
		if (showBtn) {
			// On first showing, the button is created and given its own callback, which sends the
			// same share JSON as the dialog, and it is added to UIGlobal.layout.
			if (SDKfacebook.shareButton == null) {
				SDKfacebook.shareButton = new ShareButton(UIGlobal.active);
				SDKfacebook.shareButton.registerCallback(SDKfacebook.callbackManager, new FacebookCallback<Sharer.Result>() {
					public void onSuccess(final Sharer.Result result) {
						final JSONObject msg = new JSONObject();
						try {
							msg.put("event", "share");
							msg.put("success", "true");
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						FancyCallBack.facebookSDKCallBack(msg);
					}
					
					public void onCancel() {
						final JSONObject msg = new JSONObject();
						try {
							msg.put("event", "share");
							msg.put("success", "false");
							msg.put("msg", "cancelled");
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						FancyCallBack.facebookSDKCallBack(msg);
					}
					
					public void onError(final FacebookException error) {
						final JSONObject msg = new JSONObject();
						try {
							msg.put("event", "share");
							msg.put("success", "false");
							msg.put("msg", error.getMessage());
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						FancyCallBack.facebookSDKCallBack(msg);
					}
				});
				// Both UI-thread tasks are queued in order, so on the first call the button is
				// added to the layout before the task below sets its content and position.
				UIGlobal.active.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIGlobal.layout.addView(SDKfacebook.shareButton, new AbsoluteLayout.LayoutParams(w, h, x, y));
					}
				});
			}
			UIGlobal.active.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentUrl(url == null ? null : Uri.parse(url))
							.setContentTitle(title)
							.setImageUrl(image == null ? null : Uri.parse(image))
							.setContentDescription(desc)
							.build();
					SDKfacebook.shareButton.setShareContent(content);
					// Position and size from later share2 commands take effect through these
					// params, since addView runs only once.
					final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w, h, x, y);
					SDKfacebook.shareButton.setLayoutParams(lp);
					SDKfacebook.shareButton.setVisibility(View.VISIBLE);
				}
			});
		}
		else {
			UIGlobal.active.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE, so the button keeps its space in the layout. A button never shown has
					// nothing to hide.
					if (SDKfacebook.shareButton != null) {
						SDKfacebook.shareButton.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	private static void sdkLike(final String url) {
		// The like target is fixed when the view is created, so the url from later like commands
		// is not applied.
		if (SDKfacebook.likeView == null) {
			SDKfacebook.likeView = new LikeView(UIGlobal.active);
			SDKfacebook.likeView.setObjectIdAndType(url, LikeView.ObjectType.UNKNOWN);
		}
		UIGlobal.active.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SDKfacebook.alert == null) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(UIGlobal.active, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					// Close hides the view and reports a like event with success "true"; it does
					// not check whether the user liked anything.
					builder.setNegativeButton("close", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface alert, final int id) {
							SDKfacebook.likeView.setVisibility(View.INVISIBLE);
							JSONObject msg = new JSONObject();
							try {
								msg.put("event", "like");
								msg.put("success", "true");
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							FancyCallBack.facebookSDKCallBack(msg);
						}
					});
					SDKfacebook.alert = builder.create();
					// The extra arguments pad the like view by 40 pixels on each side inside the
					// alert.
					SDKfacebook.alert.setView(SDKfacebook.likeView, 40, 40, 40, 40);
				}
				SDKfacebook.alert.show();
				// This undoes the hide done by close.
				SDKfacebook.likeView.setVisibility(View.VISIBLE);
			}
		});
	}
}
