/*
 * Signs a user in. The screen fills in the user name, and a password if one is still stored, from
 * the logindata preferences; its four buttons either send a login request or open account
 * creation, activation or password recovery. A login click saves the user name, removes any saved
 * password, and sends the credentials with device and network details through startRequest. On a
 * successful reply, onDataLoadSuccess copies the customer profile into the userdaten preferences
 * that Historie reads, flags AppMenu to reload the credit, and opens AppMenu.
 */
package de.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends TaldatixActivity implements View.OnClickListener{
	private Animation animationEinblenden;
	/**
	 * Maps the current mobile network type to a rough label that is sent as speed. GPRS, EDGE,
	 * CDMA, 1xRTT and iDEN give 2G; UMTS, EVDO 0/A/B, HSDPA, HSUPA, HSPA, HSPA+ and eHRPD give 3G;
	 * LTE gives 4G. Any other value, including NETWORK_TYPE_UNKNOWN or a type not listed, falls
	 * through to Unknown.
	 */
	public String NetworkClass(){
		
		TelephonyManager mTelephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = mTelephonyManager.getNetworkType();
    switch (networkType) {
       case TelephonyManager.NETWORK_TYPE_GPRS:
    	   return "2G";
       case TelephonyManager.NETWORK_TYPE_EDGE:
    	   return "2G";
       case TelephonyManager.NETWORK_TYPE_UMTS:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_CDMA:
    	   return "2G";
       case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_HSDPA:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_HSUPA:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_HSPA:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_IDEN:
    	   return "2G";
       case TelephonyManager.NETWORK_TYPE_EVDO_B:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_LTE:
    	   return "4G";
       case TelephonyManager.NETWORK_TYPE_EHRPD:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_HSPAP:
    	   return "3G";
       case TelephonyManager.NETWORK_TYPE_1xRTT:
    	   return "2G";
       default:
        return "Unknown";
    }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        
		SharedPreferences pref = this.getSharedPreferences("logindata", MODE_PRIVATE);
		
		// Null when no value is stored, and the field then keeps its layout default. Because
		// onClick removes password from logindata, a password is only filled in if it was stored
		// before that.
		String password = pref.getString("password", null);
		String user = pref.getString("user", null);
        
        setContentView(R.layout.login);
        
        
        if (password != null) {
        	final EditText pass_EditText = (EditText) findViewById(R.id.text_login_password);
        	pass_EditText.setText(password);	
        }
        if (user != null) {
        	final EditText user_EditText = (EditText) findViewById(R.id.text_login_user);
        	user_EditText.setText(user);
		}
        
        // All four buttons share this activity as listener, and onClick tells them apart by view
        // id.
        final Button loginbutton = (Button) findViewById(R.id.loginbutton);
        loginbutton.setOnClickListener(this);
        
        final Button newbutton = (Button) findViewById(R.id.create_account_button);
        newbutton.setOnClickListener(this); 
        
        final Button forgottenbutton = (Button) findViewById(R.id.loginforgotten_button);
        forgottenbutton.setOnClickListener(this);
        
        final Button activateButton = (Button) findViewById(R.id.button_activate_account);
        activateButton.setOnClickListener(this);
        
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        
        animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		final View v = findViewById(R.id.anim_login);
		v.startAnimation(animationEinblenden);
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
	}
    
	/**
	 * The login button sends a request and starts no activity here. Each of the other three
	 * buttons sets a target activity in t, which is started after the switch; a click from any
	 * other id leaves t null, so nothing happens.
	 */
	public void onClick(View v) {
	    Intent t = null;

	    switch(v.getId()){
	    case R.id.loginbutton :
	    	TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    	// getDeviceId can return null, for example on devices without telephony; that case is
	    	// handled further down when the device parameter is built.
	    	String deviceId = tMgr.getDeviceId();
	    	String deviceVersion = android.os.Build.VERSION.RELEASE;
			String deviceModel = android.os.Build.MODEL.toString();
			String deviceManufacturer = android.os.Build.MANUFACTURER.toString();

			final EditText user_EditText = (EditText) findViewById(R.id.text_login_user);
	    	final EditText pass_EditText = (EditText) findViewById(R.id.text_login_password);
			String user = user_EditText.getText().toString();
	    	String password = pass_EditText.getText().toString();
			
			final SharedPreferences mySharedPreferences = getSharedPreferences("logindata", MODE_PRIVATE);
			
			SharedPreferences.Editor editor = mySharedPreferences.edit();
	        // Nur der Benutzer wird gemerkt; ein frueher gespeichertes Passwort wird entfernt
	        editor.remove("password");
	        editor.putString("user", user);	

	        // commit writes synchronously, so the saved user name is in place before the request
	        // goes out.
	        editor.commit();
	    	
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	
	    	params.add(new BasicNameValuePair("action", "login"));	
			params.add(new BasicNameValuePair("benutzer", user));
			params.add(new BasicNameValuePair("passwort", password));	
			params.add(new BasicNameValuePair("system", "urlaubskarte"));
			params.add(new BasicNameValuePair("version", getString(R.string.version)));
			params.add(new BasicNameValuePair("hersteller", deviceManufacturer));
			params.add(new BasicNameValuePair("geraeteversion", deviceModel));
			params.add(new BasicNameValuePair("androidversion", deviceVersion));
			// speed is worked out on every click, so it reflects the network at the moment of
			// login.
			params.add(new BasicNameValuePair("speed", NetworkClass()));
			// The device parameter is always sent: the device id when there is one, otherwise a
			// fixed fallback value.
			if(deviceId != null)
			{
				params.add(new BasicNameValuePair("device", deviceId));				
			}
			else {
				params.add(new BasicNameValuePair("device", "0000000000"));				
			}
			
			// The literal string login is the first argument here, and the reply comes back
			// through onDataLoadSuccess below.
			super.startRequest("login", params, this, null);
	    	
		    break;
	    case R.id.create_account_button : 
			t = new Intent(getApplicationContext(), CreateAccount.class);
		    break;
	    case R.id.button_activate_account :
	    	t = new Intent(getApplicationContext(), Activate.class);
	    	break;
	    case R.id.loginforgotten_button :
			t = new Intent(getApplicationContext(), LoginForgotten.class);
		    break;
	    }
	    if(t != null) {
			startActivity(t);
		}
	}

	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action){
		try {
			if(super.onDataLoadSuccess(result, action)){
						
				// Set before the profile is stored, so AppMenu knows to fetch the credit again
				// when it is shown next.
				AppMenu.shouldReloadCredit = true;
				
				final SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE); 
				SharedPreferences.Editor editor = pref.edit();
	            // kdnr is stored twice, under CustomerId and ErrorUser. Every getString here
	            // throws JSONException if its field is missing; that skips commit, so no partial
	            // profile is written and AppMenu is not opened.
	            editor.putString("CustomerId", result.getString("kdnr"));
	            
	            editor.putString("ErrorUser", result.getString("kdnr"));
	            
	            editor.putString("surname", result.getString("name"));
	            editor.putString("firstname", result.getString("vorname"));
	            editor.putString("strasse", result.getString("strasse"));
	            editor.putString("plz", result.getString("plz"));
	            editor.putString("ort", result.getString("ort"));
	            editor.putString("mail", result.getString("mail"));
	            // fee and minimum arrive as strings and are converted with
	            // Helper.moneyStringToFloat before being stored as floats.
	            editor.putFloat("payPalFee", Helper.moneyStringToFloat(result.getString("fee")));
	            editor.putFloat("payPalMinimum", Helper.moneyStringToFloat(result.getString("minimum")));
	            editor.putString("imageURL", result.getString("url"));
	            editor.putString("money", result.getString("credits"));
	            editor.commit();
	            
	            // AppMenu starts on top of this activity; Login stays on the back stack because
	            // finish is not called.
	            Intent t = new Intent(getApplicationContext(), AppMenu.class);
				startActivity(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns true whether or not the base class accepted the result and whether or not
		// parsing succeeded.
		return true;
	}

}
