package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.activity.VibeSplashActivity;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;

import stubserver.StubServer;

/**
 * The way in on a phone of 360 by 740 dp, by touch from the first screen: the login settings dialog, the
 * login screen, the dashboard, each tile's screen, the profile menu and the windows of the shortcut bar.
 * Each control, text and list that the code uses on them has a size, shows whole and takes the finger's tap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends StartSteps {

	@Test
	public void eachScreenFromTheStartIsUsableByTouchOnAPhone() throws Exception {
		VibeLoginActivity login = follow(Robolectric.buildActivity(VibeSplashActivity.class).setup().get(), VibeLoginActivity.class);
		Dialog settings = ShadowDialog.getLatestDialog();
		usable(settings.getWindow().getDecorView(), "login settings");
		Screens.tap(settings.findViewById(R.id.tvAdvancedSettings));
		settle();
		assertTrue("advanced settings shown", settings.findViewById(R.id.dialog_box_domain_url).isShown());
		usable(settings.getWindow().getDecorView(), "advanced login settings");
		((EditText) settings.findViewById(R.id.dialog_box_domain_url)).setText(StubServer.DOMAIN_URL);
		((EditText) settings.findViewById(R.id.dialog_box_api_url)).setText(StubServer.API_URL);
		((EditText) settings.findViewById(R.id.dialog_box_api_book)).setText(StubServer.BOOK_URL);
		Screens.tap(settings.findViewById(R.id.dialog_3_btn_right));
		settle();
		assertTrue("settings saved and closed", !settings.isShowing());

		usable(login.getWindow().getDecorView(), "login");
		type(login, R.id.login_page_username, "teacher@riverside.example");
		type(login, R.id.login_page_password, "teach123");
		Screens.tap(login.findViewById(R.id.login_page_sign_in_button));
		VSmartHomeActivity home = follow(login, VSmartHomeActivity.class);
		List<String> tiles = tiles(home);
		settle();
		usable(home.getWindow().getDecorView(), "dashboard");

		for (String tile : tiles) {
			DynamicGridView grid = (DynamicGridView) home.findViewById(R.id.grid_module_dashboard);
			int pos = tiles.indexOf(tile);
			grid.smoothScrollToPosition(pos);
			settle();
			Screens.tap(grid.getChildAt(pos - grid.getFirstVisiblePosition()));
			settle();
			settle();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next == null) {
				assertTrue("tile " + tile + " opens its module", !(home.getSupportFragmentManager().findFragmentById(R.id.module_container)
						instanceof org.velvalio.vsmart.module.dashboard.DashboardModule));
				usable(home.getWindow().getDecorView(), "tile " + tile);
				if (tile.equals(tiles.get(0))) opens(home, R.id.dashboard_header_profile_icon);
				Screens.tap(home.findViewById(R.id.lwr_bar_home));
				settle();
			} else {
				@SuppressWarnings("unchecked")
				Activity module = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
				settle();
				usable(module.getWindow().getDecorView(), "tile " + tile);
				module.finish();
			}
			assertEquals("back on the dashboard after tile " + tile, tiles, tiles(home));
		}

		// the shortcut bar's windows, each closed again
		for (int shortcut : new int[] {R.id.lwr_bar_settings, R.id.lwr_bar_calender, R.id.lwr_bar_notification, R.id.lwr_bar_profile}) {
			opens(home, shortcut);
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Taps the control and looks at the dialog or pop-up it opens, then closes that. */
	private void opens(Activity activity, int control) {
		String name = activity.getResources().getResourceEntryName(control);
		Dialog dialogBefore = ShadowDialog.getLatestDialog();
		PopupWindow popupBefore = shadowOf(app).getLatestPopupWindow();
		Screens.tap(activity.findViewById(control));
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (dialog != dialogBefore && dialog.isShowing()) {
			usable(dialog.getWindow().getDecorView(), name);
			dialog.dismiss();
		} else {
			assertTrue(name + " opens a window", popup != popupBefore && popup.isShowing());
			usable(popup.getContentView().getRootView(), name);
			popup.dismiss();
		}
		settle();
	}

	/** What is wrong on the screens walked so far. */
	private final List<String> faults = new java.util.ArrayList<String>();

	/** Notes the window's faults; with -Dscreens.dir the window's picture and views are written there. */
	private void usable(View window, String name) {
		Screens.shot(window, name.replace(' ', '-'));
		for (String fault : Screens.faults(window)) faults.add(name + ": " + fault);
	}
}
