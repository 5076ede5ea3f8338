/*
 * Tests topping up a member's credit. ChoosePurchaseType checks the amount and picks the way of
 * paying, PurchasePaypal and PurchaseLastschrift carry out the payment, and PurchaseCredit books
 * vouchers that are defined in the server's settings. The PayPal checkout is answered by handing
 * results straight to the screen, while the debit is refused or paid through the server's
 * debitPays switch.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.paypal.android.MEP.PayPalActivity;

import de.taldatix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CreditTest extends AppTest {

	/**
	 * Kept from choose so the voucher test can bring the menu back and read the new credit.
	 */
	private AppMenu menu;

	private ChoosePurchaseType choose(AppServer.Customer c) {
		menu = login(c);
		click(menu, R.id.button_konto);
		return open(ChoosePurchaseType.class);
	}

	@Test
	public void choosePurchaseTypeLeadsToEachWayOfPaying() {
		ChoosePurchaseType choose = choose(customer(0));
		assertTrue(shows(choose, "PayPal") && shows(choose, "Lastschrift"));
		// A word is no amount: message18 is toasted at once and no screen starts.
		type(choose, R.id.text_credit_insert, "zehn");
		click(choose, R.id.button_paypal);
		assertEquals(choose.getString(R.string.message18), ShadowToast.getTextOfLatestToast());

		// 25 EUR is at least 10, so there is no fee question, and the amount lands in
		// PurchasePaypal's static fields.
		type(choose, R.id.text_credit_insert, "25");
		click(choose, R.id.button_paypal);
		open(PurchasePaypal.class);
		assertEquals(25f, PurchasePaypal.amount, 0.001);
		assertFalse(PurchasePaypal.feePayedByCustomer);

		type(choose, R.id.text_credit_insert, "5");
		click(choose, R.id.button_paypal);
		// Below 10 EUR the app asks first; the negative button keeps the amount, and the customer
		// pays the 0.35 EUR fee.
		AlertDialog fee = waitForDialog();
		assertEquals("Bei Zahlungen unter 10.00 EUR berechnet PayPal eine Gebühr von 0.35 EUR. Möchten Sie den Betrag ändern?",
				shadowOf(fee).getMessage().toString());
		fee.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		open(PurchasePaypal.class);
		assertTrue(PurchasePaypal.feePayedByCustomer);

		// A decimal comma is accepted; the preferences keep 12.50 and the total with fee in cents,
		// 12.50 + 0.20 = 12.70 EUR, as 1270.0.
		type(choose, R.id.text_credit_insert, "12,50");
		click(choose, R.id.button_bankeinzug);
		open(PurchaseLastschrift.class);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userdaten", 0);
		assertEquals("12.50", prefs.getString("amount_1", null));
		assertEquals("1270.0", prefs.getString("amount_2", null));

		click(choose, R.id.button_gutschein);
		open(PurchaseCredit.class);
	}

	@Test
	public void voucherIsBookedOnce() {
		String code = "TEST" + unique();
		// The server books a voucher found under voucher. followed by its code, here worth 10.00
		// EUR.
		server.settings.setProperty("voucher." + code, "10.00");
		AppServer.Customer c = customer(150);
		click(choose(c), R.id.button_gutschein);
		PurchaseCredit credit = open(PurchaseCredit.class);
		// The trailing space is typed on purpose; the code is still found.
		type(credit, R.id.text_credit, code + " ");
		click(credit, R.id.button_credit);
		waitForToast(credit.getString(R.string.message55));
		open(ShoppingCar.class);
		// 150 + 1000 cents.
		assertEquals(1150, c.credit);
		resume(menu);
		waitFor("the new credit", () -> text(menu, R.id.text_menu_money).equals("Ihr Guthaben: 11,50 EUR"));

		// Redeeming the same code again is refused, an unknown code is refused too, and the credit
		// stays at 1150.
		click(credit, R.id.button_credit);
		waitForToast("Dieser Gutschein wurde bereits eingelöst.");
		type(credit, R.id.text_credit, "GIBTESNICHT");
		click(credit, R.id.button_credit);
		waitForToast("Diesen Gutschein gibt es nicht.");
		assertEquals(1150, c.credit);
	}

	@Test
	public void directDebitIsRefusedUnpaidAndBookedWhenPaid() {
		AppServer.Customer c = customer(0);
		ChoosePurchaseType choose = choose(c);
		type(choose, R.id.text_credit_insert, "12.50");
		click(choose, R.id.button_bankeinzug);
		PurchaseLastschrift debit = open(PurchaseLastschrift.class);
		assertEquals("Erika", text(debit, R.id.vorname));
		assertEquals("Berlin", text(debit, R.id.ort));
		assertTrue(text(debit, R.id.lastschrift1).contains("12.70"));
		type(debit, R.id.konto, "DE02120300000000202051");
		type(debit, R.id.blz, "BYLADEM1001");
		click(debit, R.id.button_lastschrift);
		// debitPays is off, so the server refuses the debit and nothing is booked.
		waitForToast("Die Lastschrift wurde vom Zahlungsanbieter abgelehnt.");
		assertEquals(0, c.credit);

		Dialog receipt = payDebit(debit);
		assertTrue(((android.widget.TextView) receipt.findViewById(R.id.ls_betrag)).getText().toString().startsWith("Betrag: 12,70 EUR"));
		assertTrue(((android.widget.TextView) receipt.findViewById(R.id.ls_sepagid)).getText().toString().startsWith("SEPA Gläubiger ID: DE"));
		// 1250 cents are booked: the 12.50 EUR asked for, without the 0.20 EUR fee that the
		// receipt's 12,70 includes.
		assertEquals(1250, c.credit);
		receipt.findViewById(R.id.dialogButtonOK).performClick();
		open(ShoppingCar.class);
	}

	/** The stand-in's checkout screen started with the intent: its answer */
	private static int standInAnswer(Intent checkout) {
		// Builds the checkout activity from the very intent the app sent and reads the result code
		// it sets.
		PayPalActivity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		return shadowOf(payPal).getResultCode();
	}

	@Test
	public void payPalCheckoutCancelledPaidOrFailed() {
		ChoosePurchaseType choose = choose(customer(0));
		type(choose, R.id.text_credit_insert, "5");
		click(choose, R.id.button_paypal);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PurchasePaypal paypal = open(PurchasePaypal.class);
		Intent checkout = nextIntent();
		// 5.00 EUR plus the 0.35 EUR fee, which the items extra also lists separately.
		assertEquals("5.35", checkout.getStringExtra("subtotal"));
		assertEquals("Guthaben aufladen Kartenshop=5.00;PayPal Gebühr=0.35;", checkout.getStringExtra("items"));
		int answer = standInAnswer(checkout);
		assertEquals(Activity.RESULT_CANCELED, answer);
		shadowOf(paypal).receiveResult(checkout, answer, null);
		assertEquals("Bezahlung per PayPal abgebrochen.", ShadowToast.getTextOfLatestToast());
		assertTrue(paypal.isFinishing());

		click(choose, R.id.button_paypal);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		paypal = open(PurchasePaypal.class);
		checkout = nextIntent();
		// A paid checkout returns the pay key, which the screen toasts before it opens the cart.
		shadowOf(paypal).receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "AP-1"));
		assertEquals("SUCCESS AP-1", ShadowToast.getTextOfLatestToast());
		open(ShoppingCar.class);

		click(choose, R.id.button_paypal);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		paypal = open(PurchasePaypal.class);
		checkout = nextIntent();
		// Any other result code that carries an error message shows that message and closes the
		// screen.
		shadowOf(paypal).receiveResult(checkout, 2, new Intent().putExtra("com.paypal.android.ERROR_MESSAGE", "Karte abgelehnt"));
		assertEquals("Karte abgelehnt", ShadowToast.getTextOfLatestToast());
		assertTrue(paypal.isFinishing());
	}
}
