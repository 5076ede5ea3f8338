/*
 * Lets the user write a greeting, choose one of eight fonts and one of four colors, and then go on
 * to pick a recipient or save changes. The font and color choices are written to the "userdaten"
 * preferences as they are made. The text is written there, HTML-encoded, when the choose-contact
 * button is tapped. In NEW mode that tap opens the address book for selection. In MODIFY mode it
 * sends an "editcart" request for cardid and, on reply, returns to the shopping car with the
 * activity stack cleared above it. onTextChanged keeps a live count against a 520-character limit
 * and warns about line breaks.
 */
package de.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Greets extends TaldatixActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextWatcher  {

	/**
	 * Action key for the "editcart" request, matched in onDataLoadSuccess.
	 */
	private static String TEXT_CHANGED     = "textChanged";
	
	/**
	 * Loaded from assets once in onCreate and reused whenever the font spinner changes.
	 */
	private Typeface handfont1;
	private Typeface handfont2;
	private Typeface schreibschrift;
	private Typeface slabserif;
	private Typeface british;
	private Typeface parma;
	private Typeface verdana;
	private Typeface times;
	
	private Button choose_contact_button;
	
	private Animation animationEinblenden;
	
	/**
	 * Static, so it carries over between instances. MODIFY relabels the button, prefills the text
	 * and font from preferences, and makes the button send an edit instead of opening the address
	 * book.
	 */
	public static Mode currentMode = Mode.NEW;
	
	public String CustomerId(){
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}
	
	/**
	 * Returns the stored greeting, HTML-encoded, or "0" when none has been saved.
	 */
	public String currentGreetText(){
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("currentGreetText", "0");
	}
	
	public String currentFont(){
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("currentFont", "0");
	}
	
	/**
	 * Id of the cart entry sent with the "editcart" request in MODIFY mode.
	 */
	public static String cardid = "";
	
	private TextView remainingChars_textView;
	private EditText textfield;
	
	/**
	 * The last chosen color, sent as "fontcolor" in MODIFY mode; a color button updates it
	 * together with the "color" preference.
	 */
	public static String fontcolor = "#000000";
	ImageButton color1;
	ImageButton color2;
	ImageButton color3;
	ImageButton color4;
	
	public String color()
	{
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("color", "0");
	}
	
	/**
	 * Guard flags for the length and line-break warnings; each is reset once its condition no
	 * longer holds, so the warning can fire again later.
	 */
	private boolean warning1HasBeenShown = false;
	private boolean warning2HasBeenShown = false;
	
	public enum Mode
	{
		NEW,
		MODIFY
	}
	
	   /**
	    * The first press of the back key is consumed and the screen stays open; leaving goes
	    * through the choose-contact button instead.
	    */
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_BACK)
	                && event.getRepeatCount() == 0) {
	        	return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityRegistry.register(this);
		
		//get all strings for this activity
		String message48 = getString(R.string.message48);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greets);
		
		choose_contact_button = (Button) findViewById(R.id.choose_contact_button);
		choose_contact_button.setOnClickListener(this);
		
		color1 = (ImageButton) findViewById(R.id.color1);
		color2 = (ImageButton) findViewById(R.id.color2);
		color3 = (ImageButton) findViewById(R.id.color3);
		color4 = (ImageButton) findViewById(R.id.color4);
		
		color1.setOnClickListener(this);
		color2.setOnClickListener(this);
		color3.setOnClickListener(this);
		color4.setOnClickListener(this);
		
		// MODIFY mode relabels the button, since it saves the change instead of opening the
		// address book.
		if(currentMode == Mode.MODIFY) {
			
			choose_contact_button.setText(message48);
			
		}
		
		remainingChars_textView = (TextView) findViewById(R.id.text_remaining_chars);
		
		// Schriftarten ermitteln
		handfont1 = Typeface.createFromAsset(getAssets(), "Handschrift1.ttf"); 
		handfont2 = Typeface.createFromAsset(getAssets(), "Handschrift2.ttf");
		schreibschrift = Typeface.createFromAsset(getAssets(), "schreibschrift.ttf");
		slabserif = Typeface.createFromAsset(getAssets(), "slabserif.ttf");
		british = Typeface.createFromAsset(getAssets(), "british.ttf");
		parma = Typeface.createFromAsset(getAssets(), "parma.ttf");
		verdana = Typeface.createFromAsset(getAssets(), "verdana.ttf");
		times = Typeface.createFromAsset(getAssets(), "times.ttf");
		
		textfield = (EditText) findViewById(R.id.greetsText);
		
		textfield.addTextChangedListener(this);
		
		// Spinner fuer Schriftarten ermitteln
		Spinner s = (Spinner) findViewById(R.id.typefaces);
		// Schriftarten fuer Spinner aus Resourcen-Datei holen
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.typefaces, android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// adapter in das Spinner-Widget ueberfuehren
		s.setAdapter(adapter);
		// Einen Auswahl-Listener auf den Spinner setzen
		s.setOnItemSelectedListener(this);
		
		// The font selection here fires onItemSelected, which sets the typeface on the field and
		// writes the same font back to preferences.
		if(currentMode == Mode.MODIFY)
		{
			// Stored after Helper.encodeStringToHTML, so it is decoded for the field.
			textfield.setText(Helper.decodeHTMLEntities(currentGreetText()));
			// An unknown stored name, including the "0" default, maps to position 0.
			int pos = getFontPosition(currentFont());
			
			s.setSelection(pos, true);
		}	
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		
		View v = findViewById(R.id.anim_greets);
		v.startAnimation(animationEinblenden);
		
	}

	/**
	 * Matches the spinner label to a preloaded typeface, applies it to the text field and commits
	 * the font name to preferences, where getFontPosition reads it back. A label matching none of
	 * the eight cases changes nothing.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		EditText et = (EditText) findViewById(R.id.greetsText);
		
		if (parent.getItemAtPosition(pos).toString().equals("Times")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(times);
			//Current Font setzen
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Times"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("Verdana")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(verdana);
			//Current Font setzen
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Verdana"); 
			editor.commit();
		}
		
		// The stored name has no space ("Handschrift1"), unlike the spinner label; getFontPosition
		// and the edit request use the stored form.
		if (parent.getItemAtPosition(pos).toString().equals("Handschrift 1")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(handfont1);
			//Current Font setzen
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Handschrift1"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("Handschrift 2")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(handfont2);
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Handschrift2"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("Schreibschrift")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(schreibschrift);
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Schreibschrift"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("Slabserif")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(slabserif);
			
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Slabserif"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("British")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(british);
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "British"); 
			editor.commit();
		}
		
		if (parent.getItemAtPosition(pos).toString().equals("Parma")) {
			// Schriftart fuer Textfeld setzen
			et.setTypeface(parma);
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("currentFont", "Parma"); 
			editor.commit();
		}
	}
	
	/**
	 * Maps a stored font name, ignoring case, to its spinner index. This only works if
	 * R.array.typefaces lists the fonts in this order: Times, Verdana, Handschrift 1, Handschrift
	 * 2, Schreibschrift, Slabserif, British, Parma. For example, "handschrift2" gives 3. Any other
	 * value gives 0.
	 */
	private int getFontPosition(String font)
	{
		// Initialwert auf Times gesetzt
		int pos = 0;
		
		if(font.equalsIgnoreCase("Times")) {
			pos = 0;
		}
		else if(font.equalsIgnoreCase("Verdana")) {
			pos = 1;
		}
		else if(font.equalsIgnoreCase("Handschrift1")) {
			pos = 2;
		}
		else if(font.equalsIgnoreCase("Handschrift2")) {
			pos = 3;
		}
		else if(font.equalsIgnoreCase("Schreibschrift")) {
			pos = 4;
		}
		else if(font.equalsIgnoreCase("Slabserif")) {
			pos = 5;
		}
		else if(font.equalsIgnoreCase("British")) {
			pos = 6;
		}
		else if(font.equalsIgnoreCase("Parma")) {
			pos = 7;
		}
		
		return pos;
	}

	/**
	 * Nothing to do: the last font chosen stays applied and stored.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Only the "editcart" reply is handled. CLEAR_TOP brings back an existing ShoppingCar instance
	 * and closes the screens above it, this one included. Any other action returns false.
	 */
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		
		if (action.equals(TEXT_CHANGED)) {
			
			Intent t = new Intent(getApplicationContext(), ShoppingCar.class);
		    t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
		    startActivity(t);
		    
			return true;
		}
		
		return false;
	}

	/**
	 * Color buttons are matched by identity and the choose-contact button by id, so one tap can
	 * run at most one color block and then the switch.
	 */
	public void onClick(View v) {
		
		//get all strings for this activity
		String message49 = getString(R.string.message49);	
		
		// Each color block stores the same hex string three ways: in the "color" preference, in
		// the static fontcolor, and as the field's text color through Color.parseColor.
		if (v == color1)
		{
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("color", "#000000"); 
			editor.commit();
			fontcolor = "#000000";
			
			// Schriftfarbe fuer Textfeld setzen
			EditText et = (EditText) findViewById(R.id.greetsText);
			
			et.setTextColor(Color.parseColor("#000000"));
		}
		
		if (v == color2)
		{
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("color", "#0000cc"); 
			editor.commit();
			fontcolor = "#0000cc";
			
			// Schriftfarbe fuer Textfeld setzen
			EditText et = (EditText) findViewById(R.id.greetsText);
			
			et.setTextColor(Color.parseColor("#0000cc"));
		}
		
		if (v == color3)
		{
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("color", "#990000"); 
			editor.commit();
			fontcolor = "#990000";
			
			// Schriftfarbe fuer Textfeld setzen
			EditText et = (EditText) findViewById(R.id.greetsText);
			
			et.setTextColor(Color.parseColor("#990000"));
		}
		
		if (v == color4) 
		{
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("color", "#339900"); 
			editor.commit();
			fontcolor = "#339900";
			
			// Schriftfarbe fuer Textfeld setzen
			EditText et = (EditText) findViewById(R.id.greetsText);
			
			et.setTextColor(Color.parseColor("#339900"));
		}
		
		switch (v.getId()) {
		case R.id.choose_contact_button:
			
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();  
			// The text is saved before either branch, so the MODIFY request and later screens read
			// it back through currentGreetText.
			editor.putString("currentGreetText", Helper.encodeStringToHTML(textfield.getText().toString())); 
			editor.commit();
			
			// For a new greeting the address book is opened in selectable mode so the user can
			// pick a recipient next.
			if(currentMode == Mode.NEW) {
				
				Addressbook.isSelectable = true;
		    
				Intent t = new Intent(getApplicationContext(), Addressbook.class);

				startActivity(t);
			}
			else if(currentMode == Mode.MODIFY) {
				
	        	List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "editcart"));
				params.add(new BasicNameValuePair("id", cardid));
				// The text, font and color are sent exactly as stored: the text HTML-encoded, the
				// font in its stored form such as "Handschrift1", and the color as its hex string.
				params.add(new BasicNameValuePair("text", currentGreetText()));
				params.add(new BasicNameValuePair("font", currentFont()));
				params.add(new BasicNameValuePair("fontcolor", fontcolor));
		        super.startRequest(TEXT_CHANGED, params, this, message49);
			}
	        
	        break;

		default:
			break;
		}
	}

	public void afterTextChanged(Editable s) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Runs on every edit. It shows the choose-contact button only when there is text, counts the
	 * remaining characters out of 520, hides the keyboard and warns when the limit is passed, and
	 * warns once about line breaks until they are all removed.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//get all strings for this activity
		String message50 = getString(R.string.message50);
		String message51 = getString(R.string.message51);
		String message52 = getString(R.string.message52);
		
		// Reads the whole field rather than s, so the count includes the change just made.
		int actualChar = textfield.getText().toString().length();
		
		if (actualChar == 0)
		{
			choose_contact_button.setVisibility(View.INVISIBLE);
		}
		else
		{
			choose_contact_button.setVisibility(View.VISIBLE);
		}
		
		// For example, 470 characters gives diff 50 and yellow, 520 gives 0 and red, and 525 gives
		// -5, which is shown as is.
		int diff = 520 - actualChar;
		
		// Unlike the line-break warning, this check is not gated by its flag, so every further
		// keystroke past 520 shows the warning again and hides the keyboard.
		if (actualChar > 520)
		{
			super.showWarningMsg(message50);
    		
    		warning1HasBeenShown = true;
    		
    		InputMethodManager imm = (InputMethodManager)getSystemService(
        		      Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(textfield.getWindowToken(), 0);
		}
		
		//reset warning flag
		if (actualChar <= 520)
		{
			warning1HasBeenShown = false;
		}
		
		// Shown once when the first line break appears, not again while any line break remains.
		if (s.toString().contains("\n") && warning2HasBeenShown == false)
		{
			super.showWarningMsg(message51);
    		
    		warning2HasBeenShown = true;
		}
		
		//reset warning flag
		if (!s.toString().contains("\n"))
		{
			warning2HasBeenShown = false;
		}
		
		remainingChars_textView.setText(message52 + " " + diff);
		
		if (diff <= 0)
		{
			remainingChars_textView.setTextColor(Color.RED);
		}
		else if (diff <= 50)
		{
			remainingChars_textView.setTextColor(Color.YELLOW);
		}
		else
		{
			remainingChars_textView.setTextColor(Color.BLACK);
		}
	}

	
}
