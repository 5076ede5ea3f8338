/*
 * Base class of the app's screens: it adds the custom title feature, the options menu, coloured
 * toast messages, a cancelable progress dialog and the request flow to the server. Subclasses call
 * startRequest or startRequestWithFile, which check the network, show the progress dialog and run
 * an HTTPService with the activity as callback. The task later calls onDataLoadSuccess or
 * onDataLoadError, and both close the dialog. Subclasses override onDataLoadSuccess and call super
 * first to reuse its result check, while cancelling the progress dialog reaches onCancel, which
 * cancels the running service.
 */
package de.taldatix.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import de.taldatix.About;
import de.taldatix.Activate;
import de.taldatix.ActivityRegistry;
import de.taldatix.AppMenu;
import de.taldatix.CreateAccount;
import de.taldatix.Help;
import de.taldatix.Hilfe;
import de.taldatix.Login;
import de.taldatix.LoginForgotten;
import de.taldatix.NoMemberChoosePurchaseType;
import de.taldatix.NoMemberCreator;
import de.taldatix.NoMemberGreets;
import de.taldatix.NoMemberPayOkay;
import de.taldatix.NoMemberPurchaseLastschrift;
import de.taldatix.NoMemberPurchasePaypal;
import de.taldatix.NoMemberShoppingCar;
import de.taldatix.R;
import de.taldatix.Start;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaldatixActivity extends Activity implements
		OnCancelListener {

	/** ProgressDialog wird definiert */
	ProgressDialog dialog;

	/**
	 * Only the latest request is kept; starting another replaces the reference, so onCancel can no
	 * longer stop the earlier one.
	 */
	private HTTPService requestService;

	/* Ueberladen onCreate -> eigene Titelleiste aktivieren */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityRegistry.register(this);
		super.onCreate(savedInstanceState);

		// Must run before a subclass calls setContentView, so subclasses call super.onCreate first
		// and set the title layout with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Das passende Menue wird geladen
		MenuInflater inflater = getMenuInflater();
		// Wenn diese Activitaet zu den Start-, Hilfe- oder Bestellseiten gehoert
		if (this instanceof Hilfe || this instanceof About
				|| this instanceof Help || this instanceof Login
				|| this instanceof Start || this instanceof Activate || this instanceof CreateAccount|| this instanceof LoginForgotten || this instanceof NoMemberCreator|| this instanceof NoMemberGreets || this instanceof NoMemberShoppingCar|| this instanceof NoMemberChoosePurchaseType|| this instanceof NoMemberPurchasePaypal|| this instanceof NoMemberPayOkay|| this instanceof NoMemberPurchaseLastschrift) {
			// The listed start, help, account and order screens get mainmenu, AppMenu gets
			// mainmenu3 and every other screen gets mainmenu2.
			inflater.inflate(R.menu.mainmenu, menu);
		}
		// Wenn nicht
		else {
			// Wenn diese Activitaet das Menu (Ueber Menu Knopf) ODER Hilfe ist
			if (this instanceof AppMenu || this instanceof Hilfe) {
				inflater.inflate(R.menu.mainmenu3, menu);
			}
			// Sonst
			else {
				inflater.inflate(R.menu.mainmenu2, menu);
			}
		}

		return true;
	}

	// Ueberladene Methode
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent t = null;
		// Used by the exit dialog below: Yes calls ActivityRegistry.finishAll() and then ends the
		// process with System.exit(0), while No only closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked

					ActivityRegistry.finishAll();
					System.exit(0);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;

				}
			}
		};

		switch (item.getItemId()) {
		
		// Informationen
		case R.id.info:
			t = new Intent(getApplicationContext(), Help.class);
			startActivity(t);
			return true;
		case R.id.about:
			t = new Intent(getApplicationContext(), About.class);
			startActivity(t);
			return true;
		case R.id.close:
			String message_exit1 = getString(R.string.message_exit1);
			String message_exit2 = getString(R.string.message_exit2);
			String message_exit3 = getString(R.string.message_exit3);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message_exit1).setPositiveButton(message_exit2,
					dialogClickListener).setNegativeButton(message_exit3,
					dialogClickListener).show();
			return true;
		case R.id.start:
			t = new Intent(getApplicationContext(), Start.class);
			// CLEAR_TOP reuses an existing Start instance in the task and finishes the activities
			// above it instead of stacking a new copy; the menu case below does the same for
			// AppMenu.
			t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(t);
			return true;
		case R.id.hilfemenu:
			t = new Intent(getApplicationContext(), Hilfe.class);
			startActivity(t);
			return true;
		case R.id.menu:
			t = new Intent(getApplicationContext(), AppMenu.class);
			t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(t);
			return true;

		// Unknown items return false so the system can handle them.
		default:
			return false;
		}

	}

	/** Zeigt eine normale Meldung an */
	public void showNormalMsg(String msg) {
		Toast currentToast = Toast.makeText(this, msg, 3);
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.setDuration(Toast.LENGTH_LONG);
		currentToast.show();
	}

	/** Fehler werden in einem roten Banner angezeigt */
	public void showErrorMsg(String msg) {
		Toast currentToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// The colour is ARGB; the leading 77 is the alpha, so the banner stays partly transparent.
		currentToast.getView().setBackgroundColor(Color.parseColor("#77FF0000"));
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.show();
	}

	/** Warnungen werden in einem gelben Banner angezeigt */
	public void showWarningMsg(String msg) {
		Toast currentToast = Toast.makeText(this, msg, 3);
		currentToast.getView().setBackgroundColor(Color.parseColor("#77FFFF00"));
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.show();
	}

	/** ProgressDialog wird angezeigt */
	public void showProgressDialog(String msg) {
		String lade = getString(R.string.lade);
		if (msg == null) {
			// Indeterminate and cancelable, with this activity as cancel listener; a null msg
			// falls back to the lade string.
			dialog = ProgressDialog.show(this, "", lade, true, true, this);
		} else {
			dialog = ProgressDialog.show(this, "", msg, true, true, this);
		}
	}

	/** Wenn Progress abgeschlossen, Dialogfenster schliessen */
	public void finishProgressDialog() {
		// Does nothing when no dialog was ever shown.
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/** Beim Login wird die Sitzung beendet */
	@Override
	protected void onResume() {
		@SuppressWarnings("unused")
		String sitzungsende = getString(R.string.sitzungsende);
		super.onResume();

		if (this instanceof Login) {
			logout();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/** Sitzungsende, derzeit ohne Funktion */
	private void logout() {

	}

	/** Signalisiert, dass das ProgessDialog abgebrochen wurde */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Null before the first request; otherwise the latest service is aborted and its callback
		// suppressed.
		if (requestService != null) {
			requestService.cancel();
		}

	}

	/** Methode ueberprueft, ob eine Verbindung zum Internet besteht */
	protected boolean checkConnectivity() {
		String keinnetz = getString(R.string.keinnetz);
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected;
			// Without an active network the info is null, so the null check comes first; a network
			// must be both available and connected to count.
			if (conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected()) {
				connected = true;
			} else {
				connected = false;
			}
		
		// Callers need not report the missing network themselves, because this method already
		// shows the red keinnetz toast.
		if (!connected) {
			showErrorMsg(keinnetz);
		}
		return connected;
	}

	/** Startet den Request zum Server */
	protected void startRequest(String id, List<NameValuePair> params,
			TaldatixActivity callback, String msg) {
		// Without a network nothing is sent and no callback follows, so the caller gets neither
		// onDataLoadSuccess nor onDataLoadError.
		if (checkConnectivity()) {
			showProgressDialog(msg);
			requestService = new HTTPService(id, params, callback);
			requestService.execute();
		}
	}

	/** Methode Verschickt Dateien an Server */
	protected void startRequestWithFile(String id, List<NameValuePair> params,
			TaldatixActivity callback, String msg, String pathToFile) {
		// Same flow as startRequest; the file at pathToFile is added as a part named file, and the
		// path is not checked before the task runs.
		if (checkConnectivity()) {
			// startProgressDialog
			showProgressDialog(msg);
			// Der Request wird erstellt
			requestService = new HTTPService(id, params,
					callback, new File(pathToFile));
			// der Request wird ausgefuehrt
			requestService.execute();
		}
	}

	/** Wird aufgerufen, wenn das Server-Ergebnis erfolgreich war! */
	protected boolean onDataLoadSuccess(final JSONObject result, String action) {

		/*
		 * Ueberprueft, ob das Service Ergebnis okay war, oder nicht. Ist das
		 * Ergebnis okay, so wird "true" zurueckgegeben. Ansonsten wird eine
		 * Message ausgegeben und "false" zurueckgegeben.
		 */

		boolean stepDone = false;

		// result is never null here, because HTTPService sends a null result to onDataLoadError
		// instead.
		finishProgressDialog();
		try {
			// {"ergebnis":"okay"} returns true; {"ergebnis":"ERROR","error":"..."} shows the
			// decoded error text and returns false; a missing ergebnis field shows the parse error
			// and returns false.
			if (result.getString(AbstractHTTPService.RESULT_FIELD)
					.equalsIgnoreCase(AbstractHTTPService.RESULT_ERROR)) {
				this.showErrorMsg(Helper.decodeHTMLtoString(result
						.getString(AbstractHTTPService.RESULT_ERROR_MSG)));
			} else {
				stepDone = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.showErrorMsg(AbstractHTTPService.RESULT_PARSE_ERROR_MSG);
		}

		return stepDone;

	}

	/** Wird aufgerufen, wenn das Server-Ergebnis nicht erfolgreich war! */
	protected void onDataLoadError(String result, String action) {
		// Closes the progress dialog and shows the message as a red toast; HTTPService passes its
		// fixed transfer-error text here.
		finishProgressDialog();
		this.showErrorMsg(result);
	}

	/** Zustaendig fuer die Auswahl auf einer Liste */
	public void onItemSelected1(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
