/*
 * Shows a placeholder right away and fetches the image URL on a fresh thread per call, handing the
 * decoded bitmap to the main thread through a Handler. The context passed to the constructor is
 * not kept.
 */
package de.taldatix.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Laedt ein Bild im Hintergrund und zeigt bis dahin die Ladegrafik.
 */
public class ImageLoader {

	/**
	 * Bound to the main looper, so setImageBitmap runs on the UI thread, where views must be
	 * changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/** Zeigt sofort die Ladegrafik; das Bild wird nur gesetzt, wenn der Server ein Bild liefert */
	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		imageView.setImageResource(loader);
		new Thread() {
			@Override
			public void run() {
				try {
					URLConnection conn = new URL(url).openConnection();
					String contentType = conn.getContentType();
					// A missing or non-image content type leaves the placeholder in place.
					if (contentType != null && contentType.startsWith("image/")) {
						InputStream in = conn.getInputStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// Any network or decode failure is only logged; the placeholder stays.
					Log.e("ImageLoader", "Bild nicht geladen: " + url, e);
				}
			}
		}.start();
	}
}
