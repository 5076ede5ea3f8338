/*
 * Keeps one static list of every activity that registers itself in onCreate, so finishAll() can
 * close them all at once; register() ignores an activity already in the list.
 */
package de.taldatix;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Merkt sich die gestarteten Aktivitaeten, damit "Beenden" im Menue alle schliessen kann.
 */
public class ActivityRegistry {

	private static final List<Activity> activities = new ArrayList<Activity>();

	/** Registriert eine Aktivitaet; mehrfacher Aufruf speichert sie nur einmal */
	public static void register(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Schliesst alle registrierten Aktivitaeten */
	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared only after the loop, because removing entries while the for-each runs would
		// throw ConcurrentModificationException.
		activities.clear();
	}
}
