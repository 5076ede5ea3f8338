package de.taldatix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesGuestCreatorAndLogin() {
		Start start = startApp();
		click(start, R.id.button_start_creator);
		open(NoMemberCreator.class);
		click(start, R.id.button_start_login);
		Login login = open(Login.class);
		assertEquals("", text(login, R.id.text_login_user));
	}
}
