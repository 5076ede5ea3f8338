/*
 * Reads the amount typed by the customer and routes to one of three purchase screens. The voucher
 * button skips the amount entirely. Direct debit stores the amount in the "userdaten" preferences
 * for PurchaseLastschrift. PayPal passes it through the static fields of PurchasePaypal, and when
 * the amount is below the stored minimum a dialog first asks whether the customer pays the fee;
 * fee and minimum are read from the same preferences, where login stores them.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

/**
 * Guthaben aufladen: Betrag eingeben und PayPal, Lastschrift oder Gutschein waehlen.
 */
public class ChoosePurchaseType extends TaldatixActivity implements View.OnClickListener {

	/** Zuschlag fuer die Lastschrift in Euro */
	float gebuehr_lastschrift = 0.20f;

	private Animation animationEinblenden;

	/**
	 * Returns 0 when no fee has been stored.
	 */
	public Float payPalFee() {
		return getSharedPreferences("userdaten", MODE_PRIVATE).getFloat("payPalFee", 0);
	}

	/**
	 * With nothing stored the minimum is 0, so no positive amount opens the fee dialog.
	 */
	public Float payPalMinimum() {
		return getSharedPreferences("userdaten", MODE_PRIVATE).getFloat("payPalMinimum", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.purchase_type);
		((ImageButton) findViewById(R.id.button_paypal)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button_bankeinzug)).setOnClickListener(this);
		((Button) findViewById(R.id.button_gutschein)).setOnClickListener(this);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = findViewById(R.id.anim_purchase_type);
		v.startAnimation(animationEinblenden);
	}

	public void onClick(View v) {
		// Checked before the amount is parsed, so a voucher can be redeemed with the amount field
		// empty.
		if (v.getId() == R.id.button_gutschein) {
			startActivity(new Intent(getApplicationContext(), PurchaseCredit.class));
			return;
		}
		float amount;
		try {
			String text = ((EditText) findViewById(R.id.text_credit_insert)).getText().toString();
			// Accepts comma or dot, so "12,50" and "12.50" both give 12.5; empty or non-numeric
			// text throws NumberFormatException and shows message18 without leaving the screen.
			amount = Helper.moneyStringToFloat(text);
		} catch (NumberFormatException e) {
			super.showErrorMsg(getString(R.string.message18));
			return;
		}

		switch (v.getId()) {
		case R.id.button_bankeinzug: {
			// amount_1 in Euro fuer die Anzeige, amount_2 in Cent mit Gebuehr fuer den Server
			SharedPreferences.Editor editor = getSharedPreferences("userdaten", MODE_PRIVATE).edit();
			// For example 12.5 is stored as "12.50".
			editor.putString("amount_1", Helper.floatToEuroString(amount));
			editor.putString("amount_2", String.valueOf(Math.round(amount * 100) + gebuehr_lastschrift * 100));
			editor.commit();
			startActivity(new Intent(getApplicationContext(), PurchaseLastschrift.class));
			break;
		}
		case R.id.button_paypal:
			// Set before the minimum check so both the dialog path and the direct path hand
			// PurchasePaypal the same amount.
			PurchasePaypal.amount = amount;
			// Unter dem Mindestbetrag entscheidet der Kunde, ob er die PayPal-Gebuehr traegt.
			if (amount < payPalMinimum()) {
				// For example, with a stored minimum of 10 an amount of 5 opens this dialog, while
				// 10 goes straight to PayPal with the fee not charged to the customer.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message19) + " " + Helper.floatToEuroString(payPalMinimum()) + " "
						+ getString(R.string.message20) + getString(R.string.message21)
						+ Helper.floatToEuroString(payPalFee()) + " " + getString(R.string.message22))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.message24), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only the negative button continues to PayPal, with the fee
								// marked as the customer's.
								PurchasePaypal.feePayedByCustomer = true;
								startActivity(new Intent(getApplicationContext(), PurchasePaypal.class));
							}
						})
						.setPositiveButton(getString(R.string.message23), new DialogInterface.OnClickListener() {
							// Does nothing beyond closing the dialog, leaving the customer on this
							// screen to change the amount.
							public void onClick(DialogInterface dialog, int id) {
								// Betrag korrigieren
							}
						});
				builder.create().show();
			} else {
				// Reset explicitly because the flag is static and may still be true from an
				// earlier choice below the minimum.
				PurchasePaypal.feePayedByCustomer = false;
				startActivity(new Intent(getApplicationContext(), PurchasePaypal.class));
			}
			break;
		}
	}
}
