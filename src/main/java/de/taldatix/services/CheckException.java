/*
 * Checked exception with an optional message, so callers must declare or catch it;
 * serialVersionUID is fixed at 1.
 */
package de.taldatix.services;

@SuppressWarnings("serial")
public class CheckException extends Exception {

	/**
	 * Standard Konstruktor
	 */
	public CheckException() {
		super();
	}

	/**
	 * Konstruktor mit Fehlermeldung
	 * 
	 * @param message
	 */

	public CheckException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
