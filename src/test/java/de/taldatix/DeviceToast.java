/*
 * Robolectric calls this static makeText in place of Toast.makeText wherever the shadow is loaded.
 * The toast still comes from ShadowToast, so getTextOfLatestToast keeps working.
 */
package de.taldatix;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: a device gives a text toast its view while the target is below 30, which
 * showErrorMsg and showWarningMsg colour; Robolectric's own Toast builds none.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// The view is added only below target 30; apps targeting 30 or higher keep a toast without
		// a view.
		if (context.getApplicationInfo().targetSdkVersion < 30) {
			toast.setView(ToastPresenter.getTextToastView(context, text));
		}
		return toast;
	}
}
