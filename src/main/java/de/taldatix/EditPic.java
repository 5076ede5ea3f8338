/*
 * Runs a picture-editing screen that loads the picture named by the stored Bildnummer into a
 * thumbnail and offers eleven numbered choices (0 to 10) in each of five groups (maske, temp,
 * clip, text and effekt), plus a free front text, a reset and a button that opens Greets. All
 * selections live in the private SharedPreferences file "userdaten", which is the state shared
 * between onClick, the string accessors and the next instance of this activity. A click that
 * changes a selection commits the new value to that file first, then builds a parameter list and
 * hands it to the inherited startRequest with TEMPLATE as the action. When the inherited success
 * handling accepts the answer for that action, onDataLoadSuccess starts a fresh EditPic and
 * finishes this one. The new onCreate then loads the picture again with a new random query id.
 */
package de.taldatix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;
import de.taldatix.services.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One listener instance serves all 58 clickable views (55 image buttons plus greets_button,
 * reset_button and set_fronttext), so onClick must tell them apart by reference alone.
 */
public class EditPic extends TaldatixActivity implements View.OnClickListener{
	
	 /**
	  * Loaded from R.anim.einblenden at the end of onCreate and started once on the anim_editpic
	  * view. Nothing restarts it after that.
	  */
	 private Animation animationEinblenden;
	 
	 /**
	  * Capped at 25 characters by the filter set in onCreate. Its text is read only when
	  * set_fronttext is clicked, so typing alone changes neither the stored state nor the server
	  * request.
	  */
	 EditText fronttext;
	 
	 /**
	  * Index n of each button becomes the string "n" that is stored under "maske" and sent as the
	  * "maske" parameter. maske0 behaves differently from maske1 to maske10, as explained at each
	  * branch.
	  */
	 ImageButton maske0, maske1, maske2, maske3, maske4, maske5, maske6, maske7, maske8, maske9, maske10;
	 
	 /**
	  * A click on one of these stores its index under the preference key "template", but sends it
	  * under the parameter name "templ". Renaming either key means changing both the writers and
	  * template().
	  */
	 ImageButton temp0, temp1, temp2, temp3, temp4, temp5, temp6, temp7, temp8, temp9, temp10;
	 
	 /**
	  * Selecting one of these rewrites only "clip" and resends the stored template, text,
	  * fronttext and effekt values alongside it.
	  */
	 ImageButton clip0, clip1, clip2, clip3, clip4, clip5, clip6, clip7, clip8, clip9, clip10;
	 
	 /**
	  * Selecting one of these also clears the stored front text, so preset text and custom front
	  * text replace each other.
	  */
	 ImageButton text0, text1, text2, text3, text4, text5, text6, text7, text8, text9, text10;
	 
	 /**
	  * Only "effekt" changes on a click; the other stored values are reread and resent unchanged.
	  */
	 ImageButton effekt0, effekt1, effekt2, effekt3, effekt4, effekt5, effekt6, effekt7, effekt8, effekt9, effekt10;
	 
	 /**
	  * Opens Greets without touching preferences or sending a request.
	  */
	 Button greets_button;
	 /**
	  * Writes defaults for every group and then sends them, as traced at its branch in onClick.
	  */
	 Button reset_button;
	 /**
	  * Commits the EditText content as front text and sets the text choice to "0".
	  */
	 Button set_fronttext;

	 
	 static Bitmap bitmap;
	 
	 /**
	  * The same static value is passed as the action to every startRequest call and compared in
	  * onDataLoadSuccess. Because both places use this one field, a request sent here is always
	  * recognised when its answer comes back.
	  */
	 static String TEMPLATE = "";
	 
