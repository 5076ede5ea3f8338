/*
 * Start screen of the app: it wires three buttons, plays a fade-in, shows a one-time info dialog
 * and asks the server whether a newer version exists. onCreate reads AppInfo() to decide on the
 * info dialog, stores the flag and then calls refresh(), which hands a versionscheck request to
 * the inherited startRequest. The server answer comes back asynchronously in onDataLoadSuccess.
 * That method first lets the base class check the result field, then opens a second dialog when a
 * new version is reported.
 */
package de.taldatix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import de.taldatix.services.TaldatixActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startet die Anwendung
 */

public class Start extends TaldatixActivity implements OnClickListener {

	/** Transparenz Animation */
	private Animation animationFadein;
	/**
	 * Kept so the anonymous click listeners can build dialogs on this activity; inside them, this
	 * would refer to the listener.
	 */
	final Context context = this;

	/** Gibt den gespeicherten AppInfo-Wert der aktuellen Version zurueck */
	public String AppInfo() {

		// Preference file and key share one name, and onCreate is the only place that writes a
		// value there ("1"), so a fresh install gets the default.
		SharedPreferences sharedPreferences = getSharedPreferences("AppInfoV196", Context.MODE_PRIVATE);

		// Standardwert ist hier 0
		return sharedPreferences.getString("AppInfoV196", "0");
	}

	/** Zustaendig fuer die Erstellung der Aktivitaet */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityRegistry.register(this);
		// The base onCreate requests the custom title feature, which has to happen before
		// setContentView; setFeatureInt below then fills that title with its layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);

		/** Knopf zum Starten einer Urlaubskarte */
		Button startbutton = (Button) findViewById(R.id.button_start_creator);
		startbutton.setOnClickListener(this);

		/** Knopf zum Einloggen */
		Button loginbutton = (Button) findViewById(R.id.button_start_login);
		loginbutton.setOnClickListener(this);

		/** Knopf zum Bewerten */
		Button bewertungbutton = (Button) findViewById(R.id.button_bewertung);
		bewertungbutton.setOnClickListener(this);

		/* Eigene Titelleiste setzen */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		// Animation
		animationFadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
		View v = findViewById(R.id.anim_start);
		v.startAnimation(animationFadein);

		// AppInfo Prüfen der letzten Version
		if (AppInfo() == "0") {

			// The flag is written before the dialog opens, so the dialog appears on the first
			// start only; commit writes it to storage synchronously.
			SharedPreferences mySharedPreferences = getSharedPreferences("AppInfoV196", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("AppInfoV196", "1");
			editor.commit();
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.appinfo);
			dialog.setTitle("Neu in Version " + getString(R.string.version));
			
			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		// Versionspruefung beim Start
		refresh();
	}

	/** Zustaendig fuer die Aktionen auf die Klicks */
	@Override
	public void onClick(View v) {

		// Stays null for the rating button, which launches its own intent, so the shared
		// startActivity at the end runs only for the two navigation buttons.
		Intent t = null;
		switch (v.getId()) {

		// Wenn Erstellen geklickt
		case R.id.button_start_creator:
			t = new Intent(getApplicationContext(), NoMemberCreator.class);
			break;
			
		// Wenn Einloggen geklickt
		case R.id.button_start_login:
			t = new Intent(getApplicationContext(), Login.class);
			break;
		// Wenn Bewerten geklickt wird
		case R.id.button_bewertung:

			Uri uri = Uri.parse("market://details?id=de.taldatix");
			// Without an app that handles the market scheme the exception is only printed and the
			// click has no visible effect.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		}
		// Zur angegebenen Aktivität wechseln
		if (t != null) {
			startActivity(t);
		}

	}

	private void refresh() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "versionscheck"));
		params.add(new BasicNameValuePair("system", "urlaubskarte"));
		params.add(new BasicNameValuePair("version", getString(R.string.version)));

		String ladeversion = getString(R.string.ladeversion);
		// No message is passed, so the progress dialog shows the default loading text; this
		// activity receives the result.
		startRequest(ladeversion, params, this, null);
	}

	/** Zeigt bei einer neuen Version einen Hinweisdialog an */
	@Override
	@SuppressLint("CommitPrefEdits")
	protected boolean onDataLoadSuccess(final JSONObject result, String action) {

		boolean stepDone = false;
		// The base check closes the progress dialog and returns false when the result field
		// reports an error or is missing, in which case nothing more happens here.
		if (super.onDataLoadSuccess(result, action)) {
			try {
				// A missing newversion field throws JSONException and leaves stepDone false; the
				// text "null" means no newer version, so no dialog, but the step still counts as
				// done.
				if (!result.getString("newversion").equals("null")) {

					try {

						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.appinfo1);
						dialog.setTitle(getString(R.string.newversion));
						// if button is clicked, close the custom dialog
						Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
						dialogButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();

					}

					catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				stepDone = true;
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return stepDone;
	}
}
