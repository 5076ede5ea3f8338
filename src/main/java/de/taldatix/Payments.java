/*
 * Shows the customer's payment list. On creation it fades in the layout and sends a "payments"
 * request with the stored customer id. When the base class accepts the response, the returned
 * "payments" string is rendered as HTML in a text view.
 */
package de.taldatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eintrag der Feld bei Ladevorgang
 *
 */
public class Payments extends TaldatixActivity {
	/**
	 * Reads the customer id from the private "userdaten" preferences and returns "0" when none is
	 * stored, so the request is still sent with that value.
	 */
	public String CustomerId()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("CustomerId", "0");
	}	
	
    private Animation animationEinblenden;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityRegistry.register(this);
		
		setContentView(R.layout.payments);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar );
        animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);

        View v = findViewById(R.id.anim_payments);
        v.startAnimation(animationEinblenden);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "payments"));
		params.add(new BasicNameValuePair("kdnr", this.CustomerId()));

		String message01 = getString(R.string.message01);
		startRequest(message01, params, this, null);
	}

	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action)
	{
		try {
			// The view is filled only when the base handler accepts the result. A missing
			// "payments" key throws JSONException; the trace is printed and the view is left
			// unchanged.
			if(super.onDataLoadSuccess(result, action))
			{
				TextView payments = (TextView) findViewById(R.id.text_payments);
				payments.setText(Html.fromHtml(result.getString("payments")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns true whether or not the view was filled.
		return true;
	}
}
