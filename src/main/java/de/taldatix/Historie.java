/*
 * Loads the signed-in customer's history from the server and shows it as formatted text. onCreate
 * reads the customer number from the userdaten preferences and sends it, with action historie,
 * through startRequest. The reply reaches onDataLoadSuccess, which renders its historie field as
 * HTML into text_historie.
 */
package de.taldatix;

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

/*
 * Lädt die Historie des Benutzers und zeigt sie an
 */
public class Historie extends TaldatixActivity{
	private Animation animationEinblenden;
	/**
	 * Reads the customer number that Login writes to userdaten under CustomerId; if nothing is
	 * stored, the string "0" is returned and sent as kdnr.
	 */
	public String CustomerId() {
		
		SharedPreferences pref = this.getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        setContentView(R.layout.historie);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        
        animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		final View v = findViewById(R.id.anim_historie);
		v.startAnimation(animationEinblenden);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("action", "historie"));
		params.add(new BasicNameValuePair("kdnr", CustomerId()));
        
        String message01 = getString(R.string.message01); 
		// message01 goes in as the first argument together with the parameters, and the reply
		// comes back through onDataLoadSuccess below.
		super.startRequest(message01, params, this, null);
	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action){	
		try {
			// The text is set only when the base class accepts the result. A missing historie
			// field throws JSONException, which is printed and leaves the view unchanged, and true
			// is returned in every case.
			if(super.onDataLoadSuccess(result, action)){
				
				final TextView historie = (TextView) this.findViewById(R.id.text_historie);
				historie.setText(Html.fromHtml(result.getString("historie")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
}
