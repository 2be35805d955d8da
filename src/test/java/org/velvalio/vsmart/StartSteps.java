package org.velvalio.vsmart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;

/** Steps of the start chain that several start tests take. */
public abstract class StartSteps extends AppTestCase {

	/** Waits for the activity to start the next one and starts it, keeping the controller (to close it later). */
	protected <T extends Activity> ActivityController<T> startNext(final Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " started", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null) next[0] = i;
			return next[0] != null;
		});
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** The first view under root that shows exactly this text. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Whether the stand-in's activity log holds an entry of this user whose details start so. */
	protected boolean logged(String userId, String details) {
		synchronized (server.store) {
			for (com.google.gson.JsonElement e : server.store.list("activity_log")) {
				com.google.gson.JsonObject o = e.getAsJsonObject();
				if (userId.equals(stubserver.Store.str(o, "user_id")) && stubserver.Store.str(o, "details").startsWith(details)) return true;
			}
		}
		return false;
	}

	/** Profile menu (the header picture) → Sign out → OK; returns the login screen it leads to. */
	protected VibeLoginActivity signOut(VSmartHomeActivity home) {
		click(home, R.id.dashboard_header_profile_icon);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("profile menu", menu);
		View item = viewWithText(menu.getContentView(), home.getString(R.string.button_sign_out));
		assertNotNull("Sign out in the profile menu", item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		return follow(home, VibeLoginActivity.class);
	}
}
