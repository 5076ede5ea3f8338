/*
 * Loads the customer's account data from the server into editable fields and sends the edited
 * values back. onCreate starts a loaddaten request keyed by the stored customer number. Its reply
 * arrives in onDataLoadSuccess, which copies eight JSON strings into the matching EditTexts. The
 * edit button's handler reads those fields plus two password fields, HTML-encodes each value and
 * starts a saveaccount request. The customer number comes from the userdaten preferences, which
 * Activate fills in.
 */
package de.taldatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends TaldatixActivity implements View.OnClickListener {
	private Animation animationEinblenden;

	/**
	 * Reads the customer number saved under CustomerId in the private userdaten preferences.
	 * Before Activate has stored one, the default "0" is returned and sent as kdnr.
	 */
	public String CustomerId() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.editaccount);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = this.findViewById(R.id.anim_editaccount);
		v.startAnimation(animationEinblenden);
		
		Button button_editaccount = (Button)findViewById(R.id.button_editaccount);	
		button_editaccount.setOnClickListener(this);
		
	
		// The first startRequest argument is the localized message01 text, not an action name. The
		// reply handler in this class does not look at action, so this tag has no effect on how
		// the reply is read.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "loaddaten"));
		params.add(new BasicNameValuePair("kdnr", CustomerId()));
		String message01 = getString(R.string.message01);
		startRequest(message01,params,this,null);
	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result,String action) {
		try {
			// Fields are filled only when the base class accepts the reply. getString throws
			// JSONException for a missing key, and all eight reads happen before the first
			// setText, so a reply lacking any key leaves every field untouched.
			if(super.onDataLoadSuccess(result,action) == true) {
				String name = result.getString("name");				
				String vorname = result.getString("vorname");
				String strasse = result.getString("strasse");
				String plz = result.getString("plz");
				String ort = result.getString("ort");
				String land = result.getString("land");
				String mail = result.getString("mail");
				String telefon = result.getString("telefon");
				
				EditText nameField = (EditText)findViewById(R.id.name);
				nameField.setText(name, TextView.BufferType.EDITABLE);	
				
				EditText vornameField = (EditText)findViewById(R.id.vorname);
				vornameField.setText(vorname, TextView.BufferType.EDITABLE);	
				
				EditText plzField = (EditText)findViewById(R.id.plz);
				plzField.setText(plz, TextView.BufferType.EDITABLE);	
				
				EditText ortField = (EditText)findViewById(R.id.ort);
				ortField.setText(ort, TextView.BufferType.EDITABLE);	
				
				EditText strasseField = (EditText)findViewById(R.id.strasse);
				strasseField.setText(strasse, TextView.BufferType.EDITABLE);
				
				EditText mailField = (EditText)findViewById(R.id.mail);
				mailField.setText(mail, TextView.BufferType.EDITABLE);	
				
				EditText telefonField = (EditText)findViewById(R.id.telefon);
				telefonField.setText(telefon, TextView.BufferType.EDITABLE);	
				
				EditText landField = (EditText)findViewById(R.id.land);
				landField.setText(land, TextView.BufferType.EDITABLE);	
								
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		// Returns true in every case: when the base check fails, when parsing fails and when the
		// fields are filled.
		return true;
    }
	
	@Override
	public void onClick(View v) {
		// t stays null for any view id other than the edit button, so nothing is started for other
		// views.
		Intent t = null;
		switch(v.getId ()){			
		case R.id.button_editaccount:
			// Values are sent as typed apart from HTML encoding. They are not trimmed or validated
			// here, and password and password2 are not compared on this side.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "saveaccount"));
			params.add(new BasicNameValuePair("kdnr", CustomerId()));
			params.add(new BasicNameValuePair("vorname", Helper.encodeStringToHTML(((EditText)findViewById(R.id.vorname)).getText().toString())));
			params.add(new BasicNameValuePair("name", Helper.encodeStringToHTML(((EditText)findViewById(R.id.name)).getText().toString())));
			params.add(new BasicNameValuePair("strasse", Helper.encodeStringToHTML(((EditText)findViewById(R.id.strasse)).getText().toString())));
			params.add(new BasicNameValuePair("plz", Helper.encodeStringToHTML(((EditText)findViewById(R.id.plz)).getText().toString())));
			params.add(new BasicNameValuePair("ort", Helper.encodeStringToHTML(((EditText)findViewById(R.id.ort)).getText().toString())));
			params.add(new BasicNameValuePair("land", Helper.encodeStringToHTML(((EditText)findViewById(R.id.land)).getText().toString())));
			params.add(new BasicNameValuePair("mail", Helper.encodeStringToHTML(((EditText)findViewById(R.id.mail)).getText().toString())));
			params.add(new BasicNameValuePair("telefon", Helper.encodeStringToHTML(((EditText)findViewById(R.id.telefon)).getText().toString())));
			params.add(new BasicNameValuePair("password", Helper.encodeStringToHTML(((EditText)findViewById(R.id.password)).getText().toString())));
			params.add(new BasicNameValuePair("password2", Helper.encodeStringToHTML(((EditText)findViewById(R.id.password2)).getText().toString())));
			
			String message49 = getString(R.string.message49);
			// The save request is started, message49 is shown and AppMenu is opened right away,
			// without waiting for the reply. Because onDataLoadSuccess ignores action, that reply
			// is still read there as account data.
			startRequest(message49,params,this,null);
			super.showNormalMsg(message49);
						
			t = new Intent(getApplicationContext(), AppMenu.class);
		break;
		}
		if (t!=null) {
			startActivity(t);
		}
	}
}
