/*
 * Lets a non-member write a greeting (up to 520 characters), pick a font and enter the recipient's
 * address, then uploads the card and opens the shopping cart. The "userdaten" preferences carry
 * state between steps: the font spinner saves the chosen font name there, and the save button
 * saves the HTML-encoded text there. The save button then reads the text, font and photo name back
 * from preferences into an "add_newcard" request. The request is tagged TEXT_CHANGED, so its
 * success callback can recognise it and start the cart screen. The static currentMode decides
 * whether onCreate prefills text and font from the previously saved values.
 */
package de.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen for non-members to enter the greeting text, choose a font and enter
 * the recipient's address for a card. It extends TaldatixActivity for some
 * global stuff, is a TextWatcher for the greeting text and implements
 * OnItemSelectedListener for the font selection.
 */

public class NoMemberGreets extends TaldatixActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextWatcher {
	private static final String TAG = null;
	private Spinner countrySpinner;
	private TextView remainingChars_textView;
	private EditText textfield;
	private Button save_card;
	// warning1HasBeenShown : is true if Warning1 has been shown, warning
	// message appears if text is too long
	public enum Mode {
		NEW, MODIFY
	};

	/**
	 * Read only in onCreate. Because it is static, a mode set before this screen starts stays in
	 * effect for every later instance until it is changed.
	 */
	public static Mode currentMode = Mode.NEW; // initial mode is NEW : user
												// creates a new card
	private boolean warning1HasBeenShown = false;
	// warning2HasBeenShown : is true if Warning2 has been shown, warning
	// message appears if text has line breaks
	private boolean warning2HasBeenShown = false;

	/**
	 * Action tag passed to startRequest; onDataLoadSuccess compares against it to recognise the
	 * card upload response.
	 */
	private static String TEXT_CHANGED = "textChanged";

	public static String cardid = "";
	private Typeface handfont1;
	private Typeface handfont2;
	private Typeface schreibschrift;
	private Typeface slabserif;
	private Typeface british;
	private Typeface parma;
	private Typeface verdana;
	private Typeface times;

	private Animation animationEinblenden;

	/**
	 * All three getters fall back to "0" when the key is missing. The greeting text is stored
	 * HTML-encoded by onClick, so readers must decode it, as onCreate does.
	 */
	public String currentGreetText() {
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("currentGreetText", "0");
	}

	public String currentFont() {
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("currentFont", "0");
	}

	public String currentUploadedPhotograph() {
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("currentUploadedPhotograph", "0");
	}

	/**
	 * Filled on each save click with HTML-encoded field contents; land is the selected country
	 * label.
	 */
	String land;
	String name;
	String strasse;
	String plz;
	String city;

