/*
 * Shows the customer's archived postcards: a gallery of front-side thumbnails, a larger view of
 * the back side of the tapped card, and two buttons that move the selected card back to the cart
 * or delete it. onCreate sends an "archiv" request, and onDataLoadSuccess splits the returned
 * "vorschau" text into card ids and front and back image URLs, kept in three parallel lists.
 * AddImageTask then downloads the fronts into the ImageAdapter in the same order, so one gallery
 * position indexes all three lists. A tap stores that position in selectedIndex, and ShowImageTask
 * loads the back side. After a successful move or delete the activity starts itself again to
 * reload the list.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.io.IOException;
import java.io.InputStream;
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

public class Archiv extends TaldatixActivity implements View.OnClickListener {
	
	//customerid
	public String CustomerId()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("CustomerId", "0");
    }
	public String imageURL()
    {
    	SharedPreferences settings = getSharedPreferences("userdaten", MODE_PRIVATE);
    	return settings.getString("imageURL", "0");
    }
	
	//gallery objects
	private List<String> card_ids = new ArrayList<String>();
	/**
	 * Full URLs of the front images, in the same order as card_ids; AddImageTask loads these as
	 * thumbnails.
	 */
	private List<String> vorderseiten = new ArrayList<String>();
	/**
	 * Back image URLs, indexed by gallery position and loaded one at a time by ShowImageTask.
	 */
	private List<String> rueckseiten = new ArrayList<String>();
			
	private ImageView imgView;
	private Gallery g;
	 private Button card_in_wk;
	 private Button card_del;
	 private ImageAdapter imageAdapter;
	 private ProgressDialog dialog;
	 /**
	  * Stays -1 until a gallery item is tapped. The tap also makes the two action buttons visible,
	  * and both button handlers index card_ids with this value.
	  */
	 private int selectedIndex = -1;
	 private int cardsLoaded = 0;
	 private ProgressBar activityIndicator;
	 private Animation animationEinblenden;
	 
	//service actions
	private static String CART_LOAD = "loadCart";
	/**
	 * These action names are passed to startRequest and compared in onDataLoadSuccess to tell
	 * which request a response belongs to.
	 */
	static String CART_WK = "wkCart";
	static String CART_DELETE = "deleteCart";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(Archiv.this);
		setContentView(R.layout.archiv);
		card_in_wk = (Button) findViewById(R.id.card_in_wk);
		card_in_wk.setOnClickListener(this);
		
		 card_del = (Button) findViewById(R.id.card_del);
		 card_del.setOnClickListener(this);
		 
		 activityIndicator =(ProgressBar)findViewById(R.id.progressBar);
		 activityIndicator.setVisibility(View.GONE);
		 cardsLoaded = 0;

		imgView = (ImageView) findViewById(R.id.GalleryView);
		g = (Gallery) findViewById(R.id.Gallery);
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Each tap shows a blocking progress dialog that ShowImageTask dismisses once the back
			// image is set.
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				dialog = ProgressDialog.show(Archiv.this, "Loading Postcards",
						"Please wait...", true);
				selectedIndex = position;
				card_in_wk.setVisibility(View.VISIBLE);
				card_del.setVisibility(View.VISIBLE);
				new ShowImageTask().execute(position);
			}
		});		
		
		
		// The gallery gets its empty adapter inside refreshCart before the request goes out, so
		// thumbnails can be appended as they arrive.
		refreshCart();
		
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	    
	    /* animation */
    	animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
    	View v = findViewById(R.id.anim_archiv);
	    v.startAnimation(animationEinblenden);
	}

/**
 * Sends action=archiv with the customer number under the CART_LOAD action name, with message61a as
 * the last argument. The lists are not cleared here, and this runs only from onCreate.
 */
