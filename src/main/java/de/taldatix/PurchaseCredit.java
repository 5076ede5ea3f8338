/*
 * Redeems a voucher code for credit. The button handler trims and HTML-encodes the entered code,
 * then sends a "voucher" request with the stored customer id. When the base class accepts the
 * response, a confirmation message is shown and the shopping cart activity is started.
 */
package de.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PurchaseCredit extends TaldatixActivity implements OnClickListener
{
	/**
	 * Returns the stored customer id from the "userdaten" preferences, or "0" if none is stored.
	 */
	public String CustomerId()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("CustomerId", "0");
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.purchase_credit);

		Button btCredit = (Button) findViewById(R.id.button_credit);
		btCredit.setOnClickListener(this);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar );
	}

	@Override
	public void onClick(View v)
	{

		String message54 = getString(R.string.message54);

		// Only the credit button is handled; clicks from any other view do nothing.
		switch (v.getId())
		{
			case R.id.button_credit:
			{
				EditText etCredit = (EditText) findViewById(R.id.text_credit);
				String credit = etCredit.getText().toString().trim();
				credit = Helper.encodeStringToHTML(credit);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "voucher"));
				params.add(new BasicNameValuePair("voucher", Helper.encodeStringToHTML(credit)));
				params.add(new BasicNameValuePair("kdnr", this.CustomerId()));

				super.startRequest("CREDIT", params, this, message54);
				break;
			}
		}
	}

	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action)
	{
		boolean ok = false;
		String message55 = getString(R.string.message55);

		// Returns true only when the base handler accepts the response. Otherwise no message is
		// shown and the user stays on this screen.
		if (super.onDataLoadSuccess(result, action))
		{
			super.showNormalMsg(message55);
			Intent myIntent = new Intent(getApplicationContext(), ShoppingCar.class);
			startActivity(myIntent);
			ok = true;
		}
		return ok;
	}
}
