package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/** Checkout screen of the PayPal billing stand-in: it takes no payment and ends unpaid. */
public class PayPalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
