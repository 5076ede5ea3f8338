/*
 * Static conversions used by the screens: form text to ASCII with numeric entities before sending,
 * entity text back to characters, money strings to float and back, and a power-of-two sample size
 * for decoding bitmaps. The methods keep no state.
 */
package de.taldatix.services;

import android.text.Html;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Umwandlungen zwischen Formular, Server und Anzeige.
 */
public class Helper {

	/**
	 * Zeichen ausserhalb von ASCII (Umlaute, ß, €) werden zu HTML-Entities, z.B. "ä" zu
	 * "&#228;". Die Formularfelder werden als ASCII uebertragen.
	 */
	public static String encodeStringToHTML(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Compares UTF-16 units, so "€" becomes "&#8364;", and a character outside the basic
			// plane becomes two entities, one per surrogate.
			if (c > 127) {
				builder.append("&#").append((int) c).append(';');
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/** Umkehrung von encodeStringToHTML: nur "&#228;" usw. werden wieder Zeichen, Zeilenumbrueche bleiben */
	public static String decodeHTMLEntities(String text) {
		Matcher m = Pattern.compile("&#(\\d{1,5});").matcher(text);
		StringBuffer buffer = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a decoded "$" or "\" from being read as a group reference by
			// appendReplacement; for example "&#36;" decodes to "$".
			m.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		}
		m.appendTail(buffer);
		return buffer.toString();
	}

	/** Texte des Servers mit HTML-Entities werden wieder zu lesbarem Text */
	public static String decodeHTMLtoString(String html) {
		return Html.fromHtml(html).toString();
	}

	/** Geldbetrag des Servers, "12,50" oder "12.50", als Zahl */
	public static float moneyStringToFloat(String money) {
		// "1.250,00" becomes "1.250.00", which parseFloat rejects with NumberFormatException.
		return Float.parseFloat(money.trim().replace(',', '.'));
	}

	/** Betrag mit zwei Nachkommastellen und Punkt, z.B. "12.50" */
	public static String floatToEuroString(float money) {
		// Locale.US fixes the decimal point regardless of the device locale, which could otherwise
		// give "12,50".
		return String.format(Locale.US, "%.2f", money);
	}

	/**
	 * Verkleinerung fuer BitmapFactory.Options.inSampleSize: halbiert, solange beide Seiten
	 * mindestens requiredSize bleiben, damit ein Bild nicht viel groesser als angezeigt dekodiert wird
	 */
	public static int sampleSize(int width, int height, int requiredSize) {
		int scale = 1;
		// For example 3000 by 2000 with requiredSize 874: 1500 and 1000 both reach 874, so scale
		// becomes 2; next 750 falls short, so 2 is returned. The result is always a power of two.
		while (width / scale / 2 >= requiredSize && height / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		return scale;
	}
}
