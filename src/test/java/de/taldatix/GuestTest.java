/*
 * Tests the guest path, where the phone's device id takes the customer number's place as owner of
 * photos and cards. NoMemberCreator takes a photo from the camera or the gallery, NoMemberGreets
 * writes the card, NoMemberShoppingCar lists it, and the NoMember payment screens pay for the
 * cart. Camera and gallery are played by test content providers, because the app asks them for
 * file paths and names.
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
import android.os.Bundle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.view.View;

import de.taldatix.server.AppServer;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GuestTest extends AppTest {

	private static SharedPreferences userdaten() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdaten", 0);
	}

	private String guest() {
		// Every guest gets its own id from the counter, set on the phone before the app reads it.
		String device = "35000000" + unique();
		deviceId(device);
		return device;
	}

	private NoMemberCreator creator() {
		click(startApp(), R.id.button_start_creator);
		return open(NoMemberCreator.class);
	}

	/** The phone's media store: it registers the camera's target file, as Android does below target 30 */
	public static class MediaStoreProvider extends PhoneProvider {
		/**
		 * Static because Robolectric creates the provider; the test reads the path the app
		 * registered after the click.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			scanned = path;
			Bundle out = new Bundle();
			// Answers with a media URI as the result of the scan.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	/** The camera's answer: the shot is written to the file the app asked for */
	private void shoot(NoMemberCreator creator) throws Exception {
		// Registered before the click, so the app's call reaches this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		click(creator, R.id.new_card_from_camera);
		Intent camera = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real JPEG to the path the app chose, then answers RESULT_OK without data, since
		// the camera writes to that file.
		Files.copy(photo().toPath(), new java.io.File(MediaStoreProvider.scanned).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(creator).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A gallery app's provider that gives the picture's name, but no file path */
	public static class GalleryProvider extends PhoneProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the display name column, with no path column, so the app cannot look up a path
			// here.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {"urlaub.jpg"});
			return cursor;
		}
	}

	@Test
	public void galleryPickWithoutFilePathTakesThePathOfItsAddress() throws Exception {
		Robolectric.setupContentProvider(GalleryProvider.class, "de.taldatix.test.gallery");
		NoMemberCreator creator = creator();
		click(creator, R.id.new_card_from_gallery);
		Intent pick = nextIntent();
		shadowOf(creator).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://de.taldatix.test.gallery" + photo().getAbsolutePath())));
		assertEquals(View.VISIBLE, creator.findViewById(R.id.greets_button).getVisibility());
	}

	private NoMemberShoppingCar guestCart() {
		click(creator(), R.id.button_warenkorb);
		return open(NoMemberShoppingCar.class);
	}

	private void confirm() {
		// Answers the next dialog yes without checking its text.
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void guestShootsAPhotoUploadsItAndWritesTheCard() throws Exception {
		String device = guest();
		NoMemberCreator creator = creator();
		shoot(creator);
		assertEquals(View.VISIBLE, creator.findViewById(R.id.greets_button).getVisibility());
		click(creator, R.id.greets_button);
		NoMemberGreets greets = open(NoMemberGreets.class);
		// A guest's upload is stored as currentUploadedPhotograph, and the server records the
		// device id as its owner.
		String foto = userdaten().getString("currentUploadedPhotograph", null);
		assertEquals(device, server.photoOwners.get(foto));

		type(greets, R.id.greetsText, "Grüße vom Meer");
		type(greets, R.id.contact_name, "Oma Ilse");
		type(greets, R.id.contact_street, "Dorfstr. 4");
		type(greets, R.id.contact_plz, "24103");
		click(greets, R.id.save_card);
		// Without a city, saving is refused on the phone with nomember_error.
		assertEquals(greets.getString(R.string.nomember_error), ShadowToast.getTextOfLatestToast());
		type(greets, R.id.contact_city, "Kiel");
		click(greets, R.id.save_card);
		NoMemberShoppingCar cart = open(NoMemberShoppingCar.class);
		// The saved card is found by its owner, the device id.
		AppServer.Card card = server.cards.values().stream().filter(c -> c.owner.equals(device)).findFirst().get();
		assertEquals("Grüße vom Meer", card.text);
		assertEquals("Kiel", card.city);
		assertEquals(foto, card.photo);
		tapCard(cart, 0);
	}

	@Test
	public void guestCartShowsCostsDeletesAndSendsToPayment() {
		String device = guest();
		AppServer.Card first = cartCard(device);
		cartCard(device);
		NoMemberShoppingCar cart = guestCart();
		tapCard(cart, 1);
		// Two cards at 1.80 EUR each.
		assertEquals("Kosten: 3.60 EUR", text(cart, R.id.cart_credit));
		click(cart, R.id.button_edit_card);
		// Guests cannot edit a card; they get only this dialog.
		AlertDialog membersOnly = waitForDialog();
		assertEquals("Nur für Registrierte Nutzer", shadowOf(membersOnly).getMessage().toString());
		membersOnly.dismiss();
		tapCard(cart, 0);
		click(cart, R.id.button_delete_card);
		confirm();
		waitForToast(cart.getString(R.string.message73));
		open(NoMemberShoppingCar.class);
		// The card at position 0 is the first one seeded, and it is the one deleted.
		assertFalse(server.cards.containsKey(first.id));
		click(cart, R.id.button_cart_order);
		confirm();
		open(NoMemberChoosePurchaseType.class);
	}

	@Test
	public void guestPaysByDirectDebitAndTheCartIsOrdered() {
		String device = guest();
		AppServer.Card card = cartCard(device);
		cartCard(device);
		click(guestCart(), R.id.button_cart_order);
		confirm();
		NoMemberChoosePurchaseType choose = open(NoMemberChoosePurchaseType.class);
		// Two cards cost 3.60 EUR by PayPal, while the debit costs 0.20 EUR more.
		waitFor("the costs", () -> text(choose, R.id.cost).equals("PayPal: 3.60 EUR Lastschrift: 3.80 EUR"));
		type(choose, R.id.text_vermittler, "V77");
		click(choose, R.id.button_lastschrift);
		NoMemberPurchaseLastschrift debit = open(NoMemberPurchaseLastschrift.class);
		// The debit total in cents, with the text_vermittler entry kept under vermittler.
		assertEquals("380.0", userdaten().getString("amount", null));
		assertEquals("V77", userdaten().getString("vermittler", null));
		assertTrue(text(debit, R.id.lastschrift1).contains("3.80"));
		type(debit, R.id.konto, "DE02120300000000202051");
		type(debit, R.id.blz, "BYLADEM1001");
		click(debit, R.id.button_lastschrift);
		waitForToast("Die Lastschrift wurde vom Zahlungsanbieter abgelehnt.");
		// Refused while debitPays is off, so the card stays in the cart.
		assertEquals("cart", card.state);

		Dialog receipt = payDebit(debit);
		assertEquals("ordered", card.state);
		receipt.findViewById(R.id.dialogButtonOK).performClick();
		open(NoMemberCreator.class);
	}

	@Test
	public void guestPaysWithPayPalAndReachesPayOkay() {
		String device = guest();
		cartCard(device);
		click(guestCart(), R.id.button_cart_order);
		confirm();
		NoMemberChoosePurchaseType choose = open(NoMemberChoosePurchaseType.class);
		waitFor("the costs", () -> text(choose, R.id.cost).startsWith("PayPal: 1.80 EUR"));
		assertTrue(shows(choose, "PayPal") && shows(choose, "Lastschrift"));
		type(choose, R.id.text_vermittler, "V9");
		click(choose, R.id.button_paypal);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		NoMemberPurchasePaypal paypal = open(NoMemberPurchasePaypal.class);
		Intent checkout = nextIntent();
		// customID joins NOMEMBER, the device id and the typed code with bars.
		assertEquals("NOMEMBER|" + device + "|V9", checkout.getStringExtra("customID"));
		// One card: 1.80 EUR.
		assertEquals("1.80", checkout.getStringExtra("subtotal"));
		shadowOf(paypal).receiveResult(checkout, Activity.RESULT_CANCELED, null);
		assertEquals("Bezahlung per PayPal abgebrochen.", ShadowToast.getTextOfLatestToast());

		click(choose, R.id.button_paypal);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		paypal = open(NoMemberPurchasePaypal.class);
		checkout = nextIntent();
		shadowOf(paypal).receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "AP-7"));
		// After payment the guest reaches NoMemberPayOkay, whose buttons behave like Start's.
		pressStartButtons(open(NoMemberPayOkay.class));
	}

	@Test
	public void phoneWithoutDeviceIdReportsTheErrorToTheServer() throws Exception {
		// This test sets no device id, so the upload fails; the app toasts and reports the error
		// to the server, whose log is read under its lock.
		NoMemberCreator creator = creator();
		shoot(creator);
		click(creator, R.id.greets_button);
		waitForToast("Bei der Datenübertragung ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut. Der Support wurde über den Fehler informiert!");
		synchronized (server) {
			assertTrue(server.log.stream().anyMatch(l -> l.startsWith("Fehlerbericht: |urlaubskarte 1.9.6|") && l.contains("|file; action: upload;  kdnr: null;")));
		}
	}
}
