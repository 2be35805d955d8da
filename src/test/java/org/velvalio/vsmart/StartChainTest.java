package org.velvalio.vsmart;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.velvalio.vibereader.activity.VibeLoginActivity;

public class StartChainTest extends AppTestCase {

	@Test
	public void launchReachesTheLoginScreen() {
		VibeLoginActivity login = launchToLogin();
		assertNotNull(login.findViewById(R.id.login_page_sign_in_button));
	}
}
