/*
 * Tests the member cart and the archive: each test seeds a customer and cards into the server,
 * logs in through the app and checks both the screens and the server's records after each action.
 * The numbers follow from one card costing 1.80 EUR: a credit of 100 cents is too little, 500
 * cents pays one card and leaves 320, and two cards cost 3.60 EUR.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;

import de.taldatix.server.AppServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTest {

	private ShoppingCar cart(AppServer.Customer c) {
		click(login(c), R.id.button_warenkorb);
		return open(ShoppingCar.class);
	}

	/**
	 * Checks the question's text before answering yes, so any other dialog fails the test.
	 */
	private void confirm(String message) {
		AlertDialog dialog = waitForDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void cartShowsThumbnailsCostAndCreditAndTheBackSide() throws Exception {
		AppServer.Customer c = customer(500);
		cartCard(c.kdnr);
		// Only the second card gets the large photo; tapping position 1 shows its back side 400
		// pixels wide rather than 1600.
		largePhoto(cartCard(c.kdnr));
		ShoppingCar cart = cart(c);
		tapCard(cart, 1);
		assertEquals(400, backWidth(cart));
		Gallery gallery = (Gallery) cart.findViewById(R.id.Gallery);
		assertNotNull(gallery.getAdapter().getItem(0));
		// cart_cost holds the credit line and cart_credit the cost line: 500 cents read as 5.00
		// EUR, and two cards at 1.80 EUR give 3.60 EUR.
		assertEquals("Ihr Guthaben: 5.00 EUR", text(cart, R.id.cart_cost));
		assertEquals("Kosten: 3.60 EUR", text(cart, R.id.cart_credit));
		for (int id : new int[] {R.id.button_delete_card, R.id.button_edit_card, R.id.button_edit_adresse}) {
			assertEquals(View.VISIBLE, cart.findViewById(id).getVisibility());
		}
	}

	@Test
	public void emptyCartSaysSoAndOffersANewCard() {
		ShoppingCar cart = cart(customer(0));
		// An empty cart only toasts; ordering then asks whether to make a card and leads to Card.
		waitForToast(cart.getString(R.string.message70));
		click(cart, R.id.button_cart_order);
		confirm(cart.getString(R.string.message68));
		open(Card.class);
	}

	@Test
	public void deleteAsksThenRemovesTheCard() {
		AppServer.Customer c = customer(0);
		AppServer.Card card = cartCard(c.kdnr);
		ShoppingCar cart = cart(c);
		tapCard(cart, 0);
		click(cart, R.id.button_delete_card);
		confirm(cart.getString(R.string.message62));
		waitForToast(cart.getString(R.string.message73));
		// After the delete the app reopens the cart, and the card is gone from the server.
		open(ShoppingCar.class);
		assertFalse(server.cards.containsKey(card.id));
	}

	@Test
	public void shortCreditOffersToTopUp() {
		// 100 cents is less than one card's 180, so ordering offers a top-up instead and leaves
		// the credit untouched.
		AppServer.Customer c = customer(100);
		cartCard(c.kdnr);
		ShoppingCar cart = cart(c);
		tapCard(cart, 0);
		click(cart, R.id.button_cart_order);
		confirm(cart.getString(R.string.message69));
		open(ChoosePurchaseType.class);
		assertEquals(100, c.credit);
	}

	@Test
	public void orderIsPaidFromTheCreditArchivedAndListedInTheHistory() {
		AppServer.Customer c = customer(500);
		AppServer.Card card = cartCard(c.kdnr);
		ShoppingCar cart = cart(c);
		tapCard(cart, 0);
		CheckBox archive = (CheckBox) cart.findViewById(R.id.checkbox_archiv);
		// When ticked, the order also leaves an archive copy of the card, and the box is cleared
		// again afterwards.
		archive.setChecked(true);
		click(cart, R.id.button_cart_order);
		confirm(cart.getString(R.string.message66));
		AppMenu menu = open(AppMenu.class);
		assertEquals(cart.getString(R.string.message74), ShadowToast.getTextOfLatestToast());
		assertFalse(archive.isChecked());
		// 500 minus 180 cents for the one card.
		assertEquals(320, c.credit);
		assertEquals("ordered", card.state);
		assertTrue(server.cards.values().stream().anyMatch(x -> x.owner.equals(c.kdnr) && x.state.equals("archive")));
		click(menu, R.id.button_historie);
		Historie historie = open(Historie.class);
		// The history and payment texts load from the server, hence the waits; both list the order
		// as 1,80 EUR with a decimal comma.
		waitFor("the history", () -> text(historie, R.id.text_historie).contains("Bestellung von 1 Karte(n), 1,80 EUR"));
		click(menu, R.id.button_payments);
		Payments payments = open(Payments.class);
		waitFor("the payments", () -> text(payments, R.id.text_payments).contains("Bestellung, -1,80 EUR"));
	}

	@Test
	public void cardAddressIsLoadedCheckedAndSaved() {
		AppServer.Customer c = customer(0);
		AppServer.Card card = cartCard(c.kdnr);
		ShoppingCar cart = cart(c);
		tapCard(cart, 0);
		click(cart, R.id.button_edit_adresse);
		Adresse adresse = open(Adresse.class);
		waitFor("the address", () -> text(adresse, R.id.contact_name).equals("Anna Müller"));
		assertEquals("Leipzig", text(adresse, R.id.contact_city));
		// A postcode containing a letter is refused on the phone: the toast is already there right
		// after the click.
		type(adresse, R.id.contact_plz, "04x09");
		click(adresse, R.id.store_contact_button);
		assertEquals(adresse.getString(R.string.message37), ShadowToast.getTextOfLatestToast());
		type(adresse, R.id.contact_plz, "99084");
		type(adresse, R.id.contact_city, "Erfurt");
		// With the card gone from the server, saving fails with the server's message and no screen
		// is started.
		server.cards.remove(card.id);
		click(adresse, R.id.store_contact_button);
		waitForToast("Diese Karte gibt es nicht.");
		assertNull(shadowOf(adresse.getApplication()).getNextStartedActivity());
		server.cards.put(card.id, card);
		click(adresse, R.id.store_contact_button);
		open(ShoppingCar.class);
		// The save reaches the server's card, and the greeting stays as it was.
		waitFor("the saved address", () -> card.city.equals("Erfurt"));
		assertEquals("99084", card.plz);
		assertEquals("Liebe Grüße", card.text);
	}

	private AppServer.Card archived(AppServer.Customer c) {
		AppServer.Card card = cartCard(c.kdnr);
		// Seeded as an archive card instead of a cart card.
		card.state = "archive";
		return card;
	}

	@Test
	public void archivedCardGoesBackToTheCartOrIsDeleted() throws Exception {
		AppServer.Customer c = customer(0);
		AppServer.Card back = archived(c);
		AppServer.Card gone = archived(c);
		largePhoto(back);
		click(login(c), R.id.button_archiv);
		Archiv archiv = open(Archiv.class);
		tapCard(archiv, 0);
		// The archive also scales the large photo down to 400 pixels wide.
		assertEquals(400, backWidth(archiv));
		click(archiv, R.id.card_in_wk);
		confirm("Karte in den Warenkorb legen?");
		waitForToast("Wird verschoben");
		archiv = open(Archiv.class);
		assertEquals("cart", back.state);

		// After the move, the other card sits at position 0 and is the one deleted.
		tapCard(archiv, 0);
		click(archiv, R.id.card_del);
		confirm("Karte aus Archiv löschen?");
		waitForToast("Wurde gelöscht");
		open(Archiv.class);
		assertFalse(server.cards.containsKey(gone.id));
	}

	@Test
	public void picturesWithoutAddressLeaveEmptyThumbnailsInCartAndArchive() {
		AppServer.Customer c = customer(0);
		cartCard(c.kdnr);
		archived(c);
		// The image address is empty only while logging in and is restored in finally; both
		// screens still fail afterwards, so the address they use is taken at login.
		server.settings.setProperty("image.url", "");
		AppMenu menu;
		try {
			menu = login(c);
		} finally {
			server.settings.setProperty("image.url", "http://www.cards.example");
		}
		click(menu, R.id.button_warenkorb);
		thumbnailFailed(open(ShoppingCar.class));
		click(menu, R.id.button_archiv);
		thumbnailFailed(open(Archiv.class));
	}

	private void thumbnailFailed(android.app.Activity screen) {
		waitFor("the thumbnail", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// A failed thumbnail leaves a null item in the adapter and an "error" toast.
		assertNull(((Gallery) screen.findViewById(R.id.Gallery)).getAdapter().getItem(0));
		waitForToast("error");
	}
}
