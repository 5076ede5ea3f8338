package com.paypal.android.MEP;

import java.util.ArrayList;

/** Invoice of the PayPal billing stand-in: its list of items. */
public class PayPalInvoiceData {

	private final ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();

	public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
		return invoiceItems;
	}
}