private void refreshCart() {
		
	    String message61 = getString(R.string.message61a);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "archiv"));
		params.add(new BasicNameValuePair("kdnr", CustomerId()));
		
		imageAdapter = new ImageAdapter(this);
		g.setAdapter(imageAdapter);
        super.startRequest(CART_LOAD, params, Archiv.this,message61);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is freed separately. A failed download leaves a null entry in the adapter,
		// and a null or a failing cast throws, so the per-item catch keeps the loop going for the
		// rest.
		for(int i = 0; i < imageAdapter.getCount();i++)
		{
			try
			{
				((BitmapDrawable)imageAdapter.getItem(i)).getBitmap().recycle();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

    @Override
    protected boolean onDataLoadSuccess(JSONObject result, String action)
    {	    	
        String message70a = getString(R.string.message70a);
        if (super.onDataLoadSuccess(result, action))
        {
            try 
            {
            	if(action.equals(Archiv.CART_LOAD))
            	{
            		// The literal text "null" (or a null) means the customer has no archived
            		// cards, and only message70a is shown. A missing "vorschau" key throws
            		// JSONException, which is caught below.
            		if(result.getString("vorschau")==null || result.getString("vorschau").equals("null"))
            		{
            			super.showNormalMsg(message70a);
            		}
            		else
            		{
            			// Records are separated by "|" and fields within a record by "*"; each
            			// record needs at least three fields: id, front file name, back file name.
            			// Example: "17*a.jpg*b.jpg|18*c.jpg*d.jpg" gives card_ids [17, 18] and the
            			// first front URL imageURL() +
            			// "/Members/kundenbilder/archiviert/Frontseiten/a.jpg".
            			String[] cards = result.getString("vorschau").split("\\|");
            			for(String card:cards)
            			{
            				String[] positions = card.split("\\*");
            				
            				card_ids.add(positions[0]);
            				vorderseiten.add(imageURL() + "/Members/kundenbilder/archiviert/Frontseiten/" + positions[1]);
            				rueckseiten.add(imageURL() + "/Members/kundenbilder/archiviert/Rueckseiten/" + positions[2]);
            			}
            			// The spinner stays visible until AddImageTask has published every
            			// thumbnail.
            			activityIndicator.setVisibility(View.VISIBLE);
            			new AddImageTask().execute();
            	        
            			return true;
            		}
            		
            	}
            	else if(action.equals(Archiv.CART_WK))
            	{
            		// With the default launch mode, relaunching Archiv with CLEAR_TOP while it is
            		// on top replaces this instance, so the new one starts with empty lists and
            		// requests the archive again.
            		super.showNormalMsg("Wird verschoben");
            		Intent t = new Intent(getApplicationContext(), Archiv.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(t);
            	}
            	else if(action.equals(Archiv.CART_DELETE))
            	{
            		super.showNormalMsg("Wurde gelöscht");

                    Intent t = new Intent(getApplicationContext(), Archiv.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(t);
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Returns true on every path, including after a caught JSONException or a rejected
        // response.
        return true;
    }
    
	class AddImageTask extends AsyncTask<Void,Drawable,Void> {
		
				@Override
				protected Void doInBackground(Void... paths) {
					

					// vorderseiten is filled completely before the task starts and is not changed
					// while it runs, so reading it off the UI thread sees the full list.
					for(String vorderseite:vorderseiten)	
					{
						// The adapter and notifyDataSetChanged belong to the UI thread, so each
						// item is added there through onProgressUpdate.
						publishProgress(LoadThumbnailFromURL(vorderseite));
					}
					return null;
				}
				@Override
				protected void onProgressUpdate(Drawable... values)				
				{
					// Items are appended in publish order, null results included, so adapter
					// position i keeps matching card_ids, vorderseiten and rueckseiten at index i.
					imageAdapter.addItem(values[0]);
					imageAdapter.notifyDataSetChanged();
				}
				
				@Override 
				protected void onPostExecute(Void v)
				{
					activityIndicator.setVisibility(View.GONE);
				}
		    }
			 
			private Drawable LoadThumbnailFromURL(String url) {
				      
				try{
			        URL picturefile = new URL(url);
			        URLConnection connection = picturefile.openConnection();
			        // Reading a header makes the connection send its request. It is disconnected
			        // right after, so the body is fetched again below.
			        String contenttype =  connection.getHeaderField("Content-Type");
			        ((HttpURLConnection) connection).disconnect();
			        
			        boolean isImage = (contenttype != null) && (contenttype.startsWith("image/"));
			        
			        if(isImage)
			        {
			                HttpGet httpRequest = new HttpGet(url);
				
			                HttpClient httpclient = new DefaultHttpClient();
			                HttpResponse response = httpclient
			            .execute(httpRequest);
			
			                HttpEntity entity = response.getEntity();
			                // The entity is buffered into memory before the client's connection
			                // manager is shut down, so the stream read afterwards does not depend
			                // on the closed connection.
			                BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			                httpclient.getConnectionManager().shutdown();
			                InputStream input = b_entity.getContent();
			
			                return Drawable.createFromStream(input, "src Name");

			        }
			        else
			        {
			            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
			            return new BitmapDrawable(b);
			        }
			  
				    
				    } catch (Exception e) {
				    	// Runs in the background task; the toast needs the UI thread.
				    	runOnUiThread(new Runnable() {
				    		public void run() {
				    			Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
				    		}
				    	});
				        Log.e(e.getClass().getName(), e.getMessage(), e);
				        
				        return null;
				    }
				      
				    
	  }
    
		/**
		 * Uses the same content-type check and placeholder as LoadThumbnailFromURL, but decodes
		 * the back image sampled towards 200dp, e.g. 400 pixels at a display density of 2.
		 * Failures are only logged and give null, with no toast.
		 */
		private Drawable LoadImageFromURL(String url) 
		{
		      
				try{
			        URL picturefile = new URL(url);
			        URLConnection connection = picturefile.openConnection();
			        String contenttype =  connection.getHeaderField("Content-Type");
			        ((HttpURLConnection) connection).disconnect();
			        boolean isImage = (contenttype != null) && (contenttype.startsWith("image/"));
			        
			        if(isImage)
			        {
			                HttpGet httpRequest = new HttpGet(url);
				
			                HttpClient httpclient = new DefaultHttpClient();
			                HttpResponse response = httpclient
			            .execute(httpRequest);
			
			                HttpEntity entity = response.getEntity();
			                BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			                httpclient.getConnectionManager().shutdown();
			        			       
			                return new BitmapDrawable(this.decodeStream(b_entity, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics())));

			        }
			        else
			        {
			            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
			            return new BitmapDrawable(b);
			        }

				    
				    } catch (Exception e) {
				        Log.e(e.getClass().getName(), e.getMessage(), e);
				        
				        return null;
				    }
		}
		
		/**
		 * The first pass with inJustDecodeBounds only fills the dimensions into o and returns no
		 * bitmap. The second pass decodes the image sampled down towards requiredSize.
		 */
		public Bitmap decodeStream(BufferedHttpEntity b_entity, int requiredSize) throws IOException {
		 
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// Reading getContent twice works because the BufferedHttpEntity holds the body in
				// memory and gives a fresh stream on each call.
				BitmapFactory.decodeStream(b_entity.getContent(), null, o);
		 
		 
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The sample factor comes from Helper.sampleSize, using the bounds measured above and
			// requiredSize.
			o2.inSampleSize = Helper.sampleSize(o.outWidth, o.outHeight, requiredSize);
				return BitmapFactory.decodeStream(b_entity.getContent(), null, o2);
		}

		/**
		 * Holds the decoded front images in load order and builds a new ImageView on every getView
		 * call, since convertView is ignored.
		 */
		public class ImageAdapter extends BaseAdapter {
			int mGalleryItemBackground;
			private Context mContext;
			ArrayList<Drawable> drawablesFromUrl = new ArrayList<Drawable>();
			public ImageAdapter(Context c) {
				mContext = c;
				// Index 0 of the GalleryTheme attributes supplies the item background; 0 is used
				// when it is not set.
				TypedArray a = obtainStyledAttributes(R.styleable.GalleryTheme);
				mGalleryItemBackground = a.getResourceId(0, 0);
				a.recycle();
			}
			
			public void addItem(Drawable draw)
			{
				drawablesFromUrl.add(draw);
					}
			
			public int getCount() {
				return drawablesFromUrl.size();
			}
			public Drawable getItem(int position) {
				return drawablesFromUrl.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = new ImageView(mContext);
				// The selection listener finds the neighbours by their position.
				imageView.setId(position);
				
				imageView.setImageDrawable(drawablesFromUrl.get(position));			
				// Every item is 200 by 155 dp, converted to pixels for the current display.
				final int width_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics());
				final int height_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,155,getResources().getDisplayMetrics());
				imageView.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setBackgroundResource(mGalleryItemBackground);
				
				// Because this runs in getView, the gallery's selection listener is replaced each
				// time an item view is built; every copy behaves the same.
				g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position,
							long id) {

						Animation grow = AnimationUtils.loadAnimation(Archiv.this, R.anim.grow);
						// prev and next are null at the list ends or when that neighbour view is
						// not currently attached, and the checks skip them.
						ImageView prev = (ImageView) parent.findViewById(position-1);
						if (prev != null)
							prev.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
						ImageView next = (ImageView) parent.findViewById(position+1);
						if (next != null)
							next.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
				        v.startAnimation(grow);
				        // The neighbours and the selected item are all set back to the same base
				        // size, so only the grow animation distinguishes the selected item.
				        v.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						System.out.println("NOTHING SELECTED");
					}
				});
				return imageView;
			}
			
			/**
			 * Remembers the last selected position and clears the grow animation on that view when
			 * the selection moves to another one.
			 */
			private class SelectListener implements AdapterView.OnItemSelectedListener {
				 
				private Animation grow;
				  
				  private int last = 0;

				
				public SelectListener() {
					grow = AnimationUtils.loadAnimation(Archiv.this, R.anim.grow);
				}

				    @Override
				        public void onItemSelected(AdapterView<?> p, View v, int pos,
				    		long id) {
				        View current = p.findViewById(last);
				        if (current != null && last != pos)
				        	current.clearAnimation();
				        v.startAnimation(grow);
				          last = pos;
		        }
				    @Override
				        public void onNothingSelected(AdapterView<?> parent) {
				}
			}
			
		}
		
		
		class ShowImageTask extends AsyncTask<Integer, Void, Drawable> {

			@Override
			protected void onProgressUpdate(Void... unused) {

			}
			
			@Override
			protected Drawable doInBackground(Integer... position) {
				return LoadImageFromURL(rueckseiten.get(position[0]));

			}

			@Override
			protected void onPostExecute(Drawable result) {
				
				// The previous back image's bitmap is freed before it is replaced; the cast
				// requires the view to hold a BitmapDrawable.
				if(imgView.getDrawable()!=null)
				{
					if(((BitmapDrawable)imgView.getDrawable()).getBitmap()!=null)
						((BitmapDrawable)imgView.getDrawable()).getBitmap().recycle();
				}
				

				ImageView image = (ImageView) findViewById(R.id.GalleryView);
				// A single 700 ms linear turn from 0 to 350 degrees around the point 15,15 pixels
				// from the view's top-left corner.
				final RotateAnimation anim = new RotateAnimation(0f, 350f, 15f, 15f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				anim.setDuration(700);
				image.startAnimation(anim);

				// result may be null after a failed download, which clears the view; the dialog
				// from the tap is dismissed either way.
				imgView.setImageDrawable(result);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				dialog.dismiss();
			}

		}


	public void onClick(View v) 
	{
		// Both buttons first ask for confirmation, and NEIN only closes the dialog. JA sends the
		// card id at selectedIndex under the CART_WK action, after which onDataLoadSuccess shows
		// its message and relaunches.
		if(v == card_in_wk)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Karte in den Warenkorb legen?")
					.setCancelable(true)
					.setNegativeButton("NEIN",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
					.setPositiveButton("JA",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("action",
											"zurueck_wk"));
									params.add(new BasicNameValuePair("cartid",
											card_ids.get(selectedIndex)));

									// Archiv.super reaches the inherited startRequest from inside
									// the anonymous listener.
									Archiv.super.startRequest(Archiv.CART_WK, params,
											Archiv.this, "Transfer Card....");
								}
							});
			AlertDialog alert = builder.create();
			alert.show();			
		}
		// Same flow as the cart button, with action deletecart and the CART_DELETE action name.
		if(v == card_del)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Karte aus Archiv löschen?")
					.setCancelable(true)
					.setNegativeButton("NEIN",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
					.setPositiveButton("JA",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("action",
											"deletecart"));
									params.add(new BasicNameValuePair("cartid",
											card_ids.get(selectedIndex)));

                                    Archiv.super.startRequest(Archiv.CART_DELETE, params,
                                            Archiv.this, "Karte gelöscht...");
								}
							});
			AlertDialog alert = builder.create();
			alert.show();			
		}
	}

}
