package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Invoice item of the PayPal billing stand-in. */
public class PayPalInvoiceItem {

	String name;
	String id;
	BigDecimal totalPrice;
	BigDecimal unitPrice;
	int quantity;

	public void setName(String name) {
		this.name = name;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