	/**
	 * Called when NoMemberGreets is created -> onCreate(Bundle) called first time
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String message48 = getString(R.string.message48);
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.nomembers_greets);

		save_card = (Button) findViewById(R.id.save_card);
		save_card.setOnClickListener(this);

		// The country label chosen here is sent as "land" verbatim after HTML encoding, so the
		// server receives these exact strings.
		countrySpinner = (Spinner) findViewById(R.id.spinner);
		// Spinner Drop down Inhalte
		List<String> list = new ArrayList<String>();
		list.add("Deutschland");
		list.add("Österreich");
		list.add("Schweiz");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		countrySpinner.setAdapter(dataAdapter);

		// Change the button text in case this activity is in modify mode
		if (currentMode == Mode.MODIFY) {
			// In MODIFY mode the same button re-saves an existing card, so only its label changes.
			save_card.setText(message48);
		}
		remainingChars_textView = (TextView) findViewById(R.id.text_remaining_chars);

		// Load the typefaces from the assets
		handfont1 = Typeface.createFromAsset(getAssets(), "Handschrift1.ttf");
		handfont2 = Typeface.createFromAsset(getAssets(), "Handschrift2.ttf");
		schreibschrift = Typeface.createFromAsset(getAssets(),
				"schreibschrift.ttf");
		slabserif = Typeface.createFromAsset(getAssets(), "slabserif.ttf");
		british = Typeface.createFromAsset(getAssets(), "british.ttf");
		parma = Typeface.createFromAsset(getAssets(), "parma.ttf");
		verdana = Typeface.createFromAsset(getAssets(), "verdana.ttf");
		times = Typeface.createFromAsset(getAssets(), "times.ttf");

		// Add this activity as listener for text changes
		textfield = (EditText) findViewById(R.id.greetsText);
		// From here on every edit runs onTextChanged, including the programmatic setText in MODIFY
		// mode below, which sets the counter and button visibility for the prefilled text.
		textfield.addTextChangedListener(this);

		// Spinner for Typeface selection
		Spinner s = (Spinner) findViewById(R.id.typefaces);
		// The order of R.array.typefaces must match the indices returned by getFontPosition, or a
		// modified card reopens with the wrong font.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.typefaces, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(this);

		// Set text and font if in modify mode
		if (currentMode == Mode.MODIFY) {
			// Decoded because onClick stored the text with encodeStringToHTML.
			textfield.setText(Helper.decodeHTMLEntities(currentGreetText()));
			int pos = getFontPosition(currentFont());
			// Selecting programmatically also fires onItemSelected, which applies the typeface and
			// writes currentFont again.
			s.setSelection(pos, true);
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		animationEinblenden = AnimationUtils.loadAnimation(this,
				R.anim.einblenden);
		View v = findViewById(R.id.anim_nomember_greets);
		v.startAnimation(animationEinblenden);

	}

	/**
	 * Maps a stored font name back to its spinner index by case-insensitive comparison. Names are
	 * the space-free forms written by onItemSelected, e.g. "Slabserif" gives 5. Any unknown name,
	 * including the "0" default, falls back to 0, the same as "Times".
	 */
	private int getFontPosition(String font) {
		int position = 0;
		if (font.equalsIgnoreCase("Times"))
			position = 0;
		else if (font.equalsIgnoreCase("Verdana"))
			position = 1;
		else if (font.equalsIgnoreCase("Handschrift1"))
			position = 2;
		else if (font.equalsIgnoreCase("Handschrift2"))
			position = 3;
		else if (font.equalsIgnoreCase("Schreibschrift"))
			position = 4;
		else if (font.equalsIgnoreCase("Slabserif"))
			position = 5;
		else if (font.equalsIgnoreCase("British"))
			position = 6;
		else if (font.equalsIgnoreCase("Parma"))
			position = 7;
		return position;
	}

