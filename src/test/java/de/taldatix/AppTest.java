/*
 * Base class of the screen tests. Each test seeds customers, cards and photos into the server's
 * maps, then drives activities by clicking views and opening whichever screen the app started
 * next. The screens run on Robolectric's paused main looper while requests answer on other
 * threads, so every check that depends on a server answer goes through waitFor. waitFor idles the
 * looper and polls until its condition holds. open keeps each screen's controller so resume can
 * replay that screen's lifecycle later, and payDebit turns the server's debitPays switch on for a
 * single payment only.
 */
package de.taldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import de.taldatix.server.AppServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the server replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static so that static helpers such as largePhoto can reach it; startServer replaces it
	 * before every test, and the helpers write its maps inside synchronized (server).
	 */
	protected static AppServer server;
	private static int counter = 0;
	/**
	 * Holds the intent found inside nextIntent's lambda, which cannot assign a local variable.
	 */
	private Intent pending;
	/**
	 * Maps each screen built by open to its controller, so resume can drive that screen; screens
	 * from startApp are not in it.
	 */
	private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();

	@Before
	public void startServer() throws Exception {
		server = AppServer.start();
	}

	/**
	 * Increments a static counter under the class lock, so every call in the run returns a new
	 * number; customer numbers, card ids and device ids are built from it and never collide.
	 */
	protected static synchronized int unique() {
		return ++counter;
	}

	/** The app as its launcher starts it */
	protected Start startApp() {
		// The launch intent comes from the package manager, so Start gets the intent the launcher
		// would use; setup runs create, start and resume and makes the screen visible.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.taldatix");
		return Robolectric.buildActivity(Start.class, launch).setup().get();
	}

	/** Lets the request threads finish and runs the main looper until the condition holds */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Allows 15 seconds from now; when they have passed, fail throws and ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first delivers whatever background threads posted since the last turn, before
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				// The 10 ms pause hands time to the request threads between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next screen the app started */
	protected Intent nextIntent() {
		// Cleared so that an earlier call's result is never returned; getNextStartedActivity
		// removes the intent it gives, so each started screen is handed out once, in start order.
		pending = null;
		waitFor("a screen to start", () -> (pending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return pending;
	}

	/** Creates and shows the next screen the app started, which must be of the given type */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = nextIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the intent's extras reach the screen just as on a
		// device.
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen comes back to the front, as after the screen above it closed */
	protected void resume(Activity activity) {
		// Works only for screens created by open; the pause and resume pair runs the screen's
		// onPause and onResume again.
		controllers.get(activity).pause().resume();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected AlertDialog waitForDialog() {
		// ProgressDialog is itself an AlertDialog, so it is excluded; otherwise a loading spinner
		// would be taken for the question the test wants to answer.
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the buttons that Start and NoMemberPayOkay share: new card, login, rate this app */
	protected void pressStartButtons(Activity screen) {
		// Each click is followed by open, which takes that started intent off the queue, so the
		// intent read after the third click is the rate button's own.
		click(screen, R.id.button_start_creator);
		open(NoMemberCreator.class);
		click(screen, R.id.button_start_login);
		open(Login.class);
		click(screen, R.id.button_bewertung);
		// The rate button starts a view intent on the app's store entry rather than a screen of
		// the app.
		Intent rate = nextIntent();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=de.taldatix", rate.getDataString());
	}

	/** Whether a text view of the screen shows the text */
	protected static boolean shows(Activity activity, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively on part of the text, so "PayPal" also
		// finds a longer label that contains it.
		activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The phone's device id, as the phone gives it */
	protected static void deviceId(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Sets the id that the app reads from the TelephonyManager; GuestTest uses it as the
		// guest's owner.
		shadowOf(tm).setDeviceId(id);
	}

	/** An active customer on the server with the given credit in cents */
	protected AppServer.Customer customer(int credit) {
		AppServer.Customer c = new AppServer.Customer();
		// The customer number is 70000 plus the counter, for example 70001 on the run's first
		// call; mail and phone are derived from it, so they stay unique too.
		c.kdnr = String.valueOf(70000 + unique());
		c.password = "geheim";
		c.vorname = "Erika";
		c.name = "Muster";
		c.strasse = "Hauptstr. 1";
		c.plz = "10115";
		c.ort = "Berlin";
		c.land = "Deutschland";
		c.mail = c.kdnr + "@example.org";
		c.telefon = "0170" + c.kdnr;
		c.vermittler = "";
		c.code = "1234";
		c.active = true;
		c.credit = credit;
		synchronized (server) {
			server.customers.put(c.kdnr, c);
		}
		return c;
	}

	/** Start, Login with the customer's number and password: the app's menu */
	protected AppMenu login(AppServer.Customer c) {
		// Walks the whole login from the launcher: Start, then Login with number and password,
		// then the menu the app opens on success.
		Start start = startApp();
		click(start, R.id.button_start_login);
		Login login = open(Login.class);
		type(login, R.id.text_login_user, c.kdnr);
		type(login, R.id.text_login_password, c.password);
		click(login, R.id.loginbutton);
		return open(AppMenu.class);
	}

	/** A small JPEG photo on the phone */
	protected static java.io.File photo() throws java.io.IOException {
		return photo(120, 80);
	}

	protected static java.io.File photo(int width, int height) throws java.io.IOException {
		// Writes a real JPEG filled with one colour through the JDK's AWT imaging, so the app
		// decodes a valid image of the requested size.
		java.io.File file = java.io.File.createTempFile("urlaub", ".jpg");
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		javax.imageio.ImageIO.write(image, "jpg", file);
		return file;
	}

	/** The gallery's answer to the creator's pick: a photo, or a cancelled pick */
	protected void pickFromGallery(NoMemberCreator creator, boolean picked) {
		click(creator, R.id.new_card_from_gallery);
		Intent pick = nextIntent();
		try {
			// A cancelled pick answers RESULT_CANCELED with no data intent; a successful pick
			// carries a file URI of a fresh photo.
			shadowOf(creator).receiveResult(pick, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					picked ? new Intent().setData(android.net.Uri.fromFile(photo())) : null);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Menu, new card, a photo from the gallery, upload, EditPic: the greeting of a new card */
	protected Greets newCardGreets(AppServer.Customer c) {
		// Card's greets button uploads the photo and opens EditPic, whose own greets button then
		// leads on to Greets.
		click(login(c), R.id.button_new_card);
		Card card = open(Card.class);
		pickFromGallery(card, true);
		click(card, R.id.greets_button);
		click(open(EditPic.class), R.id.greets_button);
		return open(Greets.class);
	}

	/** A card in the cart of a customer or a guest's device on the server, with its photo */
	protected AppServer.Card cartCard(String owner) {
		AppServer.Card card = new AppServer.Card();
		// The id is 900000 plus the counter, and the photo name is built from it, so every card
		// has its own photo entry.
		card.id = String.valueOf(900000 + unique());
		card.owner = owner;
		card.photo = "testfoto" + card.id + ".jpg";
		card.text = "Liebe Grüße";
		card.font = "Slabserif";
		card.color = "#339900";
		card.name = "Anna Müller";
		card.street = "Am Markt 2";
		card.plz = "04109";
		card.city = "Leipzig";
		card.country = "Deutschland";
		try {
			// Photo and card go in within one locked block, so the server never holds the card
			// without its photo.
			byte[] bytes = java.nio.file.Files.readAllBytes(photo().toPath());
			synchronized (server) {
				server.photos.put(card.photo, bytes);
				server.cards.put(card.id, card);
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return card;
	}

	/** Taps the card at the position in a cart's or archive's gallery once its thumbnails are in */
	protected void tapCard(Activity screen, int position) {
		android.widget.Gallery gallery = (android.widget.Gallery) screen.findViewById(R.id.Gallery);
		// The adapter must hold more items than the position, and the progress bar must be gone,
		// which means the thumbnails have loaded; tapping earlier would hit an empty gallery.
		waitFor("the thumbnails", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > position
				&& screen.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
		gallery.performItemClick(null, position, position);
		ImageView back = (ImageView) screen.findViewById(R.id.GalleryView);
		// The tap loads the back side in the background; it has arrived once the ImageView has a
		// drawable.
		waitFor("the back side", () -> back.getDrawable() != null);
	}

	/** The card's photo on the server becomes a large one of 1600 x 1200 */
	protected static void largePhoto(AppServer.Card card) throws java.io.IOException {
		// Replaces the photo under the same name, so it must run before the screen loads the card;
		// the size lets tests see that the back side is scaled down to 400 pixels wide.
		byte[] bytes = java.nio.file.Files.readAllBytes(photo(1600, 1200).toPath());
		synchronized (server) {
			server.photos.put(card.photo, bytes);
		}
	}

	/** The width of the back side the screen shows */
	protected static int backWidth(Activity screen) {
		// Works only after tapCard, once the back side is a BitmapDrawable; it gives the bitmap's
		// width, not the view's.
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) screen.findViewById(R.id.GalleryView)).getDrawable()).getBitmap().getWidth();
	}

	/** Sends the debit while the billing stand-in pays (the test's own switch): the receipt */
	protected android.app.Dialog payDebit(Activity debit) {
		// The server answers a debit as paid only while this is true.
		server.debitPays = true;
		try {
			click(debit, R.id.button_lastschrift);
			// The receipt is told apart from other dialogs by its ls_tid view.
			waitFor("the receipt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.ls_tid) != null);
		} finally {
			// Reset in finally, so the switch is off again even when the wait fails.
			server.debitPays = false;
		}
		return ShadowDialog.getLatestDialog();
	}

	/** A content provider of the phone as a test plays it: each test answers what the app asks */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
