package org.velvalio.vsmart;

import org.junit.Test;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.model.DashboardModuleModel;

import stubserver.StubServer;

/**
 * The README's start command (not part of the normal test run): starts the server stand-in, launches the app
 * from its launcher activity, points it at the stand-in through the login settings dialog, signs in as the
 * seeded teacher and prints the screen it reached.
 *
 *     mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTestCase {

	@Test
	public void main() {
		System.out.println("stand-in: domain " + StubServer.DOMAIN_URL + ", api " + StubServer.API_URL + ", books " + StubServer.BOOK_URL);
		VibeLoginActivity login = launchToLogin();
		System.out.println("launched VibeSplashActivity, reached " + login.getClass().getName());
		pointAtStandIn(login);
		VSmartHomeActivity home = signIn(login, "teacher@riverside.example", "teach123");
		tiles(home);
		DynamicGridView grid = (DynamicGridView) home.findViewById(R.id.grid_module_dashboard);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(((DashboardModuleModel) grid.getAdapter().getItem(i)).getName());
		}
		System.out.println("signed in as teacher@riverside.example, screen: " + home.getClass().getName());
		System.out.println("dashboard tiles: " + names);
	}
}
