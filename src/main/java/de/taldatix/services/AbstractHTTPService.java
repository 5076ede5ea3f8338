/*
 * Shared constants for the server protocol: the JSON field and values that mark success or error,
 * the message fields, a parse-error text and the endpoint HTTPService posts to.
 */
package de.taldatix.services;

public interface AbstractHTTPService {
	public static final String RESULT_FIELD = "ergebnis";
	public static final String RESULT_OK = "okay";
	public static final String RESULT_ERROR = "error";
	public static final String RESULT_OK_MSG = "meldung";
	public static final String RESULT_ERROR_MSG = "error";
	public static final String RESULT_PARSE_ERROR_MSG = "Error processing the server response.";
	
	public static final String main_url = "http://www.appserver.example/android";
	public static final String url = main_url + "/index.php";
}
