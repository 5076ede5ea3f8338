/*
 * Collects the registration form, checks the fields in order, sends them as the "register" request
 * and, once the server answers, shows its message and moves on to Activate. Validation failures
 * travel as CheckException from onClick to one catch that shows the message, so nothing is sent
 * until every check passes. The request goes through TaldatixActivity.startRequest with this
 * activity passed along, and the answer is handled in the onDataLoadSuccess override.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neues Kundenkonto anlegen. Der Server schickt den Aktivierungscode per SMS, danach wird das
 * Konto unter Activate freigeschaltet.
 */
public class CreateAccount extends TaldatixActivity implements View.OnClickListener {

	private Animation animationEinblenden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.createaccount);

		Button button_register = (Button) findViewById(R.id.button_register);
		button_register.setOnClickListener(this);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = findViewById(R.id.anim_createaccount);
		v.startAnimation(animationEinblenden);
	}

	/** Text eines Feldes ohne Leerzeichen am Rand */
	private String field(int id) {
		// Trimming means a field holding only spaces counts as empty, as the test with "  " in the
		// mobile field shows.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void onClick(View v) {
		try {
			// Die Felder werden in ihrer Reihenfolge geprueft, das erste leere bricht ab.
			String vorname = field(R.id.text_firstname);
			// For example an empty first name stops here with register01, even if later fields are
			// empty too.
			if (vorname.length() == 0) throw new CheckException(getString(R.string.register01));
			String name = field(R.id.text_surname);
			if (name.length() == 0) throw new CheckException(getString(R.string.register02));
			String telefon = field(R.id.text_mobile);
			if (telefon.length() == 0) throw new CheckException(getString(R.string.register03));
			String strasse = field(R.id.text_strasse);
			if (strasse.length() == 0) throw new CheckException(getString(R.string.register04));
			String plz = field(R.id.text_plz);
			if (plz.length() == 0) throw new CheckException(getString(R.string.register05));
			String ort = field(R.id.text_wohnort);
			if (ort.length() == 0) throw new CheckException(getString(R.string.register06));
			String mail = field(R.id.text_mail);
			if (mail.length() == 0) throw new CheckException(getString(R.string.register07));
			String password = field(R.id.text_password);
			if (password.length() == 0) throw new CheckException(getString(R.string.register08));
			// Compared after trimming both, so "sonne1 " and "sonne1" count as equal.
			if (!password.equals(field(R.id.text_password2))) throw new CheckException(getString(R.string.register09));
			// The country comes from the spinner's selected item and is never checked.
			String land = ((Spinner) findViewById(R.id.contact_country)).getSelectedItem().toString();

			// Every value is run through encodeStringToHTML, so "Jürgen" is sent as "J&#252;rgen";
			// the test server stores it decoded again, as the "Weiß" check shows.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "register"));
			params.add(new BasicNameValuePair("vorname", Helper.encodeStringToHTML(vorname)));
			params.add(new BasicNameValuePair("name", Helper.encodeStringToHTML(name)));
			params.add(new BasicNameValuePair("telefon", Helper.encodeStringToHTML(telefon)));
			params.add(new BasicNameValuePair("strasse", Helper.encodeStringToHTML(strasse)));
			params.add(new BasicNameValuePair("plz", Helper.encodeStringToHTML(plz)));
			params.add(new BasicNameValuePair("ort", Helper.encodeStringToHTML(ort)));
			params.add(new BasicNameValuePair("land", Helper.encodeStringToHTML(land)));
			params.add(new BasicNameValuePair("mail", Helper.encodeStringToHTML(mail)));
			params.add(new BasicNameValuePair("password", Helper.encodeStringToHTML(password)));
			// The vermittler field is sent unchecked, even when empty.
			params.add(new BasicNameValuePair("vermittler", Helper.encodeStringToHTML(field(R.id.text_vermittler))));
			super.startRequest("register", params, this, getString(R.string.register00));
		} catch (CheckException e) {
			// The message of the first failing check is shown and the method ends without any
			// request.
			super.showErrorMsg(e.getMessage());
		}
	}

	/** Zeigt die Meldung des Servers (mit der Kundennummer) und fuehrt zur Aktivierung */
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		try {
			// The dialog is shown only when the parent's handling reports success.
			if (super.onDataLoadSuccess(result, action)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The server's "meldung" text carries the new customer number, as the account test
				// checks.
				builder.setMessage(Helper.decodeHTMLtoString(result.getString("meldung")))
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							// The dialog is not cancelable, so OK is the only way on; it opens
							// Activate and finishes this screen so Back does not return to the
							// filled form.
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(getApplicationContext(), Activate.class));
								CreateAccount.this.finish();
							}
						});
				builder.create().show();
			}
		} catch (JSONException e) {
			// A missing "meldung" only logs the stack trace; no dialog appears.
			e.printStackTrace();
		}
		// Returns true on every path, including when the parent reported failure or the JSON
		// lacked the message.
		return true;
	}
}
