/*
 * Checks the start screen: its buttons, the news dialog that appears only on the first start, and
 * the update dialog that appears when the server's app.version is newer than 1.9.6. Dialogs are
 * found by their title among the dialogs Robolectric has recorded as shown.
 */
package de.taldatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesGuestCreatorAndLogin() {
		pressStartButtons(startApp());
	}

	private static boolean shown(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing title into "null", so an untitled dialog never
			// matches.
			if (title.equals(String.valueOf(shadowOf(d).getTitle()))) return true;
		}
		return false;
	}

	/** Waits until the version check's progress dialog has closed */
	private void versionChecked() {
		waitFor("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newsShowOnFirstStartOnly() {
		startApp();
		assertTrue(shown("Neu in Version 1.9.6"));
		versionChecked();
		// Clears the record of shown dialogs so the second start is judged only by its own
		// dialogs.
		ShadowDialog.reset();
		startApp();
		versionChecked();
		assertFalse(shown("Neu in Version 1.9.6"));
	}

	@Test
	public void newerServerVersionShowsUpdateDialogAndSameVersionDoesNot() {
		startApp();
		versionChecked();
		assertFalse(shown("Neue Version verfügbar"));
		// Restored in finally, so later tests see version 1.9.6 again even if the wait fails.
		server.settings.setProperty("app.version", "2.0.0");
		try {
			startApp();
			waitFor("the update dialog", () -> shown("Neue Version verfügbar"));
		} finally {
			server.settings.setProperty("app.version", "1.9.6");
		}
	}
}
