/*
 * Requests a forgotten password. The screen fills in the device's own line number when one is
 * available. onClick checks that customer number and mobile number are both filled in, then sends
 * them with action forgetpw. The server's reply is shown in a dialog that cannot be cancelled, and
 * its OK button closes the activity.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Wird beim Vergessen des Passworts aktiviert. 
 * Sendet Kundennummer und Mobilnummer an den Server, um das Passwort anzufordern
 */
public class LoginForgotten extends TaldatixActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActivityRegistry.register(this);
		setContentView(R.layout.forgotten);
		
		final Button forgottenbutton = (Button) findViewById(R.id.button_forgotten_send);
		forgottenbutton.setOnClickListener(this);
		
		// nimmt die aktuelle Telefonnummer des Nutzers
		TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string; only null is skipped, and an empty
		// string just leaves the field empty.
		String mPhoneNumber = tMgr.getLine1Number();
		if (mPhoneNumber != null) {
			((EditText) findViewById(R.id.text_forgotten_mobilenumber)).setText(mPhoneNumber);
		}
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	}
	
	public void onClick(View v) {
	    String message53 = getString(R.string.message53); 
		String user = ((EditText) findViewById(R.id.text_forgotten_kdnnr)).getText().toString();
		String mobil = ((EditText) findViewById(R.id.text_forgotten_mobilenumber)).getText().toString();

		try {
			// Empty input is rejected before any request is sent: CheckException carries
			// message53, is caught below and shown through showErrorMsg. Input made only of spaces
			// passes this check.
			if (user.equals("") || mobil.equals("")) throw new CheckException(message53);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("benutzer", user));
			params.add(new BasicNameValuePair("mobil", mobil));	
			params.add(new BasicNameValuePair("action", "forgetpw"));
			
			// The reply is handled in onDataLoadSuccess below.
			super.startRequest("forgetpw", params, this, null);
		}catch(CheckException e) {
			super.showErrorMsg(e.getMessage());
		}
	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action){
		try {
			if(super.onDataLoadSuccess(result, action)){
				// Meldung des Servers anzeigen und danach die Activity schließen
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// meldung is passed through Helper.decodeHTMLtoString before display.
				// setCancelable(false) stops the back key from dismissing the dialog, so OK is the
				// only way out, and it always finishes the activity.
				builder.setMessage(Helper.decodeHTMLtoString(result.getString("meldung")))
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                LoginForgotten.this.finish();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns true even when meldung is missing; in that case the JSONException is only
		// printed, no dialog appears and the activity stays open.
		return true;
	}
}