	/**
	 * Sets a typeface depending on what was selected in the initial Spinner
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Looks up the same view as the textfield field; this local copy shadows it.
		EditText textfield = (EditText) findViewById(R.id.greetsText);
		// Labels are matched exactly as shown in the spinner ("Handschrift 1" with a space), but
		// the stored name drops the space so it matches getFontPosition. A label matching no
		// branch leaves both the typeface and the preference unchanged. Each branch commits
		// synchronously, so the font is saved before the save button can read it.
		if (parent.getItemAtPosition(pos).toString().equals("Times")) {
			textfield.setTypeface(times);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Times");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Verdana")) {
			textfield.setTypeface(verdana);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Verdana");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Handschrift 1")) {
			textfield.setTypeface(handfont1);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Handschrift1");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Handschrift 2")) {
			textfield.setTypeface(handfont2);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Handschrift2");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Schreibschrift")) {
			textfield.setTypeface(schreibschrift);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Schreibschrift");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Slabserif")) {
			textfield.setTypeface(slabserif);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Slabserif");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("British")) {
			textfield.setTypeface(british);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "British");
			editor.commit();
		}
		if (parent.getItemAtPosition(pos).toString().equals("Parma")) {
			textfield.setTypeface(parma);
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("currentFont", "Parma");
			editor.commit();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Opens the shopping cart once the new card has been sent to the server.
	 */
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {

		// Only the card upload response navigates. CLEAR_TOP finishes the activities above an
		// existing cart instance instead of stacking a second one. The method returns true for
		// every action.
		if (action.equals(TEXT_CHANGED)) {
			Intent t = new Intent(getApplicationContext(), NoMemberShoppingCar.class);
			t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(t);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		String message49 = getString(R.string.message49);
		String nomember_error = getString(R.string.nomember_error);
		// Get unique ID vor this card same as KDNR
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read on every click and sent as "kdnr", so the device ID acts as the customer number for
		// non-members.
		String deviceId = tm.getDeviceId();
		// Switch on View id
		switch (v.getId()) {
		case R.id.save_card:
			// Remember last entered text
			SharedPreferences pref = this.getSharedPreferences("userdaten",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Must be committed before the parameters are built, because the "text" parameter is
			// read back through currentGreetText() rather than taken from the field.
			editor.putString(
					"currentGreetText",
					Helper.encodeStringToHTML(textfield.getText().toString()));
			editor.commit();

			name = Helper.encodeStringToHTML(((EditText) findViewById(R.id.contact_name)).getText().toString());
			strasse = Helper.encodeStringToHTML(((EditText) findViewById(R.id.contact_street)).getText().toString());
			plz= Helper.encodeStringToHTML(((EditText) findViewById(R.id.contact_plz)).getText().toString());
	        city = Helper.encodeStringToHTML(((EditText) findViewById(R.id.contact_city)).getText().toString());
	        land = Helper.encodeStringToHTML((String.valueOf(countrySpinner.getSelectedItem())));

	        Log.d(TAG, "Land: " + land);
	        
			// Only the four address fields are required. The greeting text is not checked here,
			// but the button is hidden while the text is empty, and a country is always selected.
			if (!"".equals(name) && !"".equals(strasse) && !"".equals(plz) && !"".equals(city)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
	
				params.add(new BasicNameValuePair("action", "add_newcard"));
				params.add(new BasicNameValuePair("fotoname", currentUploadedPhotograph()));
				params.add(new BasicNameValuePair("kdnr", deviceId));
				params.add(new BasicNameValuePair("text", currentGreetText()));
				params.add(new BasicNameValuePair("font", currentFont()));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("strasse", strasse));
				params.add(new BasicNameValuePair("plz", plz));
				params.add(new BasicNameValuePair("city", city));
				params.add(new BasicNameValuePair("land", land));
				// The response arrives in onDataLoadSuccess with action TEXT_CHANGED.
				super.startRequest(TEXT_CHANGED, params, this, message49);
				break;
			}else{
				super.showWarningMsg(nomember_error);
				warning1HasBeenShown = true;
				break;
			}

		}

	}

	/**
	 * Functions below are needed to match TextWatcher interface
	 * */
	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String message50 = getString(R.string.message50);
		String message51 = getString(R.string.message51);
		String message52 = getString(R.string.message52);

		// Counts the full field content, which equals s here, so pasted or deleted blocks are
		// measured correctly.
		int actualChar = textfield.getText().toString().length();

		// Hiding the save button while the text is empty prevents saving a card without a
		// greeting.
		if (actualChar == 0) {
			save_card.setVisibility(Button.INVISIBLE);
		} else {
			save_card.setVisibility(Button.VISIBLE);
		}

		// Remaining characters. For example, 480 characters give 40 (yellow), 519 give 1 (red),
		// and 530 give -10, which also triggers the error below.
		int diff = 520 - actualChar;
		// The error is shown and the keyboard hidden on every change while the text is over 520
		// characters; the flag is set here but not consulted before showing.
		if (actualChar > 520) {
			super.showErrorMsg(message50);
			warning1HasBeenShown = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textfield.getWindowToken(), 0);
		}

		if (actualChar <= 520)
			warning1HasBeenShown = false;

		// The newline warning appears once per occurrence: the flag suppresses repeats until every
		// line break has been removed, which re-arms it.
		if (s.toString().contains("\n") && !warning2HasBeenShown) {
			super.showWarningMsg(message51);
			warning2HasBeenShown = true;
		}

		if (!s.toString().contains("\n")) {
			warning2HasBeenShown = false;
		}
		remainingChars_textView.setText(message52 + " " + diff);

		// Red at 1 or fewer remaining characters, yellow from 2 to 50, black above 50.
		if (diff <= 1) {
			remainingChars_textView.setTextColor(Color.RED);
		} else if (diff <= 50) {
			remainingChars_textView.setTextColor(Color.YELLOW);
		} else {
			remainingChars_textView.setTextColor(Color.BLACK);
		}

	}

}
