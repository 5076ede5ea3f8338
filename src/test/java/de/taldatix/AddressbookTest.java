/*
 * Robolectric tests for the address book and the contact editor: listing, filtering, creating,
 * changing and deleting contacts, the field checks, the country list and its fallback, importing a
 * postal address from the phone's contacts, and the choosing mode that turns ticked contacts into
 * cards in the shopping cart. Contacts are put straight into the server's map, and each screen is
 * checked both on its views and on the server's data afterwards.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import de.taldatix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class AddressbookTest extends AppTest {

	/**
	 * Writes the contact directly into the server's map under a unique id and returns that same
	 * object, so a test can still change it; every contact gets the same street and plz.
	 */
	private AppServer.Contact contact(AppServer.Customer owner, String name, String city) {
		AppServer.Contact c = new AppServer.Contact();
		c.id = "c" + unique();
		c.owner = owner.kdnr;
		c.name = name;
		c.street = "Am Markt 2";
		c.plz = "04109";
		c.city = city;
		c.country = "Österreich";
		synchronized (server) {
			server.contacts.put(c.id, c);
		}
		return c;
	}

	private Addressbook addressbook(AppServer.Customer c) {
		click(login(c), R.id.button_adressbuch);
		return open(Addressbook.class);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.contact_list);
	}

	private void waitForList(Addressbook book, int count) {
		// Polls until the adapter exists and holds exactly count rows, since the list is filled
		// only after the server answers.
		waitFor(count + " contacts", () -> list(book).getAdapter() != null && list(book).getAdapter().getCount() == count);
	}

	private EditContact editContext(Addressbook book, int position) {
		// Calls the context-menu handler directly with a menu item whose menu info points at the
		// given position, as a long press on that row would.
		book.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		return open(EditContact.class);
	}

	@Test
	public void addressbookListsFiltersAndOpensAContactForEditing() {
		AppServer.Customer c = customer(0);
		contact(c, "Anna Müller", "Leipzig");
		// Changing the returned object changes the server's copy, giving one contact without a
		// country.
		contact(c, "Bernd Schulz", "Dresden").country = "";
		Addressbook book = addressbook(c);
		waitForList(book, 2);
		// The add-to-cart button stays hidden when the address book is opened from the menu.
		assertEquals(View.GONE, book.findViewById(R.id.add_to_shoppingcar_button).getVisibility());
		View row = list(book).getAdapter().getView(0, null, list(book));
		assertEquals("Anna Müller", text(row, R.id.name_text));
		assertEquals("Am Markt 2", text(row, R.id.adress_strasse));
		// Postcode and city share one line, separated by a space.
		assertEquals("04109 Leipzig", text(row, R.id.adress_ort));
		assertEquals("Österreich", text(row, R.id.adress_land));
		// The lower-case filter still matches "Bernd Schulz" and only that row remains, so
		// position 0 is Bernd afterwards.
		type(book, R.id.contact_filter, "schulz");
		waitForList(book, 1);
		EditContact edit = editContext(book, 0);
		assertEquals("Bernd Schulz", text(edit, R.id.contact_name));
		// An existing contact offers the delete button, while a new contact hides it.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_contact_button).getVisibility());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyAddressbookSaysSo() {
		Addressbook book = addressbook(customer(0));
		waitForToast(book.getString(R.string.message07));
	}

	@Test
	public void newContactIsWrittenAndListed() {
		AppServer.Customer c = customer(0);
		Addressbook book = addressbook(c);
		click(book, R.id.new_contact_button);
		EditContact edit = open(EditContact.class);
		Spinner countries = (Spinner) edit.findViewById(R.id.contact_country);
		// The three entries come from the server's "countries" setting.
		waitFor("the countries", () -> countries.getAdapter() != null && countries.getAdapter().getCount() == 3);
		assertEquals(View.GONE, edit.findViewById(R.id.delete_contact_button).getVisibility());
		type(edit, R.id.contact_name, "Jörg Bäcker");
		type(edit, R.id.contact_street, "Ring 5");
		type(edit, R.id.contact_plz, "01067");
		type(edit, R.id.contact_city, "Dresden");
		// Index 2 is "Schweiz", as the saved contact's country confirms.
		countries.setSelection(2);
		click(edit, R.id.store_contact_button);
		// The editor closes itself after the save and shows message46.
		waitFor("the screen to close", edit::isFinishing);
		assertEquals(edit.getString(R.string.message46), ShadowToast.getTextOfLatestToast());
		AppServer.Contact saved = server.contacts.values().stream().filter(x -> x.owner.equals(c.kdnr)).findFirst().get();
		assertEquals("Jörg Bäcker", saved.name);
		assertEquals("01067", saved.plz);
		assertEquals("Schweiz", saved.country);
		// Resuming the address book reloads the list with the new contact.
		resume(book);
		waitForList(book, 1);
	}

	@Test
	public void countryListFallsBackToGermany() {
		// "null" as setting makes the editor fall back to a single "Deutschland" entry.
		server.settings.setProperty("countries", "null");
		try {
			Addressbook book = addressbook(customer(0));
			click(book, R.id.new_contact_button);
			Spinner countries = (Spinner) open(EditContact.class).findViewById(R.id.contact_country);
			waitFor("the countries", () -> countries.getAdapter() != null);
			assertEquals(1, countries.getAdapter().getCount());
			assertEquals("Deutschland", countries.getSelectedItem());
		} finally {
			// Restored in finally, so later tests see the three countries even when an assertion
			// here fails.
			server.settings.setProperty("countries", "Deutschland|Österreich|Schweiz");
		}
	}

	@Test
	public void saveWithoutCountryListAsksForTheCountry() {
		Addressbook book = addressbook(customer(0));
		ConnectivityManager network = (ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the country list never loads, so saving must ask for a country
		// with country_prompt.
		shadowOf(network).setActiveNetworkInfo(null);
		click(book, R.id.new_contact_button);
		EditContact edit = open(EditContact.class);
		type(edit, R.id.contact_name, "Eva");
		type(edit, R.id.contact_street, "Weg 1");
		type(edit, R.id.contact_plz, "12345");
		type(edit, R.id.contact_city, "Jena");
		click(edit, R.id.store_contact_button);
		assertEquals(edit.getString(R.string.country_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void existingContactIsChangedAndDeleted() {
		AppServer.Customer c = customer(0);
		AppServer.Contact anna = contact(c, "Anna Müller", "Leipzig");
		Addressbook book = addressbook(c);
		waitForList(book, 1);
		EditContact edit = editContext(book, 0);
		type(edit, R.id.contact_city, "Halle");
		click(edit, R.id.store_contact_button);
		// Polls the server's contact object until the save has reached it.
		waitFor("the change", () -> anna.city.equals("Halle"));

		EditContact again = editContext(book, 0);
		click(again, R.id.delete_contact_button);
		// Deleting asks first; the positive button removes the contact and closes the editor.
		AlertDialog ask = waitForDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", again::isFinishing);
		assertEquals(again.getString(R.string.message47), ShadowToast.getTextOfLatestToast());
		assertFalse(server.contacts.containsKey(anna.id));
	}

	@Test
	public void contactChecksRunInFieldOrderAndSendNothing() {
		AppServer.Customer c = customer(0);
		click(addressbook(c), R.id.new_contact_button);
		EditContact edit = open(EditContact.class);
		// Each row names a field, the value typed into it and the message the next save must show;
		// the rows run in order, so each fixes one check and meets the next, e.g. "D-123" as plz
		// gives message37 and "12345" moves on to message38.
		String[][] steps = {{"contact_name", "", "message34"}, {"contact_name", "Eva", "message35"},
				{"contact_street", "Weg 1", "message36"}, {"contact_plz", "D-123", "message37"},
				{"contact_plz", "12345", "message38"}};
		for (String[] step : steps) {
			// Ids and strings are looked up by name through getIdentifier, so the table can hold
			// plain strings.
			int field = edit.getResources().getIdentifier(step[0], "id", "de.taldatix");
			type(edit, field, step[1]);
			click(edit, R.id.store_contact_button);
			int message = edit.getResources().getIdentifier(step[2], "string", "de.taldatix");
			assertEquals(edit.getString(message), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(edit.isFinishing());
		// No save got through, so the editor stays open and the server has no contact for this
		// customer.
		assertTrue(server.contacts.values().stream().noneMatch(x -> x.owner.equals(c.kdnr)));
	}

	/** The phone's contacts provider, as the test plays it */
	public static class PhoneContacts extends PhoneProvider {
		/**
		 * Answers every query with one fixed row; DATA4, DATA9, DATA7 and DATA10 are
		 * StructuredPostal's street, postcode, city and country columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {StructuredPostal.DISPLAY_NAME, StructuredPostal.DATA4,
					StructuredPostal.DATA9, StructuredPostal.DATA7, StructuredPostal.DATA10});
			cursor.addRow(new Object[] {"Paul Berg", "Bergstr. 9", "6020", "Innsbruck", "Österreich"});
			return cursor;
		}
	}

	@Test
	public void importFillsTheFormFromAPickedPostalAddress() {
		// Registered under the contacts authority, so the editor's query of the picked URI reaches
		// this provider.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		click(addressbook(customer(0)), R.id.new_contact_button);
		EditContact edit = open(EditContact.class);
		Spinner countries = (Spinner) edit.findViewById(R.id.contact_country);
		// Waits for the countries so the imported "Österreich" can be selected in the spinner.
		waitFor("the countries", () -> countries.getAdapter() != null);
		click(edit, R.id.button_addressbook_import);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The editor asks the picker for postal addresses only.
		assertEquals(StructuredPostal.CONTENT_TYPE, pick.getType());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick only shows message45.
		assertEquals(edit.getString(R.string.message45), ShadowToast.getTextOfLatestToast());
		// A result with a data URI fills every field from the provider row.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		assertEquals("Paul Berg", text(edit, R.id.contact_name));
		assertEquals("Bergstr. 9", text(edit, R.id.contact_street));
		assertEquals("6020", text(edit, R.id.contact_plz));
		assertEquals("Innsbruck", text(edit, R.id.contact_city));
		assertEquals("Österreich", countries.getSelectedItem());
	}

	@Test
	public void choosingModePutsEachTickedContactInTheCart() {
		AppServer.Customer c = customer(0);
		AppServer.Contact anna = contact(c, "Anna Müller", "Leipzig");
		contact(c, "Bernd Schulz", "Dresden");
		AppServer.Contact clara = contact(c, "Clara Vogt", "Jena");
		// newCardGreets returns the greeting screen of a new card; the text and color chosen here
		// must reach each card.
		Greets greets = newCardGreets(c);
		type(greets, R.id.greetsText, "Viele Grüße");
		click(greets, R.id.color2);
		click(greets, R.id.choose_contact_button);
		Addressbook book = open(Addressbook.class);
		waitForList(book, 3);
		// Opened from the greeting screen, the address book is in choosing mode and shows the
		// add-to-cart button.
		assertEquals(View.VISIBLE, book.findViewById(R.id.add_to_shoppingcar_button).getVisibility());
		click(book, R.id.add_to_shoppingcar_button);
		// Pressing it before ticking any contact only shows message10.
		assertEquals(book.getString(R.string.message10), ShadowToast.getTextOfLatestToast());
		// Ticks the first and third row, Anna and Clara; Bernd stays unticked.
		for (int position : new int[] {0, 2}) {
			list(book).getAdapter().getView(position, null, list(book)).findViewById(R.id.name_selected).performClick();
		}
		click(book, R.id.add_to_shoppingcar_button);
		open(ShoppingCar.class);
		synchronized (server) {
			java.util.List<AppServer.Card> cards = new java.util.ArrayList<>();
			for (AppServer.Card card : server.cards.values()) {
				if (card.owner.equals(c.kdnr)) cards.add(card);
			}
			// One card per ticked contact, each carrying the contact's address, the typed text,
			// "#0000cc" for color2 and a photo the server holds.
			assertEquals(2, cards.size());
			assertEquals(anna.name, cards.get(0).name);
			assertEquals(clara.city, cards.get(1).city);
			assertEquals("Viele Grüße", cards.get(0).text);
			assertEquals("#0000cc", cards.get(0).color);
			assertTrue(server.photos.containsKey(cards.get(0).photo));
		}
	}
}
