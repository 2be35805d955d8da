package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;

/** J01 launch, J02 server settings, J03 log in, J07 dashboard tiles. */
public class StartChainTest extends AppTestCase {

	@Test
	public void rightPasswordReachesHomeWithTheTeachersTiles() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		assertEquals(Arrays.asList("3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "14", "22", "23"), tiles(home));
		VibeVSmartProfile profile = new VibeVSmartProfile(home);
		assertEquals("101", profile.getUserID());
		assertEquals(1, profile.getApiVersion());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		type(login, R.id.login_page_username, "teacher@riverside.example");
		type(login, R.id.login_page_password, "wrong");
		click(login, R.id.login_page_sign_in_button);
		waitUntil("error dialog", () -> latestDialogText().contains("Invalid email or password"));
		assertNotNull(login.findViewById(R.id.login_page_sign_in_button));
	}
}
