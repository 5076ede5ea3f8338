/*
 * Unchecked exception that carries only a message.
 */
package de.taldatix.services;

@SuppressWarnings("serial")
public class TaldatixException extends RuntimeException {
	/** Standard Konstruktor */
	public TaldatixException(String message) {
		super(message);
	}

}
