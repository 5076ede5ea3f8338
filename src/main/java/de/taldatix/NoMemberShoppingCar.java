/*
 * Shows this device's postcard cart as a gallery of thumbnails and lets the user view a card's
 * larger image, delete a card, start a new one or move on to payment. refreshCart sends a cart
 * request keyed by the device ID. onDataLoadSuccess parses the reply into three parallel lists and
 * starts AddImageTask, which downloads each thumbnail in the background and appends it to
 * imageAdapter on the UI thread. Tapping a gallery item records selectedIndex and runs
 * ShowImageTask, which loads the matching rueckseiten image into imgView. Delete and order replies
 * also come back through onDataLoadSuccess, which restarts this activity or returns to the menu.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NoMemberShoppingCar extends TaldatixActivity implements View.OnClickListener {
	
		
	public static final String Mode = null;
	
	/**
	 * Action keys passed to startRequest and compared in onDataLoadSuccess to tell replies apart.
	 */
	static String CART_LOAD = "loadCart";
	static String CART_DELETE = "deleteCart";
	static String CART_ORDERED = "orderCart";
	static String EDIT_CARD = "editCard";
	
	private Button deleteButton;
	private Button editButton;
	private Gallery g;
	private ImageView imgView;
	private ProgressDialog dialog;
	/**
	 * Parallel lists filled in one pass over the cart reply, so index i of each belongs to the
	 * same card. Because AddImageTask adds thumbnails in vorderseiten order, including null ones
	 * after failures, a gallery position equals that index.
	 */
	private List<String> card_ids = new ArrayList<String>();
	private List<String> vorderseiten = new ArrayList<String>();
	private List<String> rueckseiten = new ArrayList<String>();
	private float actualCardCosts = 0;
	private float actualCredit = 0;
	/**
	 * Stays -1 until a gallery item is tapped; the delete button only becomes visible at the
	 * moment this is set.
	 */
	private int selectedIndex = -1;
	private TextView credit;
	private TextView cost;
	private ProgressBar activityIndicator;
	private Animation animationEinblenden;
	private int cardsLoaded = 0;
	private ImageAdapter imageAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
		setContentView(R.layout.nomembers_shoppingcar);
		deleteButton = (Button) findViewById(R.id.button_delete_card);
		deleteButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.button_edit_card);
		editButton.setOnClickListener(this);
		credit = (TextView) findViewById(R.id.cart_credit);
		cost = (TextView) findViewById(R.id.cart_cost);
		activityIndicator = (ProgressBar) findViewById(R.id.progressBar);
		activityIndicator.setVisibility(View.GONE);
		cardsLoaded = 0;
		
		(findViewById(R.id.button_cart_order)).setOnClickListener(this);		
		(findViewById(R.id.button_cart_new_card)).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.GalleryView);	
		
		g = (Gallery)findViewById(R.id.Gallery);
		// A tap opens a blocking progress dialog that ShowImageTask's onPostExecute dismisses;
		// position indexes rueckseiten and card_ids.
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				dialog = ProgressDialog.show(NoMemberShoppingCar.this, "Lade Postkarte", "Bitte warten", true);
				selectedIndex = position;
				deleteButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				new ShowImageTask().execute(position);
			}
		});
		
		refreshCart();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);		
		
		View v = findViewById(R.id.anim_nomember_shoppingcar);
		v.startAnimation(animationEinblenden);
	}
	
	/**
	 * Each refresh installs a new, empty adapter so thumbnails from a previous load disappear, and
	 * hides the per-card buttons because nothing is selected in the new gallery. The reply is
	 * handled in onDataLoadSuccess under CART_LOAD.
	 */
	private void refreshCart() {
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		final String message61 = getString(R.string.message61);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "cart"));   
		params.add(new BasicNameValuePair("kdnr", deviceId));   
		// Removing images from cache
		this.imageAdapter = new ImageAdapter(this);		
		g.setAdapter(this.imageAdapter);
		deleteButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		super.startRequest(CART_LOAD, params, this,  message61);
	}

	/**
	 * With CLEAR_TOP and SINGLE_TOP, an existing NoMemberCreator in the back stack is brought
	 * forward and reused instead of a new one being stacked on top.
	 */
	private void startNewCard() {		
		Intent t = new Intent(getApplicationContext(), NoMemberCreator.class);
		t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(t);		
	}

	
	/**
	 * Recycles every thumbnail bitmap. Null entries from failed downloads, or drawables that are
	 * not BitmapDrawable, throw; the exception is caught and printed, so the loop goes on to the
	 * remaining items.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < this.imageAdapter.getCount(); i++) {
			try {
				BitmapDrawable d = (BitmapDrawable) this.imageAdapter.getItem(i);
				d.getBitmap().recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each button opens a dialog or an activity; only the positive answer in the delete dialog
	 * sends a request, and its reply reaches onDataLoadSuccess as CART_DELETE.
	 */
	public void onClick(View v) {		
		final String message62 = getString(R.string.message62);
		final String message63 = getString(R.string.message63);
		final String messageja = getString(R.string.messageja);
		final String messagenein = getString(R.string.messagenein);
				
		switch (v.getId()) {
		case R.id.button_cart_new_card:
			// Neue Karte entwerfen						
			startNewCard();
			break;
		case R.id.button_cart_order:
			final AlertDialog.Builder paymentBuilder = new AlertDialog.Builder(this);
			paymentBuilder.setMessage("Zur Zahlungsseite wechseln?")
				.setCancelable(true)
				.setNegativeButton(messagenein, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					};
				}).setPositiveButton(messageja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The payment screen is started on top, so this activity stays in the back
						// stack.
						Intent t = new Intent(getApplicationContext(), NoMemberChoosePurchaseType.class);
						startActivity(t);
					}
				});
				AlertDialog alert_payment = paymentBuilder.create();
				alert_payment.show();
			break;
		case R.id.button_delete_card:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message62)
			.setCancelable(true)
				.setNegativeButton(message63, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Nichts machen, soll ja nicht gelöscht werden;-)
						};
				})	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Karte löschen
							List<NameValuePair> params_delete = new ArrayList<NameValuePair>();
							params_delete.add(new BasicNameValuePair("action", "deletecart"));   
							// card_ids shares the gallery's indexing, so the ID sent belongs to
							// the tapped thumbnail.
							params_delete.add(new BasicNameValuePair("cartid", card_ids.get(selectedIndex)));							
							NoMemberShoppingCar.super.startRequest(CART_DELETE, params_delete, NoMemberShoppingCar.this, "Delete Card....");
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			break;
		case R.id.button_edit_card:
			final AlertDialog.Builder editBuilder = new AlertDialog.Builder(this);
			editBuilder.setMessage("Nur für Registrierte Nutzer")
			.setCancelable(true)
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						};
					});				
				AlertDialog alert_edit = editBuilder.create();
				alert_edit.show();
			break;
		default:
			break;		
		}
	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
		
		final String message70 = getString(R.string.message70);
		final String message72 = getString(R.string.message72);
		final String message73 = getString(R.string.message73);
		final String message74 = getString(R.string.message74);
		final String waehrung = getString(R.string.waehrung);
		
		// The base class decides whether the reply counts as a success; on failure none of the
		// branches below run, and true is still returned.
		boolean success = super.onDataLoadSuccess(result, action);
		try {
			
			if (success == true) {
				if (action.equals(CART_LOAD)) {							
					if ((result.getString("vorschau") != null)
							&& !(result.getString("vorschau").equals("null"))) {
						// Cards are separated by "|", and the fields of a card by "*": ID, front
						// image name, back image name. For example "A*f.jpg*b.jpg|B*g.jpg*c.jpg"
						// adds IDs A and B, and each image name is appended to the fixed image
						// base URL.
						String[] cards = result.getString("vorschau").split("\\|");
						for (String s : cards) {													
							String[] positions = s.split("\\*");
							card_ids.add(positions[0]);
							vorderseiten.add("http://www.postcards.example/Members/kundenbilder/" + positions[1]);
							rueckseiten.add("http://www.postcards.example/Members/kundenbilder/" + positions[2]);
						}
						// The indicator stays visible until AddImageTask's onPostExecute, after
						// the last thumbnail has been fetched.
						activityIndicator.setVisibility(View.VISIBLE);
						new AddImageTask().execute();
					} else 
						// Keine Karte vorhanden
						super.showNormalMsg(message70);									
							               
					// If kosten holds the text "null", the previous cost is kept, which is 0 on a
					// new activity. A missing vorschau or kosten key throws; the JSONException is
					// caught below and the text update is skipped.
					if ((result.getString("kosten") != null)
							&& !(result.getString("kosten").equals("null")))
						// Hier kosten der Karte(n) auslesen und anzeigen
						actualCardCosts = Helper.moneyStringToFloat(result.getString("kosten"));		
				
					// The cart cost is written into the TextView held in credit.
					credit.setText(message72 + " " + Helper.floatToEuroString(actualCardCosts) + " " + waehrung);
				
				} else if (action.equals(CART_DELETE)) {				
					super.showNormalMsg(message73);	
					
					// Starting this activity with CLEAR_TOP finishes the current instance and
					// creates a new one, which reloads the cart, so the lists and the gallery no
					// longer hold the deleted card.
					Intent t = new Intent(getApplicationContext(), NoMemberShoppingCar.class);
					t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);
					
				} else if (action.equals(CART_ORDERED)) {
					super.showNormalMsg(message74);
					// Gleich wieder zurück zum Hauptmenü					
					Intent t = new Intent(getApplicationContext(), AppMenu.class);
					t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	/**
	 * Loads the image for one gallery position from rueckseiten in the background and swaps it
	 * into imgView on the UI thread.
	 */
	class ShowImageTask extends AsyncTask<Integer, Void, Drawable> {
		
		@Override
		protected Drawable doInBackground(Integer... position) {
			return LoadImageFromURL(rueckseiten.get(position[0]));
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			return;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {			
			
			// The previous image's bitmap is recycled before it is replaced, to release its
			// memory. Both the drawable and its bitmap are checked first, because imgView starts
			// out empty.
			if (imgView.getDrawable() != null)
				if (((BitmapDrawable)imgView.getDrawable()).getBitmap() != null) 
					((BitmapDrawable)imgView.getDrawable()).getBitmap().recycle();
				
			ImageView image = (ImageView) findViewById(R.id.GalleryView);
			// Turns once from 0 to 350 degrees around the pixel point (15, 15) over 700 ms at
			// constant speed.
			RotateAnimation anim = new RotateAnimation(0f, 350f, 15f, 15f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(0);
			anim.setDuration(700);
			image.startAnimation(anim);
			imgView.setImageDrawable(drawable);

			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);	
			// Closes the dialog opened on tap; this also happens when drawable is null after a
			// failed load.
			dialog.dismiss();			
		}
	}
	
	
	/**
	 * Downloads thumbnails one after another in vorderseiten order and publishes each as soon as
	 * it arrives, so the gallery fills in step and keeps the same indexing as the lists.
	 */
	class AddImageTask extends AsyncTask<Void, Drawable, Void> {

		@Override
		protected Void doInBackground(Void... unused) {
			
			for (String url : vorderseiten) {
				publishProgress(LoadThumbnailFromURL(url));
			}
			
			return null;
		}

		// The adapter's list is changed on the UI thread only, where the gallery reads it.
		protected void onProgressUpdate(Drawable... thumbnail) {
			imageAdapter.addItem(thumbnail[0]);
			imageAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void unused) {
			activityIndicator.setVisibility(View.GONE);
		}
	}
	
	private Drawable LoadThumbnailFromURL(String url) {
		Drawable drawable;
		try {

			URL photoUrl = new URL(url);
			URLConnection connection = photoUrl.openConnection();
			String contentType = connection.getHeaderField("Content-Type");
			((HttpURLConnection) connection).disconnect();

			boolean isImage = contentType != null && contentType.startsWith("image/");

			if (isImage) {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				// The entity is already buffered, so its content can still be read after the
				// client is shut down.
				httpclient.getConnectionManager().shutdown();

				drawable = Drawable.createFromStream(bufferedHttpEntity.getContent(), "src Name");
			} else {
				// Drawable aus keinem Bild bauen
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				drawable = new BitmapDrawable(b);
			}
		} catch (Exception e) {
			// Runs in the background task; the toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
				}
			});
			Log.e(e.getClass().getName(), e.getMessage(), e);
			drawable = null;
		}
		
		return drawable;
	}
	
	/**
	 * Follows the same steps as LoadThumbnailFromURL, but decodes a downsampled bitmap aimed at
	 * 200 dp in pixels and, on failure, only logs the exception and returns null without a toast.
	 */
	private Drawable LoadImageFromURL(String url) {
		Drawable drawable;
		try {

			URL photoUrl = new URL(url);
			URLConnection connection = photoUrl.openConnection();
			String contentType = connection.getHeaderField("Content-Type");
			((HttpURLConnection) connection).disconnect();

			boolean isImage = contentType != null && contentType.startsWith("image/");

			if (isImage) {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				httpclient.getConnectionManager().shutdown();
				drawable = new BitmapDrawable(decodeStream(bufferedHttpEntity, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())));
			} else {
				// Drawable aus keinem Bild bauen
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				drawable = new BitmapDrawable(b);
			}
		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);
			drawable = null;
		}
		
		return drawable;
	}
	
	/**
	 * Decodes twice from the same buffered entity. The first pass uses inJustDecodeBounds to read
	 * only the dimensions; the second decodes with the sample size Helper.sampleSize derives from
	 * them and requiredSize. This works because a buffered entity can return its content again for
	 * the second pass.
	 */
	public Bitmap decodeStream(BufferedHttpEntity b_entity, int requiredSize) throws IOException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(b_entity.getContent(), null, o);

		// Bild verkleinert dekodieren
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = Helper.sampleSize(o.outWidth, o.outHeight, requiredSize);
		return BitmapFactory.decodeStream(b_entity.getContent(), null, o2);
		
	}	

	/**
	 * Holds drawables in load order. getView builds a new ImageView on every call rather than
	 * reusing convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		ArrayList<Drawable> drawablesFromUrl = new ArrayList<Drawable>();
		
		public ImageAdapter(Context c) {
			mContext = c;			
		    // Reads the first GalleryTheme attribute as the item background resource, or 0 if it
		    // is not set.
		    TypedArray a = obtainStyledAttributes(R.styleable.GalleryTheme);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public void addItem(Drawable item) {
			this.drawablesFromUrl.add(item);
		}
		
		public int getCount() {			
			return this.drawablesFromUrl.size();
		}

		public Drawable getItem(int position) {
			return this.drawablesFromUrl.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			// The selection listeners find the neighbours by their position.
			i.setId(position);
			i.setImageDrawable(this.drawablesFromUrl.get(position));

			// Converts 200 by 155 dp to pixels for the current screen density; at density 1.5 that
			// gives 300 by 232 px, because the cast truncates 232.5.
			int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
			int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			i.setLayoutParams(new Gallery.LayoutParams(width_px, height_px));
			i.setScaleType(ImageView.ScaleType.FIT_START);
			i.setBackgroundResource(mGalleryItemBackground);						
			// Every getView call installs a new listener on the gallery, replacing the previous
			// one. It sets the views with IDs position-1 and position+1 back to the normal size
			// and plays the grow animation on the selected view.
			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					Animation grow = AnimationUtils.loadAnimation(NoMemberShoppingCar.this, R.anim.grow);
					View sideView = parent.findViewById(position - 1);
					if (sideView != null) {
						final ImageView leftImage = (ImageView) sideView;
						leftImage.setLayoutParams(new Gallery.LayoutParams(width_px, height_px));
					}
					sideView = parent.findViewById(position + 1);
					if (sideView != null) {
						final ImageView rightImage = (ImageView) sideView;
						rightImage.setLayoutParams(new Gallery.LayoutParams(width_px, height_px));
					}
					v.startAnimation(grow);
					v.setLayoutParams(new Gallery.LayoutParams(width_px, height_px));
				}

				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("NOTHING SELECTED");
				}
			});
			return i;
		}

		private class SelectListener implements AdapterView.OnItemSelectedListener {

			private Animation grow;
			private int last = 0;

			public SelectListener() {
				this.grow = AnimationUtils.loadAnimation(NoMemberShoppingCar.this,
						R.anim.grow);
			}

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				View sideView = parent.findViewById(this.last);
				if (sideView != null) {
					if (this.last != position) {
						sideView.clearAnimation();
					}
				}
				v.startAnimation(this.grow);
				this.last = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		}
	}
}
