/*
 * Loads the current cart cost for the device and lets a non-member choose between PayPal and
 * direct debit (Lastschrift) as the payment type. onCreate wires both buttons and calls
 * refreshCart, which sends an asynchronous "cost_cart_pay" request keyed by the device ID.
 * onDataLoadSuccess fills the cost fields and the price text from the response. onClick then hands
 * those fields to the chosen payment screen: direct debit gets them through the "userdaten"
 * preferences, and PayPal gets them through static fields.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NoMemberChoosePurchaseType extends TaldatixActivity implements View.OnClickListener{
	
	/**
	 * Passed as the action to startRequest and compared in onDataLoadSuccess, so only the cart
	 * response updates the costs.
	 */
	static String CART_LOAD = "loadCart";
	/**
	 * Gross cost from the "kosten" response field. It keeps its previous value when the server
	 * sends "null", and it is shown and paid through PayPal without being divided by 100.
	 */
	private float actualCardCosts = 0;
	private float nettocost = 0;
	/**
	 * Direct debit amount in hundredths. It is shown divided by 100 and stored as a string under
	 * "amount".
	 */
	private float CostLs = 0;
	private TextView cost;
	
	//Zuschläge für Lastschrift und PayPal
	float gebuehr_lastschrift = 0.20f;
	float gebuehr_paypal = 0.35f;
		
	/**
	 * Reads the PayPal fee from the "userdaten" preferences and falls back to 0 when it was never
	 * stored. The result is only used in the small-amount warning text.
	 */
	public Float payPalFee(){
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getFloat("payPalFee", 0);
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityRegistry.register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomembers_purchase_type);
        ((ImageButton)findViewById(R.id.button_paypal)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.button_lastschrift)).setOnClickListener(this);
        cost = (TextView)findViewById(R.id.cost);
        // The request is asynchronous, so the cost fields stay 0 and the price text stays empty
        // until onDataLoadSuccess runs.
        refreshCart();
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
    }	
	
	
	@Override
	public void onClick(View v) {
		EditText vermittler = (EditText)findViewById(R.id.text_vermittler);
		// The vermittler number is read at click time, so it reflects whatever was typed last and
		// may be empty.
		String vermittlernummer = vermittler.getText().toString();
		String message18 = getString(R.string.message18);
		String message19 = getString(R.string.message19);
		String message20 = getString(R.string.message20);
		String message21 = getString(R.string.message21);
		String message22 = getString(R.string.message22);
		String message23 = getString(R.string.message23);
		String message24 = getString(R.string.message24);

		
		switch(v.getId()){
		case R.id.button_lastschrift:
		{
			//Write important information into the preferences
			SharedPreferences.Editor editor = getSharedPreferences("userdaten",MODE_PRIVATE).edit();
			editor.putString("amount", String.valueOf(CostLs));		
			editor.putString("vermittler", vermittlernummer);
			// commit writes synchronously before the next activity starts, so
			// NoMemberPurchaseLastschrift can read "amount" and "vermittler" at once.
			editor.commit();
			Intent t = new Intent(getApplicationContext(), NoMemberPurchaseLastschrift.class);			
			startActivity(t);
			break;
		}
		case R.id.button_paypal:
			try{			
				// The PayPal screen takes its amount and vermittler from static fields, so they
				// must be set before it starts.
				NoMemberPurchasePaypal.amount = actualCardCosts;
				NoMemberPurchasePaypal.vermittler = vermittlernummer;
				// Amounts below 10 need confirmation. For example, 8.50 shows the dialog, while 10
				// or more goes straight to PayPal with the fee flag cleared.
				if (NoMemberPurchasePaypal.amount < 10){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(message19 + " " + Helper.floatToEuroString(10) + " " + message20 + message21 + Helper.floatToEuroString(payPalFee()) + " " + message22)
					.setCancelable(true)
					.setNegativeButton(message24, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choosing this button means the customer accepts paying the fee,
							// which is recorded on PurchasePaypal before the PayPal screen opens.
							PurchasePaypal.feePayedByCustomer = true;
							Intent t = new Intent(getApplicationContext(), NoMemberPurchasePaypal.class);			
							startActivity(t);
						}
					})
					.setPositiveButton(message23, new DialogInterface.OnClickListener() {
						// Only closes the dialog, so the user stays on this screen and can change
						// the cart.
						public void onClick(DialogInterface dialog, int id) {
							//erlaubt die Möglichkeit zur Korrektur
						}
					});
					
					builder.create().show();
				} else {
					PurchasePaypal.feePayedByCustomer = false;
					Intent t = new Intent(getApplicationContext(), NoMemberPurchasePaypal.class);			
					startActivity(t);
				}
			}catch (NumberFormatException e) {
				try{
					super.showErrorMsg(message18);
				} catch (NumberFormatException ex){
					super.showErrorMsg(message18);
				}
			} 
			break;
		default:
			break;
		}
		
	}
	
	private void refreshCart(){
    	TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);      
        String deviceId = tm.getDeviceId();
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();       
        params.add(new BasicNameValuePair("action", "cost_cart_pay"));
        params.add(new BasicNameValuePair("kdnr", deviceId));
        // The response arrives later in onDataLoadSuccess with CART_LOAD as its action.
        super.startRequest(CART_LOAD, params, this, "Lade Rechnung");
    }
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		String nomembers_buypaypal = getString(R.string.nomembers_buypaypal);
		String nomembers_buylastschrift = getString(R.string.nomembers_buylastschrift);
		String waehrung = getString(R.string.waehrung);
		if (action.equals(CART_LOAD)){
			if(super.onDataLoadSuccess(result, action)){
				try {
					// The server may send the literal text "null", which is treated the same as a
					// missing cost.
					if(result.getString("kosten") != null && !result.getString("kosten").equals("null")){
						actualCardCosts = Helper.moneyStringToFloat(result.getString("kosten"));
					}
					nettocost = Helper.moneyStringToFloat(result.getString("nettokosten"));
					// Adds the 0.20 surcharge scaled to hundredths. For example, nettocost 480
					// gives 480 + 20 = 500, which is shown as 5.00.
					CostLs = nettocost + gebuehr_lastschrift * 100;
					
					//Vorgang um die Kosten in der Vorauswahl mit anzuzeigen
					cost.setText((nomembers_buypaypal + " " + Helper.floatToEuroString(actualCardCosts) + " " 
									+ waehrung + " " + nomembers_buylastschrift + " " + Helper.floatToEuroString(CostLs / 100) 
									+ " " + waehrung) );	
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns true for every action, including when the base class rejected the result.
		return true;
	}
	
	
}
