/*
 * Direct-debit payment form for non-members. onCreate shows the stored amount, kept in cents and
 * divided by 100 for display, plus the debit fee, formatted as currency for the default locale.
 * The button sends the bank and address fields with the raw stored amount and "vermittler" as a
 * "lastschrift" request. A successful response flags the credit for reload and shows a dialog with
 * the transaction and SEPA details; its OK button opens the card creator. The back key is
 * swallowed, so leaving this screen goes through the request or the dialog.
 */
package de.taldatix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NoMemberPurchaseLastschrift extends TaldatixActivity implements View.OnClickListener {
	
	private static final String TAG = null;
	private Animation animationEinblenden;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event of a press is consumed; auto-repeat events and all other keys
	    // go to the base class.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	// Back press disabled here! 
	    	return true;
	    
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	Button button_lastschrift;
	private Spinner countrySpinner;

	/**
	 * The debit fee is only displayed, in onCreate, next to the amount; it is not added to the
	 * amount sent.
	 */
	float gebuehr_lastschrift=0.20F;
	float gebuehr_paypal=0.35F;
	
	/**
	 * Returns the stored amount string, "0" if none is stored; onCreate treats it as cents.
	 */
	public String amount_1() {
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("amount", "0");
	}
	
	public String vermittler() {
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("vermittler", "0");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.lastschrift);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = findViewById(R.id.anim_lastschrift);
		v.startAnimation(animationEinblenden);
		
		String lastschrift1 = getString(R.string.lastschrift1);
		String lastschrift1a = getString(R.string.lastschrift1a);
		String lastschrift1b = getString(R.string.lastschrift1b);
	
		Button button_lastschrift = (Button) findViewById(R.id.button_lastschrift);
		button_lastschrift.setOnClickListener(this);
		
		countrySpinner = (Spinner) findViewById(R.id.spinner);
		
		// Spinner Drop down
		List<String> list = new ArrayList<String>();
		list.add("Deutschland");
		list.add("Österreich");
		list.add("Schweiz");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		countrySpinner.setAdapter(dataAdapter);
		
		// Converts cents to currency units, e.g. "1250" becomes 12.5. A non-numeric stored value
		// makes parseFloat throw NumberFormatException here.
		float amount_1 = (Float.parseFloat(amount_1())) / 100;

		NumberFormat format = NumberFormat.getCurrencyInstance();
		
		TextView money = (TextView) findViewById(R.id.lastschrift1);
		money.setText(lastschrift1+" "+format.format(amount_1)+" "+ lastschrift1a +" "+format.format(gebuehr_lastschrift)+" "+lastschrift1b);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.button_lastschrift:

			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			String deviceId = tm.getDeviceId();

			String name = Helper.encodeStringToHTML(((EditText) findViewById(R.id.name)).getText().toString());
			String vorname = Helper.encodeStringToHTML(((EditText) findViewById(R.id.vorname)).getText().toString());
			// Account number, bank code and email are sent as typed, while name and address fields
			// are HTML-encoded.
			String konto = ((EditText) findViewById(R.id.konto)).getText().toString();
			String blz = ((EditText) findViewById(R.id.blz)).getText().toString();
			String strasse = Helper.encodeStringToHTML(((EditText) findViewById(R.id.strasse)).getText().toString());
			String plz = Helper.encodeStringToHTML(((EditText) findViewById(R.id.plz)).getText().toString());
			String ort = Helper.encodeStringToHTML(((EditText) findViewById(R.id.ort)).getText().toString());
			String email = ((EditText) findViewById(R.id.email)).getText().toString();
			String land = Helper.encodeStringToHTML((String.valueOf(countrySpinner.getSelectedItem())));
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("action", "lastschrift"));
			params.add(new BasicNameValuePair("user", deviceId));
			params.add(new BasicNameValuePair("modus", "NoMember"));
			params.add(new BasicNameValuePair("vorname", vorname));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("konto", konto));
			params.add(new BasicNameValuePair("blz", blz));
			params.add(new BasicNameValuePair("strasse", strasse));
			params.add(new BasicNameValuePair("plz", plz));
			params.add(new BasicNameValuePair("ort", ort));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("land", land));
			// Sends the raw stored string (cents), not the divided display value.
			params.add(new BasicNameValuePair("betrag", amount_1()));
			params.add(new BasicNameValuePair("vermittler", vermittler()));
			
			// The response returns to onDataLoadSuccess with action "NoMemberLastschrift".
			super.startRequest("NoMemberLastschrift", params, this,null);
			
			break;
		default:
			break;
		}

	}

	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		try {
			// Proceeds only when the base class accepts the response; the credit reload flag is
			// set before any field is read.
			if (super.onDataLoadSuccess(result, action)) {
				AppMenu.shouldReloadCredit = true;
		        
		        
		        
				// getString throws JSONException if any of these seven keys is missing. That skips
				// the dialog entirely, and the method still returns true.
				String error  = result.getString("error");
				String tid  = result.getString("tid");
				String betrag  = result.getString("betrag"); 
				String token  = result.getString("token"); 
				String sepagid  = result.getString("sepagid"); 
				String sepamr  = result.getString("sepamr"); 
				String sepadat  = result.getString("sepadat"); 
				
				Log.d(TAG, error);

				if(error!=null)
				{
					 final Dialog dialog = new Dialog(this);
				     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				     dialog.setContentView(R.layout.lastschrift_dialog);
				     dialog.setTitle("Vielen Dank für die Zahlung");
				     TextView text = (TextView) dialog.findViewById(R.id.ls_text);
				     text.setText("Vielen Dank für die Zahlung, die Karten werden nun gedruckt und versendet. Im folgenden die Details der Transaktion:");
				     
				     TextView t_id = (TextView) dialog.findViewById(R.id.ls_tid);
				     t_id.setText("Transaktions Nummer: "+tid);
				     
				     TextView ls_betrag = (TextView) dialog.findViewById(R.id.ls_betrag);
				     // The fee text is fixed and matches gebuehr_lastschrift only while that field
				     // stays 0.20.
				     ls_betrag.setText("Betrag: "+betrag+" EUR (inkl. 0.20 € Gebühren)");
				     
				     TextView ls_btext = (TextView) dialog.findViewById(R.id.ls_btext);
				     ls_btext.setText("Buchungstext: Micropayment GmbH /"+token+" Bezahlung bei postcards.example");
				     
				     TextView ls_sepagid = (TextView) dialog.findViewById(R.id.ls_sepagid);
				     ls_sepagid.setText("SEPA Gläubiger ID: "+sepagid);
				     
				     TextView ls_sepamid = (TextView) dialog.findViewById(R.id.ls_sepamid);
				     ls_sepamid.setText("SEPA Mandats Referenz: "+sepamr);
				     
				     TextView ls_sepadat = (TextView) dialog.findViewById(R.id.ls_sepadat);
				     ls_sepadat.setText("SEPA Buchungsdatum: "+sepadat);
				     
				    
				     Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				     // Captures the activity for the anonymous listener, where this would refer to
				     // the listener itself.
				     final Context lastschrift = this; 
				        // if button is clicked, close the custom dialog
				    	dialogButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								// OK starts the card creator on top; this activity is not finished
								// here.
								Intent intent = new Intent(lastschrift, NoMemberCreator.class);
								lastschrift.startActivity(intent);
								
						      }
						});
				     
				     dialog.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
