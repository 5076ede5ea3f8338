/*
 * Shows the static help layout under the custom title bar and plays the fade-in animation on its
 * content view.
 */
package de.taldatix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.taldatix.services.TaldatixActivity;

public class Help extends TaldatixActivity {

	private Animation animationEinblenden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    ActivityRegistry.register(this);
	    
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		
		// The custom title layout is applied right after setContentView, as in the other screens.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		
		View v = findViewById(R.id.anim_help);
		v.startAnimation(animationEinblenden);
		
	}

}
