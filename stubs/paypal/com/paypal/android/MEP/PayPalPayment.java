package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Payment of the PayPal billing stand-in: holds what the app sets. */
public class PayPalPayment {

	String currencyType;
	String recipient;
	BigDecimal subtotal;
	int paymentType;
	PayPalInvoiceData invoiceData = new PayPalInvoiceData();
	String merchantName;
	String description;
	String customID;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		this.invoiceData = invoiceData;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}
}
