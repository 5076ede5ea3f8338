/*
 * Robolectric tests that drive the account screens through the helpers of AppTest against the
 * AppServer test server: registration, activation with the SMS code, login, the forgotten-password
 * SMS, the main menu and editing account data. Each test creates its own customer or a unique mail
 * address, and reads the server's maps under its lock.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import de.taldatix.server.AppServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

	/**
	 * The same preferences file the app screens read and write.
	 */
	private static SharedPreferences userdaten() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdaten", 0);
	}

	/**
	 * Starts the app and follows the login button; the account screens are all reached from here.
	 */
	private Login loginScreen() {
		click(startApp(), R.id.button_start_login);
		return open(Login.class);
	}

	/**
	 * Fills every required registration field with valid values, umlauts included, so single tests
	 * can break one field at a time.
	 */
	private CreateAccount filledForm(String mail) {
		click(loginScreen(), R.id.create_account_button);
		CreateAccount form = open(CreateAccount.class);
		type(form, R.id.text_firstname, "Jürgen");
		type(form, R.id.text_surname, "Weiß");
		type(form, R.id.text_mobile, "01701234567");
		type(form, R.id.text_strasse, "Lindenweg 3");
		type(form, R.id.text_plz, "80331");
		type(form, R.id.text_wohnort, "München");
		type(form, R.id.text_mail, mail);
		type(form, R.id.text_password, "sonne1");
		type(form, R.id.text_password2, "sonne1");
		return form;
	}

	/**
	 * Linear search under the server's lock; returns null when no customer has this mail, which
	 * the validation test relies on.
	 */
	private AppServer.Customer byMail(String mail) {
		synchronized (server) {
			for (AppServer.Customer c : server.customers.values()) {
				if (c.mail.equals(mail)) return c;
			}
		}
		return null;
	}

	@Test
	public void createAccountRegistersAndOpensActivate() {
		// A unique address keeps customers from other tests from matching byMail.
		String mail = "neu" + unique() + "@example.org";
		CreateAccount form = filledForm(mail);
		click(form, R.id.button_register);
		AlertDialog dialog = waitForDialog();
		AppServer.Customer c = byMail(mail);
		// The dialog text must contain the customer number the server assigned.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(c.kdnr));
		// The entity-encoded umlauts must arrive at the server as the original characters.
		assertEquals("Weiß", c.name);
		assertEquals("München", c.ort);
		// Registration alone leaves the customer inactive until the SMS code is entered.
		assertFalse(c.active);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(Activate.class);
	}

	@Test
	public void createAccountChecksFieldsBeforeSending() {
		String mail = "falsch" + unique() + "@example.org";
		CreateAccount form = filledForm(mail);
		// Spaces only are trimmed to empty, so the mobile check fails with register03 before
		// anything is sent.
		type(form, R.id.text_mobile, "  ");
		click(form, R.id.button_register);
		assertEquals(form.getString(R.string.register03), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(form, R.id.text_mobile, "0170");
		type(form, R.id.text_password2, "mond");
		click(form, R.id.button_register);
		assertEquals(form.getString(R.string.register09), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Runs pending main-thread work before checking that no customer with this mail was
		// created.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(byMail(mail));
	}

	@Test
	public void activateWithTheSmsCodeStoresTheCustomer() {
		AppServer.Customer c = customer(0);
		// The customer is switched to inactive so the activation has something to change.
		c.active = false;
		click(loginScreen(), R.id.button_activate_account);
		Activate activate = open(Activate.class);
		// Pressing the button with both fields empty must show message03 without a request.
		click(activate, R.id.button_activate_now);
		assertEquals(activate.getString(R.string.message03), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(activate, R.id.text_activate_login, c.kdnr);
		type(activate, R.id.text_activate_code, "9999");
		click(activate, R.id.button_activate_now);
		// A wrong code produces the server's error text as a toast.
		waitForToast("Kundennummer oder Aktivierungscode ist falsch.");
		type(activate, R.id.text_activate_code, c.code);
		click(activate, R.id.button_activate_now);
		AlertDialog done = waitForDialog();
		assertEquals(activate.getString(R.string.message04), shadowOf(done).getMessage().toString());
		assertTrue(c.active);
		// Successful activation stores the customer number under "CustomerId", which Card reads as
		// uploader.
		assertEquals(c.kdnr, userdaten().getString("CustomerId", null));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activate.isFinishing());
	}

	@Test
	public void loginStoresTheUserAndPrefillsNextTime() {
		AppServer.Customer c = customer(1250);
		Login wrong = loginScreen();
		type(wrong, R.id.text_login_user, c.mail);
		type(wrong, R.id.text_login_password, "falsch");
		click(wrong, R.id.loginbutton);
		waitForToast("Benutzer oder Passwort ist falsch.");
		// After a failed login no screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		AppMenu menu = login(c);
		assertEquals(c.kdnr, userdaten().getString("CustomerId", null));
		// Login copies the server's settings into "userdaten"; ChoosePurchaseType reads payPalFee
		// and payPalMinimum from there.
		assertEquals("http://www.cards.example", userdaten().getString("imageURL", null));
		assertEquals(0.35f, userdaten().getFloat("payPalFee", 0), 0.001);
		assertEquals(10f, userdaten().getFloat("payPalMinimum", 0), 0.001);
		assertEquals("Hallo Erika Muster", text(menu, R.id.text_menu_name));
		Login again = loginScreen();
		// The next login screen is prefilled with the customer number, while the password is
		// neither shown nor kept in "logindata".
		assertEquals(c.kdnr, text(again, R.id.text_login_user));
		assertEquals("", text(again, R.id.text_login_password));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("logindata", 0).contains("password"));
	}

	@Test
	public void forgottenPasswordIsSentBySms() {
		AppServer.Customer c = customer(0);
		click(loginScreen(), R.id.loginforgotten_button);
		LoginForgotten forgotten = open(LoginForgotten.class);
		// Empty fields give message53 without a request.
		click(forgotten, R.id.button_forgotten_send);
		assertEquals(forgotten.getString(R.string.message53), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(forgotten, R.id.text_forgotten_kdnnr, c.kdnr);
		type(forgotten, R.id.text_forgotten_mobilenumber, c.telefon);
		click(forgotten, R.id.button_forgotten_send);
		AlertDialog dialog = waitForDialog();
		assertEquals("Ihr Passwort wurde per SMS an " + c.telefon + " geschickt.", shadowOf(dialog).getMessage().toString());
		synchronized (server) {
			// The server logs the SMS it sends; the test reads that log under the lock.
			assertTrue(server.log.contains("SMS an " + c.telefon + ": Ihr Passwort lautet geheim"));
		}
	}

	@Test
	public void appMenuShowsTheCreditAndOpensEveryScreen() {
		AppServer.Customer c = customer(1250);
		AppMenu menu = login(c);
		// The customer created with 1250 appears as "12,50 EUR".
		waitFor("the credit", () -> text(menu, R.id.text_menu_money).equals("Ihr Guthaben: 12,50 EUR"));
		c.credit = 2000;
		// The credit raised to 2000 on the server shows as "20,00 EUR" only after the refresh menu
		// item reloads it.
		shadowOf(menu).clickMenuItem(R.id.refresh);
		waitFor("the new credit", () -> text(menu, R.id.text_menu_money).equals("Ihr Guthaben: 20,00 EUR"));
		// Back must be consumed by the menu, so onKeyDown returns true.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// buttons and screens are parallel arrays: the button at each index must start the screen
		// at the same index.
		int[] buttons = {R.id.button_new_card, R.id.button_konto, R.id.button_adressbuch, R.id.button_warenkorb,
				R.id.button_account, R.id.button_archiv, R.id.button_historie, R.id.button_payments};
		Class<?>[] screens = {Card.class, ChoosePurchaseType.class, Addressbook.class, ShoppingCar.class,
				Account.class, Archiv.class, Historie.class, Payments.class};
		for (int i = 0; i < buttons.length; i++) {
			click(menu, buttons[i]);
			assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
		}
	}

	@Test
	public void accountLoadsAndSavesTheCustomersData() {
		AppServer.Customer c = customer(0);
		click(login(c), R.id.button_account);
		Account account = open(Account.class);
		waitFor("the account data", () -> text(account, R.id.ort).equals("Berlin"));
		type(account, R.id.ort, "Köln");
		type(account, R.id.password, "neu1");
		type(account, R.id.password2, "neu2");
		click(account, R.id.button_editaccount);
		waitForToast("Die Passwörter stimmen nicht überein.");
		// With mismatched passwords nothing is saved, so the server still has Berlin.
		assertEquals("Berlin", c.ort);
		type(account, R.id.password2, "neu1");
		click(account, R.id.button_editaccount);
		// After matching passwords both the city and the new password reach the server.
		waitFor("the saved data", () -> c.ort.equals("Köln"));
		assertEquals("neu1", c.password);
	}
}
