/*
 * Menu screen shown after payment, reusing the start layout with three actions. The creator and
 * login buttons open their activities through a shared Intent. The rating button opens the app's
 * store page through a market: link.
 */
package de.taldatix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import de.taldatix.services.TaldatixActivity;

public class NoMemberPayOkay extends TaldatixActivity implements View.OnClickListener {
	private Animation animationEinblenden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityRegistry.register(this);
		setContentView(R.layout.start);
		
		Button startbutton = (Button) findViewById(R.id.button_start_creator);
		startbutton.setOnClickListener(this);
		
		Button loginbutton = (Button) findViewById(R.id.button_start_login);
		loginbutton.setOnClickListener(this);
		
		Button bewertungbutton = (Button) findViewById(R.id.button_bewertung);
		bewertungbutton.setOnClickListener(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this,
				R.anim.einblenden);
		View v = findViewById(R.id.anim_start);
		v.startAnimation(animationEinblenden);
	}
	
	public void onClick(View v){
		Intent t = null;
		// Handles events on Main menu buttons
		
		// Switch on View id
		switch (v.getId()) {
		// Only these two cases set t; the rating case starts its own activity and leaves t null.
		case R.id.button_start_creator:
			t = new Intent(getApplicationContext(), NoMemberCreator.class);
			break;
		case R.id.button_start_login:
			t = new Intent(getApplicationContext(), Login.class);
			break;
		case R.id.button_bewertung:
			// Opens the store listing directly instead of through t. Without an app for market
			// links nothing opens.
			Uri uri = Uri.parse("market://details?id=de.taldatix");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		// The null check skips the rating case and any unhandled view ID.
		if (t != null) {
			startActivity(t);
		}
	}
	
	
}
