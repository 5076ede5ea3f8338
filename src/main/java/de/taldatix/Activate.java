/*
 * Activates a customer account from a login and an activation code. onClick checks that both
 * fields are non-empty and then sends an activator request. A successful reply carries kdnr, which
 * onDataLoadSuccess saves as CustomerId in the userdaten preferences that the other screens read.
 * A non-cancelable dialog then closes the activity when OK is pressed.
 */
package de.taldatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Activate extends TaldatixActivity implements View.OnClickListener {
	private Animation animationEinblenden;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.activate);
		Button button_activate_now = (Button)findViewById(R.id.button_activate_now);
		button_activate_now.setOnClickListener(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = this.findViewById(R.id.anim_activate);
		v.startAnimation(animationEinblenden);
		
	}
	@Override
	public void onClick(View v) {
		String message03 = getString(R.string.message03);
		String user = ((EditText)findViewById(R.id.text_activate_login)).getText().toString();
		String code = ((EditText)findViewById(R.id.text_activate_code)).getText().toString();

		try {
			// Only exactly empty strings are rejected. The input is not trimmed, so a field
			// holding just spaces passes and is sent as it is.
			if(user.equals("") || code.equals("")) throw new CheckException(message03);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("kdnr",user));
			params.add(new BasicNameValuePair("code",code));
			params.add(new BasicNameValuePair("action","activator"));
			// The tag "activator" is passed as the first argument. The reply handler below does
			// not branch on it.
			super.startRequest("activator",params, this, null);
		} catch(CheckException e) {			
			super.showErrorMsg(e.getMessage());
		}


		}
	@Override
	protected boolean onDataLoadSuccess(JSONObject result,String action) {
		try{
			if (super.onDataLoadSuccess(result, action) == true) {
				SharedPreferences pref = getSharedPreferences("userdaten", Activity.MODE_PRIVATE);

				SharedPreferences.Editor editor = pref.edit();
				// commit writes synchronously, so the customer number is stored before the dialog
				// appears and before any other screen reads CustomerId.
				editor.putString("CustomerId", result.getString("kdnr"));
				editor.commit();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message04 = getString(R.string.message04);
				// setCancelable(false) stops the back key from dismissing the dialog. OK is the
				// only way out, and it finishes this activity.
				builder.setMessage(message04)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Activate.this.finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();


			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	

}
