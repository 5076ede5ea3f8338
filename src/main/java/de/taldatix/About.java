/*
 * Shows the about screen. It registers the activity with ActivityRegistry, sets the layout and
 * custom title bar, and then plays the einblenden animation once on the anim_about view.
 */
package de.taldatix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.taldatix.services.TaldatixActivity;

public class About extends TaldatixActivity {
	private Animation animationEinblenden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		View v = this.findViewById(R.id.anim_about);
		v.startAnimation(animationEinblenden);
	} 

}