	 /**
	  * Each accessor opens "userdaten" again and reads one key, so it always returns the latest
	  * committed value rather than a cached copy. This one falls back to "0" when the key was
	  * never written.
	  */
	 public String CustomerId() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("CustomerId", "0");
	 }
	 /**
	  * Unlike most accessors, the default here is "". With no stored Bildnummer, onCreate builds a
	  * picture URL with nothing between the directory path and "?id=", and onClick sends an empty
	  * "card" parameter.
	  */
	 public String Bildnummer() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("Bildnummer", "");	 
	 }
	 /**
	  * The default is "0" when the key is absent.
	  */
	 public String currentGreetText() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("currentGreetText", "0");	 
	 }
	 /**
	  * The default is "0" when the key is absent.
	  */
	 public String currentFont() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("currentFont", "0");	 
	 }
	 /**
	  * Reads the key "template", which temp0 to temp10 and reset write. The value is sent under
	  * the parameter name "templ".
	  */
	 public String template() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("template", "0");	 
	 }
	 /**
	  * Returns "0" until a clip button or reset has written the key.
	  */
	 public String clip() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("clip", "0");	 
	 }
	 /**
	  * The default is "", matching what reset stores. maske0 writes "0" and maske1 to maske10
	  * write "1" to "10", so "" here means either never chosen or reset.
	  */
	 public String maske() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("maske", "");	 
	 }
	 /**
	  * Returns "0" until a text button, reset or set_fronttext writes the key. All three writers
	  * store plain digit strings.
	  */
	 public String text() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("text", "0");	 
	 }
	 /**
	  * Reads "imagetext" and defaults to "0". No branch in onClick writes this key.
	  */
	 public String imagetext() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("imagetext", "0");	 
	 }
	 /**
	  * Returns whatever was last committed under "fronttext": the encoded EditText content after
	  * set_fronttext, "" after any text button or reset, and the default "0" only if the key was
	  * never written.
	  */
	 public String fronttext() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("fronttext", "0");	 
	 }
	 /**
	  * The "0" default applies only to a missing key. After reset stores "", this returns ""
	  * rather than "0". For example, reset followed by a temp3 click sends effekt="" together with
	  * templ="3".
	  */
	 public String effekt() {
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			return pref.getString("effekt", "0");	 
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with ActivityRegistry before any view work, so registration
		// happens even if a later step throws.
		ActivityRegistry.register(this);
		
		// Reads the picture id once per creation. Each selection recreates the activity, so a
		// changed Bildnummer is picked up on the next onCreate.
		String aktpic = Bildnummer();
		
		// The layout has to be set before any findViewById call below, or every lookup would
		// return null.
		setContentView(R.layout.editpic);
		
			// min is the lower bound added to the random draw below.
			int min = 1;
			Random rand = new Random();
			// nextInt(10000) returns 0 to 9999, and adding min shifts the range to 1 to 10000. For
			// example, a draw of 0 gives 1 and a draw of 9999 gives 10000. With 10000 possible
			// values, two loads can still produce the same id.
			int i = rand.nextInt(10000) + min;
			// This drawable resource is passed to DisplayImage together with the URL and the
			// target view.
			int loader = R.drawable.loader;
			// The target view for the picture. It must exist in the editpic layout, or
			// DisplayImage receives null.
			ImageView image = (ImageView) findViewById(R.id.foto_thumbnail);
			// The path ends with the Bildnummer, then "?id=" and the random number. For Bildnummer
			// "p7.jpg" and i = 42, the URL ends in "p7.jpg?id=42". Each recreation after a
			// selection therefore requests a different URL string for the same picture.
			String image_url = "http://www.cards.example/Members/kundenbilder/"+aktpic+"?id="+i;
			// A new loader is built on each onCreate, with the application context instead of this
			// activity.
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			// The load is started here, before the buttons are wired, so the picture request
			// begins as early as possible in onCreate.
			imgLoader.DisplayImage(image_url, loader, image);
		
			fronttext = (EditText)findViewById(R.id.fronttext);
			// setFilters replaces the whole filter array, so any filters declared in the layout
			// for this field are dropped and only the length limit remains.
			InputFilter[] filterArray = new InputFilter[1];
			// Input beyond 25 characters is rejected while typing. For example, pasting 30
			// characters keeps only the first 25. This is the only bound on the front text before
			// it is encoded and stored.
			filterArray[0] = new InputFilter.LengthFilter(25);
			fronttext.setFilters(filterArray);

			// Every id below must exist in the editpic layout. A missing one leaves the field
			// null, and the matching setOnClickListener call further down throws a
			// NullPointerException during onCreate.
			maske0 = (ImageButton)findViewById(R.id.maske0);
			maske1 = (ImageButton)findViewById(R.id.maske1);
			maske2 = (ImageButton)findViewById(R.id.maske2);
			maske3 = (ImageButton)findViewById(R.id.maske3);
			maske4 = (ImageButton)findViewById(R.id.maske4);
			
			maske5 = (ImageButton)findViewById(R.id.maske5);
			maske6 = (ImageButton)findViewById(R.id.maske6);
			maske7 = (ImageButton)findViewById(R.id.maske7);
			maske8 = (ImageButton)findViewById(R.id.maske8);
			maske9 = (ImageButton)findViewById(R.id.maske9);
			maske10 = (ImageButton)findViewById(R.id.maske10);
			
			// The temp buttons are looked up the same way, from R.id.temp0 to R.id.temp10.
			temp0 = (ImageButton)findViewById(R.id.temp0);
			temp1 = (ImageButton)findViewById(R.id.temp1);
			temp2 = (ImageButton)findViewById(R.id.temp2);
			temp3 = (ImageButton)findViewById(R.id.temp3);
			temp4 = (ImageButton)findViewById(R.id.temp4);
			
			temp5 = (ImageButton)findViewById(R.id.temp5);
			temp6 = (ImageButton)findViewById(R.id.temp6);
			temp7 = (ImageButton)findViewById(R.id.temp7);
			temp8 = (ImageButton)findViewById(R.id.temp8);
			temp9 = (ImageButton)findViewById(R.id.temp9);
			temp10 = (ImageButton)findViewById(R.id.temp10);
			
			// The clip buttons come from R.id.clip0 to R.id.clip10.
			clip0 = (ImageButton)findViewById(R.id.clip0);
			clip1 = (ImageButton)findViewById(R.id.clip1);
			clip2 = (ImageButton)findViewById(R.id.clip2);
			clip3 = (ImageButton)findViewById(R.id.clip3);
			clip4 = (ImageButton)findViewById(R.id.clip4);
			
			clip5 = (ImageButton)findViewById(R.id.clip5);
			clip6 = (ImageButton)findViewById(R.id.clip6);
			clip7 = (ImageButton)findViewById(R.id.clip7);
			clip8 = (ImageButton)findViewById(R.id.clip8);
			clip9 = (ImageButton)findViewById(R.id.clip9);
			clip10 = (ImageButton)findViewById(R.id.clip10);
			
			// The text buttons come from R.id.text0 to R.id.text10.
			text0 = (ImageButton)findViewById(R.id.text0);
			text1 = (ImageButton)findViewById(R.id.text1);
			text2 = (ImageButton)findViewById(R.id.text2);
			text3 = (ImageButton)findViewById(R.id.text3);
			text4 = (ImageButton)findViewById(R.id.text4);
			
			text5 = (ImageButton)findViewById(R.id.text5);
			text6 = (ImageButton)findViewById(R.id.text6);
			text7 = (ImageButton)findViewById(R.id.text7);
			text8 = (ImageButton)findViewById(R.id.text8);
			text9 = (ImageButton)findViewById(R.id.text9);
			text10 = (ImageButton)findViewById(R.id.text10);
			
			// The effekt buttons come from R.id.effekt0 to R.id.effekt10.
			effekt0 = (ImageButton)findViewById(R.id.effekt0);
			effekt1 = (ImageButton)findViewById(R.id.effekt1);
			effekt2 = (ImageButton)findViewById(R.id.effekt2);
			effekt3 = (ImageButton)findViewById(R.id.effekt3);
			effekt4 = (ImageButton)findViewById(R.id.effekt4);
			
			effekt5 = (ImageButton)findViewById(R.id.effekt5);
			effekt6 = (ImageButton)findViewById(R.id.effekt6);
			effekt7 = (ImageButton)findViewById(R.id.effekt7);
			effekt8 = (ImageButton)findViewById(R.id.effekt8);
			effekt9 = (ImageButton)findViewById(R.id.effekt9);
			effekt10 = (ImageButton)findViewById(R.id.effekt10);
	
			// These two plain buttons are wired below. set_fronttext is looked up separately after
			// them.
			greets_button = (Button)findViewById(R.id.greets_button);
			reset_button = (Button)findViewById(R.id.reset_button);
			
			// Every view gets this activity as its listener. onClick compares the clicked view
			// against these fields by reference, so a button looked up here but never registered
			// would never reach its branch.
			maske0.setOnClickListener(this);
			maske1.setOnClickListener(this);
			maske2.setOnClickListener(this);
			maske3.setOnClickListener(this);
			maske4.setOnClickListener(this);
			
			maske5.setOnClickListener(this);
			maske6.setOnClickListener(this);
			maske7.setOnClickListener(this);
			maske8.setOnClickListener(this);
			maske9.setOnClickListener(this);
			maske10.setOnClickListener(this);
			
			// The temp group is registered in the same way.
			temp0.setOnClickListener(this);
			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp3.setOnClickListener(this);
			temp4.setOnClickListener(this);
			
			temp5.setOnClickListener(this);
			temp6.setOnClickListener(this);
			temp7.setOnClickListener(this);
			temp8.setOnClickListener(this);
			temp9.setOnClickListener(this);
			temp10.setOnClickListener(this);
			
			// The clip group is registered in the same way.
			clip0.setOnClickListener(this);
			clip1.setOnClickListener(this);
			clip2.setOnClickListener(this);
			clip3.setOnClickListener(this);
			clip4.setOnClickListener(this);
			
			clip5.setOnClickListener(this);
			clip6.setOnClickListener(this);
			clip7.setOnClickListener(this);
			clip8.setOnClickListener(this);
			clip9.setOnClickListener(this);
			clip10.setOnClickListener(this);
			
			// The text group is registered in the same way.
			text0.setOnClickListener(this);
			text1.setOnClickListener(this);
			text2.setOnClickListener(this);
			text3.setOnClickListener(this);
			text4.setOnClickListener(this);
			
			text5.setOnClickListener(this);
			text6.setOnClickListener(this);
			text7.setOnClickListener(this);
			text8.setOnClickListener(this);
			text9.setOnClickListener(this);
			text10.setOnClickListener(this);
			
			// The effekt group is registered in the same way.
			effekt0.setOnClickListener(this);
			effekt1.setOnClickListener(this);
			effekt2.setOnClickListener(this);
			effekt3.setOnClickListener(this);
			effekt4.setOnClickListener(this);
			
			effekt5.setOnClickListener(this);
			effekt6.setOnClickListener(this);
			effekt7.setOnClickListener(this);
			effekt8.setOnClickListener(this);
			effekt9.setOnClickListener(this);
			effekt10.setOnClickListener(this);
			
			// Both plain buttons share the same onClick as the image buttons.
			greets_button.setOnClickListener(this);
			reset_button.setOnClickListener(this);
			
			// It is looked up later than the other buttons, which does no harm because all wiring
			// finishes before onCreate returns and before any click can arrive.
			set_fronttext = (Button) findViewById(R.id.set_fronttext);
			set_fronttext.setOnClickListener(this);
			
		    // Sets the title bar to the custom_titlebar layout for this window.
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		    // The animation is loaded once per creation. Since every selection recreates the
		    // activity, it plays again after each server round trip.
		    animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);

		    // The animation runs on the anim_editpic container rather than on single buttons.
		    View v = findViewById(R.id.anim_editpic);
		    v.startAnimation(animationEinblenden);
	}	
	@Override
	@SuppressLint("CommitPrefEdits")
	public void onClick(View v) {
		// The loading message is resolved once per click and passed as the last startRequest
		// argument in every request branch.
		String message_lade = getString(R.string.messagelade);
		// The card id is read once per click and sent as "card" in every request below. It uses
		// the same stored value that onCreate used for the picture URL.
		String aktcard = Bildnummer();	
		// maske0 is the only maske branch that forwards the stored effekt, clip, text, fronttext
		// and template values. maske1 to maske10 send "0" for each of them instead.
		if (v == maske0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "0"));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	// The stored "template" value is sent under the parameter name "templ", like in every
       	 	// other branch.
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "0");
       	 	// The commit runs before startRequest, so the stored "maske" is already "0" when the
       	 	// answer triggers a new EditPic.
       	 	editor.commit();
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// This branch and the nine that follow send "0" for effekt, clip, text, fronttext and
		// templ, but write only "maske" to preferences. The stored values for those other keys
		// stay as they were, so a later temp, clip, text or effekt click sends them again.
		if (v == maske1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "1"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	// The front text is sent as "0" here, whereas the text and reset branches send "" for
       	 	// it.
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	// Only "maske" is rewritten. For example, after a clip3 click followed by maske1,
       	 	// "clip" still holds "3" in preferences even though this request sent clip "0".
       	 	editor.putString("maske", "1");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);		
		}
		// Same shape as maske1, with index 2 written to both the parameter and the preference.
		if (v == maske2) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "2"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "2");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 3, with the same zeroed companion parameters.
		if (v == maske3) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "3"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "3");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 4.
		if (v == maske4) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "4"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "4");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 5.
		if (v == maske5) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "5"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "5");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 6.
		if (v == maske6) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "6"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "6");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 7.
		if (v == maske7) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "7"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "7");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 8.
		if (v == maske8) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "8"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "8");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 9.
		if (v == maske9) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "9"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "9");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// The last maske choice stores and sends the two-character string "10"; the accessors
		// treat these values purely as strings.
		if (v == maske10) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("maske", "10"));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("maske", "10");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// The effekt branches send no "maske" parameter at all, so a maske choice stored earlier
		// is not repeated in these requests.
		if (v == effekt0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "0"));
       	 	// Each accessor call below reopens preferences. All of them read the state left by the
       	 	// previous click, because this branch commits its own change only after building the
       	 	// list.
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	// Stores the new effekt before the request, so the recreated activity and later clicks
       	 	// see "0" instead of an earlier value or the "" written by reset.
       	 	editor.putString("effekt", "0");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 1 is stored and sent as "1". The clip, text, fronttext and templ values come
		// unchanged from preferences.
		if (v == effekt1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "1"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "1");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 2.
		if (v == effekt2) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "2"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "2");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 3.
		if (v == effekt3) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "3"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "3");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 4.
		if (v == effekt4) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "4"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "4");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// Index 5.
		if (v == effekt5) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "5"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "5");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 6.
		if (v == effekt6) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "6"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "6");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 7.
		if (v == effekt7) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "7"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "7");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 8.
		if (v == effekt8) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "8"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "8");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 9.
		if (v == effekt9) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "9"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "9");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 10. Like the other effekt branches, it leaves every other key in preferences
		// unchanged.
		if (v == effekt10) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("effekt", "10"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("effekt", "10");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// The temp branches choose the "templ" value and forward clip, text, fronttext and effekt
		// from preferences. As with effekt, no "maske" parameter is sent.
		if (v == temp0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	// Written under "template", the key template() reads, not under the parameter name
       	 	// "templ".
       	 	editor.putString("template", "0");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// For temp1, templ is "1" in the request and "template" becomes "1" in preferences.
		if (v == temp1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "1"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "1");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 2.
		if (v == temp2) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "2"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "2");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 3.
		if (v == temp3) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "3"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "3");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 4.
		if (v == temp4) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "4"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "4");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// Index 5.
		if (v == temp5) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "5"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "5");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 6.
		if (v == temp6) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "6"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "6");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 7.
		if (v == temp7) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "7"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "7");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 8.
		if (v == temp8) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "8"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "8");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 9.
		if (v == temp9) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "9"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "9");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 10.
		if (v == temp10) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("templ", "10"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("template", "10");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// The clip branches send the chosen "clip" and forward templ, text, fronttext and effekt
		// from preferences. No "maske" parameter is sent.
		if (v == clip0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
	
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	// Stored before startRequest, so the recreated screen and later requests carry this
       	 	// clip.
       	 	editor.putString("clip", "0");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// For clip1, "1" is sent and stored. For example, if "template" was "4", the request
		// carries templ "4" and clip "1".
		if (v == clip1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "1"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "1");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 2.
		if (v == clip2) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "2"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "2");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 3.
		if (v == clip3) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "3"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "3");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 4.
		if (v == clip4) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "4"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "4");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// Index 5.
		if (v == clip5) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "5"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "5");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 6.
		if (v == clip6) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "6"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "6");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 7.
		if (v == clip7) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "7"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "7");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 8.
		if (v == clip8) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "8"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "8");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 9.
		if (v == clip9) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "9"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "9");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 10.
		if (v == clip10) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "10"));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("text", text()));
       	 	params.add(new BasicNameValuePair("fronttext", fronttext()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("clip", "10");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// The text branches send the chosen "text" and force "fronttext" to "" in both the request
		// and preferences, so any custom front text set earlier is dropped. set_fronttext does the
		// reverse by forcing "text" to "0".
		if (v == text0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	// An empty string is sent here instead of the stored front text, because the stored
       	 	// value is about to be cleared as well.
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "0");
       	 	// Both keys go into one editor and one commit, so "text" and "fronttext" change
       	 	// together.
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// For text1, text "1" and fronttext "" are sent. Afterwards fronttext() returns "" rather
		// than its "0" default, because the key now exists.
		if (v == text1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "1"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "1");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 2.
		if (v == text2) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "2"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "2");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 3.
		if (v == text3) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "3"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "3");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 4.
		if (v == text4) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "4"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "4");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// Index 5.
		if (v == text5) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "5"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "5");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 6.
		if (v == text6) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "6"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "6");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 7.
		if (v == text7) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "7"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "7");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 8.
		if (v == text8) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "8"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "8");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 9.
		if (v == text9) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "9"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "9");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		// Index 10. It also clears the front text, like every text branch.
		if (v == text10) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("text", "10"));
       	 	params.add(new BasicNameValuePair("clip", clip()));
       	 	params.add(new BasicNameValuePair("templ", template()));
       	 	params.add(new BasicNameValuePair("effekt", effekt()));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
       	 	editor.putString("text", "10");
       	 	editor.putString("fronttext", "");
       	 	editor.commit();		
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// Sends clip "0", templ "0", text "0", fronttext "" and effekt "", and stores the same
		// values plus "maske" as "". No "maske" parameter is sent, so the server request carries
		// no maske value at all.
		if (v == reset_button) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "template"));
            params.add(new BasicNameValuePair("system", "urlaubskarte"));
            params.add(new BasicNameValuePair("card", aktcard));
       	 	params.add(new BasicNameValuePair("clip", "0"));
       	 	params.add(new BasicNameValuePair("templ", "0"));
       	 	params.add(new BasicNameValuePair("text", "0"));
       	 	params.add(new BasicNameValuePair("fronttext", ""));
       	 	// effekt is reset to "" rather than the "0" that effekt() returns for a missing key.
       	 	// Later effekt-forwarding requests therefore send "" until an effekt button is
       	 	// pressed.
       	 	params.add(new BasicNameValuePair("effekt", ""));
       	 
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("clip", "0");
       	 	editor.putString("template", "0");
       	 	editor.putString("text", "0");
       	 	editor.putString("fronttext", "");
       	 	editor.putString("effekt", "");
       	 	// Writing "" here matches the default of maske(), so after a reset the stored value
       	 	// looks the same as one that was never set.
       	 	editor.putString("maske", "");
			// All six keys change in a single commit, so the recreated activity never sees a
			// partly reset state.
			editor.commit();
			
            super.startRequest(TEMPLATE, params, this, message_lade);
		}
		
		// No request is sent and this activity is not finished, so returning from Greets comes
		// back to this screen with its state unchanged.
		if (v == greets_button) {
			
            // Built with the application context, and with no extras. Greets gets no selection
            // values through the intent, only through whatever it reads itself.
            Intent t = new Intent(getApplicationContext(), Greets.class);
            startActivity(t);
		}
		// Preferences are written before the parameter list is built because the "fronttext"
		// parameter is read back through fronttext(). If these steps were swapped, the request
		// would carry the previous front text.
		if (v == set_fronttext) {
			
			SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The raw EditText content, at most 25 characters, goes through
			// Helper.encodeStringToHTML, and only the result is stored. Later requests from other
			// branches forward this stored form.
			editor.putString("fronttext", Helper.encodeStringToHTML(fronttext.getText().toString()));
			// Setting "text" to "0" here mirrors the text branches clearing "fronttext": a custom
			// front text and a preset text choice replace each other.
			editor.putString("text", "0");
			editor.commit();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "template"));
			params.add(new BasicNameValuePair("system", "urlaubskarte"));
			params.add(new BasicNameValuePair("card", aktcard));	
			params.add(new BasicNameValuePair("templ", template()));	
			params.add(new BasicNameValuePair("clip", clip()));
			params.add(new BasicNameValuePair("text", "0"));
			// Reads the value committed a few lines above, so the request carries the newly
			// encoded text.
			params.add(new BasicNameValuePair("fronttext", fronttext()));
			params.add(new BasicNameValuePair("effekt", effekt()));
		     
			
			super.startRequest(TEMPLATE, params, this, message_lade);
		}
	}
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		// The superclass decides first whether the result counts as a success. Only then does this
		// override act on it.
		if(super.onDataLoadSuccess(result, action)){
			
			// Every request in onClick uses TEMPLATE as its action, so any accepted answer to a
			// selection takes this path.
			if(action.equals(TEMPLATE)){
	            // Starting a new EditPic makes onCreate run again, which rereads Bildnummer, draws
	            // a new id between 1 and 10000 and loads the picture with the choices just
	            // committed.
	            Intent t = new Intent(getApplicationContext(), EditPic.class);
	            startActivity(t);
	            // Finishing this instance after starting the new one keeps only one EditPic on the
	            // back stack after each selection.
	            finish();
			}
		}
		// Returns true in every case, including when the superclass call returned false and
		// nothing was started here.
		return true;
	}	
}
