/*
 * Collects direct-debit data and submits a "lastschrift" request. onCreate shows the amount to
 * pay, which is the stored "amount_1" plus a fixed 0.20 fee, prefills name and address fields from
 * the "userdaten" preferences, and fills the country spinner. The button handler reads all fields
 * and HTML-encodes the text ones but not the account, bank code or e-mail. It sends them with the
 * stored customer id and with "amount_2" as the amount. On a successful response a dialog lists
 * the transaction details, and its OK button leads to the shopping cart.
 */
package de.taldatix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Lastschriftauflage
 *
 */
public class PurchaseLastschrift extends TaldatixActivity implements OnClickListener {

	private static final String TAG = null;
	Button button_lastschrift;
	/**
	 * Fixed fee added to the displayed amount in onCreate; the success dialog's text repeats the
	 * same 0.20.
	 */
	float gebuehr_lastschrift = 0.20f;
	private Spinner countrySpinner;
	/**
	 * Each getter below reads one string from the private "userdaten" preferences and falls back
	 * to "0" when the key is absent, so an empty profile shows "0" in the prefilled fields.
	 */
	public String CustomerId()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("CustomerId", "0");
	}		
	public String amount_2()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("amount_2", "0");
	}		
	public String amount_1()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("amount_1", "0");
	}		
	/**
	 * Reads the key "surname"; vorname() below reads "firstname".
	 */
	public String name()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("surname", "0");
	}		
	public String vorname()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("firstname", "0");
	}		
	public String strasse()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("strasse", "0");
	}		
	public String plz()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("plz", "0");
	}		
	public String ort()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("ort", "0");
	}		
	public String mail()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("mail", "0");
	}		
	
    private Animation animationEinblenden;
	
	/** Anzeigen des Menu in der Titelleiste*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityRegistry.register(this);
		
		setContentView(R.layout.lastschrift);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar );

	    animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
        View v = findViewById(R.id.anim_lastschrift);
        v.startAnimation(animationEinblenden);
        
        
        String lastschrift1 = getString(R.string.lastschrift1);
        String lastschrift1a = getString(R.string.lastschrift1a);
        String lastschrift1b = getString(R.string.lastschrift1b);
		
		
		Button button_lastschrift = (Button) findViewById(R.id.button_lastschrift);
		button_lastschrift.setOnClickListener(this);
		
		//übergabe Zahlungsbetrag
		float betrag = (Float.parseFloat(amount_1()) + gebuehr_lastschrift);
		
		
		// betrag is the stored amount_1 parsed as a float plus the fee. A missing value ("0")
		// gives 0.20, and a non-numeric value makes parseFloat throw NumberFormatException. The
		// currency format follows the device locale; for "5.00" the line shows 5.20 as the total
		// and 0.20 as the fee.
		NumberFormat df = NumberFormat.getCurrencyInstance(); 
        TextView money = (TextView) findViewById( R.id.lastschrift1 );
        money.setText( lastschrift1 + " " + df.format( betrag ) + " " + lastschrift1a + " " + df.format( gebuehr_lastschrift) + " " + lastschrift1b);
		
		// The prefilled fields stay editable, and onClick reads back whatever the user leaves in
		// them, not the stored values.
		EditText vn = (EditText) findViewById(R.id.vorname);
		vn.setText( vorname(),TextView.BufferType.EDITABLE  );
	
		EditText nn = (EditText) findViewById(R.id.name);
		nn.setText( name(),TextView.BufferType.EDITABLE  );	
		
		EditText plz_ = (EditText) findViewById(R.id.plz);
		plz_.setText(plz(),TextView.BufferType.EDITABLE  );	
		
		EditText ort_ = (EditText) findViewById(R.id.ort);
		ort_.setText( ort(),TextView.BufferType.EDITABLE  );
		
		EditText strasse_ = (EditText) findViewById(R.id.strasse);
		strasse_.setText( strasse(),TextView.BufferType.EDITABLE  );
		
		EditText email_ = (EditText) findViewById(R.id.email);
		email_.setText( mail(),TextView.BufferType.EDITABLE  );
		
		// countrySpinner must be filled here, before any click, because onClick reads its selection.
		addItemsOnCountrySpinner();
	}
	
	 /**
	  * The raw List and ArrayAdapter types are what make the suppressed unchecked warnings appear.
	  */
	 @SuppressWarnings("unchecked")
	private void addItemsOnCountrySpinner() {
		 
			// The three country names are fixed; the selected one is sent as "land" after HTML
			// encoding.
			countrySpinner = (Spinner) findViewById(R.id.spinner);
			
			List list = new ArrayList();
			list.add("Deutschland");
			list.add("Österreich");
			list.add("Schweiz");
			ArrayAdapter dataAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(dataAdapter);
		}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.button_lastschrift:
		{
			// No field is trimmed or checked for emptiness before sending.
			String name = ((EditText) findViewById(R.id.name)).getText().toString();
			name = Helper.encodeStringToHTML(name);	
			String vorname = ((EditText) findViewById(R.id.vorname)).getText().toString();
			vorname = Helper.encodeStringToHTML(vorname);
			String konto = ((EditText) findViewById(R.id.konto)).getText().toString();
			String blz = ((EditText) findViewById(R.id.blz)).getText().toString();
			String strasse = ((EditText) findViewById(R.id.strasse)).getText().toString();
			strasse = Helper.encodeStringToHTML(strasse);
			String plz = ((EditText) findViewById(R.id.plz)).getText().toString();
			plz = Helper.encodeStringToHTML(plz);
			String ort = ((EditText) findViewById(R.id.ort)).getText().toString();
			ort = Helper.encodeStringToHTML(ort);
			String email = ((EditText) findViewById(R.id.email)).getText().toString();
			// String.valueOf turns a null selection into the text "null"; with the filled adapter,
			// the first entry is selected by default.
			String land = String.valueOf(countrySpinner.getSelectedItem());
			land = Helper.encodeStringToHTML(land);


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "lastschrift"));
			params.add(new BasicNameValuePair("user", this.CustomerId()));
			params.add(new BasicNameValuePair("modus", "Member"));
			params.add(new BasicNameValuePair("vorname", vorname));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("konto", konto));
			params.add(new BasicNameValuePair("blz", blz));
			params.add(new BasicNameValuePair("strasse", strasse));
			params.add(new BasicNameValuePair("plz", plz));
			params.add(new BasicNameValuePair("ort", ort));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("land", land));
			// The amount sent is the stored amount_2 as it is, not the displayed total computed
			// from amount_1 in onCreate.
			params.add(new BasicNameValuePair("betrag", this.amount_2() ));

			super.startRequest("lastschrift", params, this, null);
			break;
		}

		}

	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		try {
			if (super.onDataLoadSuccess(result, action))
			{

				// Set before any field is read, so the flag is raised even when a missing key then
				// throws JSONException below.
				AppMenu.shouldReloadCredit = true;

				// getString throws JSONException if any of these seven keys is missing; the catch
				// below then prints the trace and no dialog appears.
				final String error = result.getString("error"); 
				final String tid = result.getString("tid"); 
				final String betrag = result.getString("betrag"); 
				final String token = result.getString("token");
				final String sepagid = result.getString("sepagid");
				final String sepamr = result.getString("sepamr");
				final String sepadat = result.getString("sepadat");

				Log.d(TAG, error);

				if(error != null)
				{
					final Dialog dialog = new Dialog(this);
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					dialog.setContentView(R.layout.lastschrift_dialog);
					dialog.setTitle("Vielen Dank für die Zahlung");

					// The views belong to the dialog's own layout, so they are looked up through
					// dialog.findViewById rather than the activity.
					TextView text = (TextView) dialog.findViewById(R.id.ls_text);
					text.setText( "Der Zahlbetrag wurde Ihren Kundenkonto gutgeschrieben. Um die Karten zu bestellen, müssen Sie die Bestellung im Warenkorb auslösen!!! Im folgenden die Details der Transaktion:" );
					TextView t_id = (TextView) dialog.findViewById(R.id.ls_tid);
					t_id.setText( "Transaktions Nummer: " + tid  );
					TextView ls_betrag = (TextView) dialog.findViewById(R.id.ls_betrag);
					ls_betrag.setText( "Betrag: " + betrag + " EUR (inkl. 0.20 € Gebühren)"  );
					TextView ls_btext = (TextView) dialog.findViewById(R.id.ls_btext);
					ls_btext.setText( "Buchungstext: Micropayment GmbH /" + token + " Bezahlung bei postkarten.example"  );
					TextView ls_sepagid = (TextView) dialog.findViewById(R.id.ls_sepagid);
					ls_sepagid.setText( "SEPA Gläubiger ID: " + sepagid  );
					TextView ls_sepamid = (TextView) dialog.findViewById(R.id.ls_sepamid);
					ls_sepamid.setText( "SEPA Mandats Referenz: " + sepamr  );
					TextView ls_sepadat = (TextView) dialog.findViewById(R.id.ls_sepadat);
					ls_sepadat.setText( "SEPA Buchungsdatum: " + sepadat  );

					Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
					// The anonymous listener needs the activity as the intent's context, because
					// inside it this refers to the listener.
					final PurchaseLastschrift lastschrift = this;
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							// The dialog is closed first, then the cart activity starts; this
							// activity is not finished and stays on the back stack.
							dialog.dismiss();
							Intent myIntent = new Intent(lastschrift, ShoppingCar.class);
							lastschrift.startActivity(myIntent);
						}
					});

					dialog.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns true in every case, including when the base handler rejects the result or a key
		// is missing.
		return true;
	}
}
