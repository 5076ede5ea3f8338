/*
 * Tests how a member builds a card. Card picks and uploads the photo, EditPic sends each design
 * choice to the server, and Greets writes the greeting, font and colour. The server keeps one map
 * of design choices per photo in designs, and the app keeps its own choices in the userdaten
 * preferences. Each EditPic click starts EditPic anew, so the test opens the new screen after
 * every click.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.taldatix.server.AppServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DesignTest extends AppTest {

	/**
	 * Mode 0 is MODE_PRIVATE; the app keeps its choices in this file.
	 */
	private static SharedPreferences userdaten() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userdaten", 0);
	}

	private EditPic editPic(AppServer.Customer c) {
		click(login(c), R.id.button_new_card);
		Card card = open(Card.class);
		pickFromGallery(card, true);
		click(card, R.id.greets_button);
		return open(EditPic.class);
	}

	@Test
	public void cardShowsThePickedPhotoAndUploadsItUnderTheCustomer() {
		AppServer.Customer c = customer(0);
		click(login(c), R.id.button_new_card);
		Card card = open(Card.class);
		// A cancelled pick toasts message15 and keeps the greets button hidden.
		pickFromGallery(card, false);
		assertEquals(card.getString(R.string.message15), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.greets_button).getVisibility());
		pickFromGallery(card, true);
		assertEquals(View.VISIBLE, card.findViewById(R.id.greets_button).getVisibility());
		assertTrue(((ImageView) card.findViewById(R.id.foto_thumbnail)).getDrawable() != null);
		click(card, R.id.greets_button);
		open(EditPic.class);
		// The uploaded photo's name is stored as Bildnummer, and the server records the customer
		// number as its owner.
		String foto = userdaten().getString("Bildnummer", null);
		assertEquals(c.kdnr, server.photoOwners.get(foto));
		assertTrue(server.photos.get(foto).length > 0);
		assertEquals(Greets.Mode.NEW, Greets.currentMode);
	}

	@Test
	public void editPicShowsThePreviewAndSendsEachRow() {
		EditPic editPic = editPic(customer(0));
		String foto = userdaten().getString("Bildnummer", null);
		ImageView preview = (ImageView) editPic.findViewById(R.id.foto_thumbnail);
		// The preview is the uploaded photo, 120 pixels wide as photo() makes it.
		waitFor("the uploaded photo as preview", () -> preview.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 120);

		click(editPic, R.id.temp5);
		editPic = open(EditPic.class);
		click(editPic, R.id.clip2);
		editPic = open(EditPic.class);
		click(editPic, R.id.effekt7);
		editPic = open(EditPic.class);
		click(editPic, R.id.maske3);
		editPic = open(EditPic.class);
		// Read only once, so the later asserts expect the server to update this same map.
		Map<String, String> design = server.designs.get(foto);
		// Choosing a mask sends template and effect as 0, while the preferences keep 5 and 7.
		assertEquals("3", design.get("maske"));
		assertEquals("0", design.get("templ"));
		assertEquals("0", design.get("effekt"));
		assertEquals("5", userdaten().getString("template", null));
		assertEquals("7", userdaten().getString("effekt", null));

		click(editPic, R.id.maske0);
		editPic = open(EditPic.class);
		// Choosing mask 0 sends the kept template 5, clip 2 and effect 7.
		assertEquals("5", design.get("templ"));
		assertEquals("2", design.get("clip"));
		assertEquals("7", design.get("effekt"));
		click(editPic, R.id.text4);
		editPic = open(EditPic.class);
		assertEquals("4", design.get("text"));

		// Removed so that the next step shows that sending the front text puts it back.
		design.remove("system");
		type(editPic, R.id.fronttext, "Sonnige Grüße aus Lissabon, Porto");
		// The field cuts input to 25 characters.
		assertEquals("Sonnige Grüße aus Lissabo", ((TextView) editPic.findViewById(R.id.fronttext)).getText().toString());
		click(editPic, R.id.set_fronttext);
		editPic = open(EditPic.class);
		assertEquals("Sonnige Grüße aus Lissabo", design.get("fronttext"));
		assertEquals("urlaubskarte", design.get("system"));
		assertEquals("0", design.get("text"));
		// The preferences hold ü and ß as numeric character references.
		assertEquals("Sonnige Gr&#252;&#223;e aus Lissabo", userdaten().getString("fronttext", null));

		click(editPic, R.id.reset_button);
		editPic = open(EditPic.class);
		// Reset clears the clip, the front text, the effect and the kept mask.
		assertEquals("0", design.get("clip"));
		assertEquals("", design.get("fronttext"));
		assertEquals("", design.get("effekt"));
		assertEquals("", userdaten().getString("maske", null));
		click(editPic, R.id.greets_button);
		open(Greets.class);
	}

	@Test
	public void greetsCountsWarnsAndStoresFontAndColour() {
		Greets greets = newCardGreets(customer(0));
		TextView counter = (TextView) greets.findViewById(R.id.text_remaining_chars);
		View button = greets.findViewById(R.id.choose_contact_button);
		assertEquals(View.INVISIBLE, button.getVisibility());
		// 470 characters leave 50, so the limit is 520; with 50 left the counter turns yellow, and
		// any text shows the contact button.
		type(greets, R.id.greetsText, "x".repeat(470));
		assertEquals("Verbleibende Zeichen: 50", counter.getText().toString());
		assertEquals(Color.YELLOW, counter.getCurrentTextColor());
		assertEquals(View.VISIBLE, button.getVisibility());
		// One character over the limit turns the counter red and toasts message50.
		type(greets, R.id.greetsText, "x".repeat(521));
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertEquals(greets.getString(R.string.message50), ShadowToast.getTextOfLatestToast());
		type(greets, R.id.greetsText, "Hallo\nihr");
		// With "ihr" on the second line message51 is toasted; with "ihr beiden" nothing is, and
		// the counter is black again.
		assertEquals(greets.getString(R.string.message51), ShadowToast.getTextOfLatestToast());
		// Cleared so the count below sees only new toasts.
		ShadowToast.reset();
		type(greets, R.id.greetsText, "Hallo\nihr beiden");
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(Color.BLACK, counter.getCurrentTextColor());
		type(greets, R.id.greetsText, "");
		assertEquals(View.INVISIBLE, button.getVisibility());

		((Spinner) greets.findViewById(R.id.typefaces)).setSelection(4);
		// The font is stored by the spinner's listener once the looper runs, hence the wait.
		waitFor("the font", () -> "Schreibschrift".equals(userdaten().getString("currentFont", null)));
		click(greets, R.id.color3);
		assertEquals("#990000", userdaten().getString("color", null));
		type(greets, R.id.greetsText, "Grüße");
		click(greets, R.id.choose_contact_button);
		open(Addressbook.class);
		assertTrue(Addressbook.isSelectable);
		// The greeting is stored with numeric character references before the address book opens.
		assertEquals("Gr&#252;&#223;e", userdaten().getString("currentGreetText", null));
	}

	@Test
	public void greetsChangesTheTextOfACartCard() {
		AppServer.Customer c = customer(0);
		AppServer.Card card = cartCard(c.kdnr);
		// The server keeps the text with numeric character references, and Greets shows it
		// decoded.
		card.text = "Liebe Gr&#252;&#223;e";
		click(login(c), R.id.button_warenkorb);
		ShoppingCar cart = open(ShoppingCar.class);
		tapCard(cart, 0);
		click(cart, R.id.button_edit_card);
		Greets greets = open(Greets.class);
		assertEquals("Liebe Grüße", ((TextView) greets.findViewById(R.id.greetsText)).getText().toString());
		assertEquals("Slabserif", ((Spinner) greets.findViewById(R.id.typefaces)).getSelectedItem());
		// For a cart card the contact button reads message48 and saves the card rather than
		// choosing a contact.
		assertEquals(greets.getString(R.string.message48), ((TextView) greets.findViewById(R.id.choose_contact_button)).getText().toString());
		type(greets, R.id.greetsText, "Herzliche Grüße");
		click(greets, R.id.choose_contact_button);
		open(ShoppingCar.class);
		// Only the text changes; the font and colour stay as seeded.
		assertEquals("Herzliche Grüße", card.text);
		assertEquals("Slabserif", card.font);
		assertEquals("#339900", card.color);
		assertNotEquals(Greets.Mode.NEW, Greets.currentMode);
	}
}
