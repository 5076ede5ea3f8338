/*
 * Shows a help screen made of seven collapsible sections, of which at most one is open at a time.
 * onCreate registers the activity with ActivityRegistry, sets the layout and custom title bar,
 * starts the einblenden animation, then hides all seven panels Hilfe0 to Hilfe6. Each button
 * btnHilfe0 to btnHilfe6 gets its own listener that makes the matching panel visible and sets the
 * other six to GONE. The screen therefore starts with every section closed and afterwards shows
 * exactly the section whose button was tapped last.
 */
package de.taldatix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import de.taldatix.services.TaldatixActivity;

public class Hilfe extends TaldatixActivity {
	/**
	 * Loaded from R.anim.einblenden in onCreate and started on the anim_programmhilfe view; it is
	 * read nowhere else in this class.
	 */
	private Animation animationEinblenden;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Activity superclass must be initialised before setContentView and the findViewById
		// calls below.
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		setContentView(R.layout.programmhilfe);

		// Swaps the window title for the custom_titlebar layout; this only has an effect if
		// FEATURE_CUSTOM_TITLE was requested on the window before setContentView.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		animationEinblenden = AnimationUtils.loadAnimation(this,
				R.anim.einblenden);
		// The animation runs on this container view, so everything inside it animates together; it
		// starts again each time onCreate runs, for example when a rotation recreates the
		// activity.
		final View v = findViewById(R.id.anim_programmhilfe);
		v.startAnimation(animationEinblenden);

		// Buttons and panels pair up by index: btnHilfeN opens the view with id HilfeN.
		final Button btnHilfe0 = (Button) this.findViewById(R.id.btnHilfe0);
		final View panelHilfe0 = this.findViewById(R.id.Hilfe0);
		// All seven panels start as GONE, so only the buttons show at first; GONE also takes the
		// panels out of the layout instead of leaving empty space.
		panelHilfe0.setVisibility(View.GONE);

		final Button btnHilfe1 = (Button) this.findViewById(R.id.btnHilfe1);
		final View panelHilfe1 = this.findViewById(R.id.Hilfe1);
		panelHilfe1.setVisibility(View.GONE);

		final Button btnHilfe2 = (Button) this.findViewById(R.id.btnHilfe2);
		final View panelHilfe2 = this.findViewById(R.id.Hilfe2);
		panelHilfe2.setVisibility(View.GONE);

		final Button btnHilfe3 = (Button) this.findViewById(R.id.btnHilfe3);
		final View panelHilfe3 = this.findViewById(R.id.Hilfe3);
		panelHilfe3.setVisibility(View.GONE);

		final Button btnHilfe4 = (Button) this.findViewById(R.id.btnHilfe4);
		final View panelHilfe4 = this.findViewById(R.id.Hilfe4);
		panelHilfe4.setVisibility(View.GONE);

		final Button btnHilfe5 = (Button) this.findViewById(R.id.btnHilfe5);
		final View panelHilfe5 = this.findViewById(R.id.Hilfe5);
		panelHilfe5.setVisibility(View.GONE);

		final Button btnHilfe6 = (Button) this.findViewById(R.id.btnHilfe6);
		final View panelHilfe6 = this.findViewById(R.id.Hilfe6);
		panelHilfe6.setVisibility(View.GONE);

		// Handler for section 0: shows Hilfe0 and collapses 1 to 6. Each handler looks the panels
		// up again through Hilfe.this.findViewById instead of using the final locals above, and
		// its parameter v hides the animated view v. Tapping the same button twice leaves its
		// panel open, because no handler sets its own panel back to GONE.
		btnHilfe0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hilfe.this.findViewById(R.id.Hilfe0).setVisibility(View.VISIBLE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Same pattern for section 1: every other panel is set to GONE and only Hilfe1 to VISIBLE,
		// so one section stays open no matter which was open before.
		btnHilfe1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe1).setVisibility(View.VISIBLE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Example for section 2: with Hilfe5 open, tapping btnHilfe2 hides Hilfe5 and the panels
		// that were already hidden, then shows Hilfe2.
		btnHilfe2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe2).setVisibility(View.VISIBLE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Handler for section 3. Adding an eighth section needs a new button and panel pair here,
		// plus an extra GONE line in each of the seven existing handlers.
		btnHilfe3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe3).setVisibility(View.VISIBLE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Handler for section 4, with the same lookup order from 0 to 6; only the panel matching
		// the button becomes VISIBLE.
		btnHilfe4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe4).setVisibility(View.VISIBLE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Handler for section 5: hides 0 to 4 and 6.
		btnHilfe5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe5).setVisibility(View.VISIBLE);
				final View panelHilfe6 = Hilfe.this.findViewById(R.id.Hilfe6);
				panelHilfe6.setVisibility(View.GONE);
			}
		});

		// Handler for section 6, the last panel: hides 0 to 5 and shows Hilfe6.
		btnHilfe6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View panelHilfe0 = Hilfe.this.findViewById(R.id.Hilfe0);
				panelHilfe0.setVisibility(View.GONE);
				final View panelHilfe1 = Hilfe.this.findViewById(R.id.Hilfe1);
				panelHilfe1.setVisibility(View.GONE);
				final View panelHilfe2 = Hilfe.this.findViewById(R.id.Hilfe2);
				panelHilfe2.setVisibility(View.GONE);
				final View panelHilfe3 = Hilfe.this.findViewById(R.id.Hilfe3);
				panelHilfe3.setVisibility(View.GONE);
				final View panelHilfe4 = Hilfe.this.findViewById(R.id.Hilfe4);
				panelHilfe4.setVisibility(View.GONE);
				final View panelHilfe5 = Hilfe.this.findViewById(R.id.Hilfe5);
				panelHilfe5.setVisibility(View.GONE);
				Hilfe.this.findViewById(R.id.Hilfe6).setVisibility(View.VISIBLE);
			}
		});
	}
}
