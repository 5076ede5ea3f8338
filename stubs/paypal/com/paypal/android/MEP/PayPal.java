package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Billing stand-in for the PayPal MEP library (not rebuilt): it initialises at once and its
 * checkout opens PayPalActivity, which answers unpaid (RESULT_CANCELED). Only a test's own call
 * delivers RESULT_OK.
 */
public class PayPal {

	private static PayPal instance;

	private boolean initialized;

	/** null until initWithAppID */
	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appID, int server) {
		instance = new PayPal();
		instance.initialized = true;
		return instance;
	}

	public boolean isLibraryInitialized() {
		return initialized;
	}

	/**
	 * This setter and the three after it ignore their argument here, whereas the PayPal library
	 * applies these settings to its checkout.
	 */
	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/** The checkout screen, with the payment's subtotal, custom id and items as extras */
	public Intent checkout(PayPalPayment payment, Context context) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra("subtotal", payment.subtotal.toPlainString());
		intent.putExtra("customID", payment.customID);
		StringBuilder items = new StringBuilder();
		for (PayPalInvoiceItem item : payment.invoiceData.getInvoiceItems()) {
			items.append(item.name).append('=').append(item.totalPrice.toPlainString()).append(';');
		}
		intent.putExtra("items", items.toString());
		return intent;
	}
}
