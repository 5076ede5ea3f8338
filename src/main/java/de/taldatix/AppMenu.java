/*
 * Shows the main menu for the signed-in customer: a greeting built from the names stored in the
 * "userdaten" preferences, a credit line, and eight buttons that each open another screen. Each
 * time the screen resumes, refresh sends a "credits" request for the stored customer number
 * through the inherited startRequest. onDataLoadSuccess then writes the returned credit back into
 * the same preferences under "money" and shows it. The preference getters and the response handler
 * share that one store, and the Back key is swallowed so the menu stays open.
 */
package de.taldatix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMenu extends TaldatixActivity implements View.OnClickListener {
	
    /**
     * Public static flag set to true only when the account button opens ChoosePurchaseType;
     * nothing in this class reads or resets it.
     */
    public static boolean shouldReloadCredit = false;
    /**
     * Each of these getters reads one key from the private "userdaten" preferences and falls back
     * to the text "0" when the key was never written. Before the names are stored, the greeting
     * therefore ends in "0 0".
     */
    public String surname()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("surname", "0");
    }
	public String firstname()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("firstname", "0");
    }	
	public String CustomerId()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("CustomerId", "0");
    }
	public String money()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("money", "0");
    }

    Intent intent;
	final Context context = this;
	private Animation animationEinblenden;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event is consumed; held-key repeats (repeat count above zero) and
	    // all other keys go on to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        // do nothing
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(AppMenu.this);
		setContentView(R.layout.menu);
		Button button_new_card = (Button)findViewById(R.id.button_new_card);
		button_new_card.setOnClickListener(this);
		
		Button button_konto = (Button)findViewById(R.id.button_konto);
		button_konto.setOnClickListener(this);
		
		Button button_warenkorb = (Button)findViewById(R.id.button_warenkorb);
		button_warenkorb.setOnClickListener(this);
		
		Button button_adressbuch = (Button)findViewById(R.id.button_adressbuch);
		button_adressbuch.setOnClickListener(this);
		
		Button button_account = (Button)findViewById(R.id.button_account);
		button_account.setOnClickListener(this);
		
		Button button_archiv = (Button)findViewById(R.id.button_archiv);
		button_archiv.setOnClickListener(this);
		
		Button button_historie = (Button)findViewById(R.id.button_historie);
		button_historie.setOnClickListener(this);
		
		Button button_payments = (Button)findViewById(R.id.button_payments);
		button_payments.setOnClickListener(this);
		
		/* set username*/
		String message00 = getString(R.string.message00);
	     TextView name = (TextView)findViewById(R.id.text_menu_name);
	     // The greeting is the message00 text, then first name and surname, separated by single
	     // spaces.
	     name.setText(message00 + " " + firstname() + " " + surname());
			
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	    
	    /* animation */
    	animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
    	View v = findViewById(R.id.anim_menu);
	    v.startAnimation(animationEinblenden);
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from a sub-screen, so the credit is requested
		// again each time the menu comes back to the front.
		refresh();
	} 
	
	/**
	 * Builds the form fields action=credits, kdnr=stored customer number and system=urlaubskarte
	 * and hands them to the inherited startRequest with message01 as its first argument;
	 * onDataLoadSuccess handles the response.
	 */
	private void refresh() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "credits"));
		params.add(new BasicNameValuePair("kdnr", CustomerId()));
	    params.add(new BasicNameValuePair("system", "urlaubskarte"));
	    String message01 = getString(R.string.message01);
	    super.startRequest(message01, params, this, null);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	    
	        // The refresh menu entry reloads the credit on demand; every other item goes to the
	        // default handling, and its result is returned.
	        case R.id.refresh:
	            refresh();
	            break;
	           
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
	            
	    return result;
	}
	
    @SuppressLint("CommitPrefEdits")
	@Override
    protected boolean onDataLoadSuccess(JSONObject result, String action) 
    {
        boolean success = false;
        
        // Proceeds only when the base class accepts the response; otherwise false is returned and
        // neither the stored value nor the label changes.
        if (super.onDataLoadSuccess(result, action)) {
            try {
            	SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
            	SharedPreferences.Editor editor = pref.edit();
            	// A missing "credits" field throws JSONException before anything is written,
            	// leaving the old value and returning false. commit writes synchronously, so
            	// money() returns the new value right away.
            	editor.putString("money", result.getString("credits"));
            	editor.commit();
            	TextView money = (TextView)findViewById(R.id.text_menu_money);
            	String message02 = getString(R.string.message02);
            	String waehrung = getString(R.string.waehrung);
            	// Example: with credits "12.50" the label reads the message02 text, "12.50" and
            	// the waehrung text, separated by single spaces.
            	money.setText(message02 + " " + result.getString("credits") + " " + waehrung);
            	success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return success;
    }

	public void onClick(View v) 
	{
		// t stays null for any id not listed, so a click on another view starts nothing.
		Intent t = null;
		switch (v.getId()) 
		{
			case R.id.button_new_card:
				t = new Intent(getApplicationContext(), Card.class);
				break;
			case R.id.button_konto:
				shouldReloadCredit = true;
				t = new Intent(getApplicationContext(), ChoosePurchaseType.class);
				break;
			case R.id.button_adressbuch:
				// Set to false every time the address book is opened from here, so a true value
				// written by another screen does not carry into this launch.
				Addressbook.isSelectable = false;
				t = new Intent(getApplicationContext(), Addressbook.class);
				break;
			case R.id.button_warenkorb:
				t = new Intent(getApplicationContext(), ShoppingCar.class);
				break;
			case R.id.button_account:
				t = new Intent(getApplicationContext(), Account.class);
				break;
			case R.id.button_archiv:
				t = new Intent(getApplicationContext(), Archiv.class);
				break;
			case R.id.button_historie:
				t = new Intent(getApplicationContext(), Historie.class);
				break;
			case R.id.button_payments:
				t = new Intent(getApplicationContext(), Payments.class);
				break;
		}
		if (t != null) {
			startActivity(t);
		}
	}
	
}
