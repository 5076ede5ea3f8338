/*
 * Checks the options menus of the app's screens under Robolectric. It tests which items each kind
 * of screen adds, that menu items start the expected activities, that the help screen shows only
 * the tapped panel, and that the close item asks first and then finishes the screens and exits
 * with status 0. Each menu is built by calling the activity's own onCreateOptionsMenu on a
 * RoboMenu. The exit is caught by a temporary SecurityManager whose checkExit throws.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MenuTest extends AppTest {

	/**
	 * Each call builds a new RoboMenu and fills it through the activity's onCreateOptionsMenu, so
	 * findItem gives null for any item the activity did not add.
	 */
	private static Menu menuOf(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void eachKindOfScreenGetsItsMenu() {
		AppMenu appMenu = login(customer(0));
		assertNotNull(menuOf(appMenu).findItem(R.id.refresh));
		// The main menu has no item leading back to itself, while the account and card screens
		// below do.
		assertNull(menuOf(appMenu).findItem(R.id.menu));
		click(appMenu, R.id.button_account);
		Account account = open(Account.class);
		assertNotNull(menuOf(account).findItem(R.id.menu));
		assertNull(menuOf(account).findItem(R.id.refresh));
		click(appMenu, R.id.button_new_card);
		assertNotNull(menuOf(open(Card.class)).findItem(R.id.menu));
		// A fresh start screen belongs to a guest, so it offers the start item and no main-menu
		// item.
		Menu guest = menuOf(startApp());
		assertNotNull(guest.findItem(R.id.start));
		assertNull(guest.findItem(R.id.menu));
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		Start start = startApp();
		// Every item here is clicked on the same start screen, without its menu being opened
		// first.
		shadowOf(start).clickMenuItem(R.id.info);
		open(Help.class);
		shadowOf(start).clickMenuItem(R.id.about);
		// The about screen must show the same version string that StartTest expects in its news
		// title.
		assertTrue(shows(open(About.class), "1.9.6"));
		shadowOf(start).clickMenuItem(R.id.start);
		open(Start.class);
		shadowOf(start).clickMenuItem(R.id.hilfemenu);
		open(Hilfe.class);
		AppMenu appMenu = login(customer(0));
		click(appMenu, R.id.button_historie);
		// R.id.menu on a screen reached from the main menu must lead back to AppMenu.
		shadowOf(open(Historie.class)).clickMenuItem(R.id.menu);
		open(AppMenu.class);
	}

	@Test
	public void hilfeShowsOnlyTheTappedSection() {
		// Built directly with Robolectric, so the help screen is tested on its own after setup has
		// taken it through its start-up steps.
		Hilfe hilfe = org.robolectric.Robolectric.buildActivity(Hilfe.class).setup().get();
		click(hilfe, R.id.btnHilfe3);
		int[] panels = {R.id.Hilfe0, R.id.Hilfe1, R.id.Hilfe2, R.id.Hilfe3, R.id.Hilfe4, R.id.Hilfe5, R.id.Hilfe6};
		for (int i = 0; i < panels.length; i++) {
			// Only index 3 matches the tapped btnHilfe3; the others must be GONE, which INVISIBLE
			// would not pass.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, hilfe.findViewById(panels[i]).getVisibility());
		}
	}

	@Test
	public void closeAsksFirstThenFinishesEveryScreenAndEndsTheProcess() {
		Start start = startApp();
		click(start, R.id.button_start_login);
		Login login = open(Login.class);
		shadowOf(login).clickMenuItem(R.id.close);
		AlertDialog ask = waitForDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the dialog to close", () -> !ask.isShowing());
		// Answering no must close the dialog and leave both screens running.
		assertFalse(start.isFinishing() || login.isFinishing());

		shadowOf(login).clickMenuItem(R.id.close);
		AlertDialog yes = waitForDialog();
		SecurityManager before = System.getSecurityManager();
		// Because checkExit throws, System.exit raises SecurityException instead of ending the
		// test JVM. checkPermission stays empty so every other check passes, including the reset
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// This condition never holds, so only the exit's exception leaves waitFor; if waitFor
			// returns instead, fail reports that the process stayed.
			waitFor("the exit", () -> false);
			fail("the process was not ended");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run with the previous manager even when an
			// assertion here fails.
			System.setSecurityManager(before);
		}
		// Nothing runs between the caught exit and this check, so both screens must have been
		// finished before or along with the exit.
		assertTrue(start.isFinishing() && login.isFinishing());
	}
}
