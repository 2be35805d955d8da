package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;

/** J02/J04/J07 against a server that reports 2.1: the 2.1 module set. */
public class StartV21Test extends StartSteps {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Test
	public void guestTeacherOnA21ServerGetsThe21SocialStream() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		click(login, R.id.login_page_guest_teacher);
		VSmartHomeActivity home = follow(login, VSmartHomeActivity.class);
		VibeVSmartProfile profile = new VibeVSmartProfile(home);
		assertEquals("202", profile.getUserID());
		// On this server the stored profile's API version stays 0, yet tile "3" still opens the
		// 2.1 social stream module.
		assertEquals(0, profile.getApiVersion());
		assertTrue(openTile(home, "3") instanceof org.velvalio.vsmart.module.socialstream_v2_1.SocialStreamModule);
	}
}
