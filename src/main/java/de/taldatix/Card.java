/*
 * Member variant of the photo screen: it takes the capture and upload flow from NoMemberCreator
 * and only overrides its hooks, choosing its own layout and animation, naming the stored customer
 * as uploader, then saving the uploaded photo's name and opening EditPic in NEW mode.
 */
package de.taldatix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Menu;

/**
 * Neue Karte fuer Mitglieder: Foto aufnehmen oder aus der Galerie waehlen wie im NoMemberCreator,
 * hochladen unter der Kundennummer und danach in EditPic gestalten.
 */
public class Card extends NoMemberCreator {

	/** Das gewaehlte Foto, verkleinert auf hoechstens 874 Pixel Breite */
	public static Bitmap bitmap;

	{
		// Set in the instance initializer, at construction and before any lifecycle call.
		layout = R.layout.card;
		animation = R.id.anim_card;
	}

	public String CustomerId() {
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		// Falls back to "0" when no customer number has been stored.
		return pref.getString("CustomerId", "0");
	}

	@Override
	protected String uploader() {
		return CustomerId();
	}

	/** Das hochgeladene Foto wird die Bildnummer der neuen Karte */
	@Override
	protected void onUploaded(String fotoname) {
		SharedPreferences.Editor editor = getSharedPreferences("userdaten", MODE_PRIVATE).edit();
		editor.putString("Bildnummer", fotoname);
		// commit() writes synchronously, so the photo number is stored before EditPic starts.
		editor.commit();
		Greets.currentMode = Greets.Mode.NEW;
		startActivity(new Intent(getApplicationContext(), EditPic.class));
	}

	/** Mitglieder bekommen das Menue der Mitgliederseiten */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu2, menu);
		return true;
	}
}
