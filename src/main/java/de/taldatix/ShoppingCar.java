/*
 * Shows the customer's shopping cart and lets them order, delete or edit its cards. onCreate wires
 * the views and calls refreshCart, which sends a CART_LOAD request through the inherited
 * startRequest; the base class later calls onDataLoadSuccess with the same action tag, and that
 * method branches on it. A cart reply fills three parallel lists (card ids, front URLs, back
 * URLs), and AddImageTask downloads the fronts one by one into the ImageAdapter behind the
 * Gallery. Tapping a gallery item stores selectedIndex and starts ShowImageTask, which shows that
 * card's back in the large ImageView. The delete, edit and address buttons read card_ids at
 * selectedIndex.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.taldatix.services.CheckException;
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

public class ShoppingCar extends TaldatixActivity implements View.OnClickListener
{
	/**
	 * Action tags passed to startRequest and matched again in onDataLoadSuccess to tell which
	 * reply arrived.
	 */
	static String CART_LOAD = "loadCart";
	static String CART_DELETE = "deleteCart";
	static String CART_ORDERED = "orderCart";
	static String EDIT_CARD = "editCard";
	static String EDIT_ADRESSE = "editAdresse";
	
	/**
	 * The three lists are filled in step from the same "vorschau" entries, so index i in each
	 * belongs to one card. Gallery position i matches because AddImageTask adds one thumbnail per
	 * front URL in list order, including null for failed downloads.
	 */
	private List<String> card_ids = new ArrayList<String>();
	private List<String> vorderseiten = new ArrayList<String>();
	private List<String> rueckseiten = new ArrayList<String>();
	
	/**
	 * Both values start at 0 and are replaced only when the cart reply carries "kosten" or
	 * "guthaben". If neither arrives, the order button's check 0 >= 0 passes.
	 */
	private float actualCardCosts = 0f;
	private float actualCredit = 0f;
	private ImageView imgView;
	private ImageAdapter imageAdapter;
	private ProgressBar activityIndicator;
	private Gallery g;
	/**
	 * Stays -1 until a gallery item is tapped. The delete and edit buttons are hidden by
	 * refreshCart and shown only by the item click, which sets this index first.
	 */
	private int selectedIndex = -1;
	private int cardsLoaded = 0;
	
	private TextView credit;
	private TextView cost;
	
	private Button adresseButton;
	private Button editButton;
	private Button deleteButton;
	
	/**
	 * Created by the gallery item click and dismissed by ShowImageTask.onPostExecute once the back
	 * image is shown.
	 */
	private ProgressDialog dialog;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // A first press of the back key is consumed, so it does not close this screen. Key repeats
        // and every other key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        { 
            return true;
        } 

        return super.onKeyDown(keyCode, event);
    }
	
	public String CustomerId()
	{
		// The customer number sent with every cart and order request, read from the "userdaten"
		// preferences. It falls back to "0" when none is stored.
		return getSharedPreferences("userdaten", MODE_PRIVATE).getString("CustomerId", "0");
	}
	
	public String imageURL()
	{
		// Base URL that refreshCart's reply handling puts in front of each image file name. It
		// falls back to "0" when none is stored.
		return getSharedPreferences("userdaten", MODE_PRIVATE).getString("imageURL", "0");
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Registers with ActivityRegistry before the base onCreate runs.
    	ActivityRegistry.register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoppingcar);
        
        deleteButton = (Button)findViewById(R.id.button_delete_card);
        deleteButton.setOnClickListener(this);
        editButton = (Button)findViewById(R.id.button_edit_card);
        editButton.setOnClickListener(this);
        adresseButton = (Button)findViewById(R.id.button_edit_adresse);
        adresseButton.setOnClickListener(this);
        credit = (TextView)findViewById(R.id.cart_credit);
        cost = (TextView)findViewById(R.id.cart_cost);
        activityIndicator = (ProgressBar)findViewById(R.id.progressBar);
        activityIndicator.setVisibility(View.GONE);
        // ((Button)…) lines: the order and new-card buttons are not kept in fields; their clicks
        // are told apart by view id in onClick.
        cardsLoaded = 0;
        ((Button)findViewById(R.id.button_cart_order)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_cart_new_card)).setOnClickListener(this);
        imgView = (ImageView)findViewById(R.id.GalleryView);
        g = (Gallery)findViewById(R.id.Gallery);
        
        g.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
            	// The dialog is indeterminate and stored in the field, because only the background
            	// task knows when the image is ready.
            	dialog = ProgressDialog.show(ShoppingCar.this, "Lade Postkarte", "Bitte warten", true);
            	
                selectedIndex  = position;
                adresseButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                
                // The tapped position goes to the task, which picks the back URL from rueckseiten.
                new ShowImageTask().execute(position);
            }
        });
        
        // Must run after g and the buttons are assigned, since refreshCart sets the adapter and
        // hides buttons.
        refreshCart();
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        Animation animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
        View v = findViewById(R.id.anim_shoppingcar);
        v.startAnimation(animationEinblenden);
    }
    
    private void refreshCart() 
    {
    	String message61 = getString(R.string.message61);
    	
    	List <NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "cart"));
        params.add(new BasicNameValuePair("kdnr", this.CustomerId()));
        // A fresh adapter replaces any previous one, so the gallery starts empty before the new
        // thumbnails arrive.
        imageAdapter = new ImageAdapter(this);
        g.setAdapter(imageAdapter);
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        // The reply comes back through onDataLoadSuccess with action CART_LOAD; message61 is the
        // text handed to the base request.
        super.startRequest(CART_LOAD, params, this, message61);
    }

	private void startNewCard() 
	{
		Intent t = new Intent(getApplicationContext(), Card.class);
    	// With CLEAR_TOP and SINGLE_TOP, an existing Card instance in the task is brought forward
    	// and receives the intent, and activities above it are closed, instead of a second Card
    	// being stacked.
    	t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
    	startActivity(t);
	}
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    
	    // Frees each thumbnail's bitmap memory. The per-item try keeps one failure from stopping
	    // the loop: a null entry from a failed download, or a drawable that is not a
	    // BitmapDrawable, throws inside it.
	    for (int i = 0; i < imageAdapter.getCount(); i++)
	    {
	    	try 
	    	{
				((BitmapDrawable)imageAdapter.getItem(i)).getBitmap().recycle();
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}
	    }
	}
    
    public void onClick(View v) 
    {
    	// Strings holen
    	String message62 = getString(R.string.message62);
    	String message63 = getString(R.string.message63);
    	String message65 = getString(R.string.message65);
    	String message66 = getString(R.string.message66);
    	String message68 = getString(R.string.message68);
    	String message69 = getString(R.string.message69);
    	String message77 = getString(R.string.message77);
    	String messageja = getString(R.string.messageja);
    	String messagenein = getString(R.string.messagenein);
    	
    	
        switch (v.getId()) 
        {
        	// Three outcomes, checked in order. If credit is below cost, the user is offered the
        	// purchase-type screen. If the cart has no cards, they are offered a new card.
        	// Otherwise they confirm, then the order is sent. Example: credit 5.00 and cost 7.50
        	// give the payment dialog, whatever the card count.
        	case R.id.button_cart_order:
        	{
        		// Mit der Bestellung kann erst begonnen werden, wenn genug Kohle auf dem Konto ist
        		if (actualCredit >= actualCardCosts)
        		{
	        		if (vorderseiten.size() > 0)
	        		{
	        			AlertDialog.Builder cardBuilder = new AlertDialog.Builder(this);
	    	    		cardBuilder.setMessage(message66)
	    	    		.setCancelable(true)
	    	    		.setNegativeButton(messagenein, new DialogInterface.OnClickListener() 
	    	    		{
	    	               // Empty handlers still give the dialog a cancel button; pressing it
	    	               // only closes the dialog.
	    	               public void onClick(DialogInterface dialog, int which) 
	    	               {
	    	               }
	    	            }
	    	    		)
	    	    		.setPositiveButton(messageja, new DialogInterface.OnClickListener() 
	    	    		{
	    	               public void onClick(DialogInterface dialog, int id) 
	    	               {
	    	            	   
	    	            	   // Wenn er bis hierhin gekommen ist, kann er die Bestellung absenden
	               		   
	            		   		List <NameValuePair> params = new ArrayList<NameValuePair>();
	               		   		// The archive checkbox is read at confirmation time, not when the
	               		   		// order button was pressed. It is cleared after it adds
	               		   		// "archivieren=ON", so a later order does not inherit it.
	               		   		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_archiv);
	            		   		if (checkBox.isChecked()) 
	            		   		{
									params.add(new BasicNameValuePair("archivieren", "ON"));
									checkBox.setChecked(false);
								}
	            		   		params.add(new BasicNameValuePair("action", "order"));
	    	            		params.add(new BasicNameValuePair("system", "urlaubskarte"));
	    	            		params.add(new BasicNameValuePair("kdnr", CustomerId()));
	    	            		// The ShoppingCar.super form reaches the base class's startRequest
	    	            		// from inside the anonymous listener. The reply arrives as
	    	            		// CART_ORDERED.
	    	            		ShoppingCar.super.startRequest(CART_ORDERED, params, ShoppingCar.this, "Ordering process is executed...");
	               	   			
	            		   }
	    	       		}
	    	      	);
	        		AlertDialog alert = cardBuilder.create();
	        		alert.show();
	        		
	        		} // if (vorderseiten.size() > 0)
	        		else
	        		{
	        			AlertDialog.Builder cardBuilder = new AlertDialog.Builder(this);
	    	    		cardBuilder.setMessage(message68)
	    	    		.setCancelable(true)
	    	    		.setNegativeButton(messagenein, new DialogInterface.OnClickListener() 
	    	    		{
	    	               public void onClick(DialogInterface dialog, int which) 
	    	               {
	    	            	   
	    	               }
	    	            }
	    	    		)
	    	    		.setPositiveButton(messageja, new DialogInterface.OnClickListener() 
	    	    		{
	    	               public void onClick(DialogInterface dialog, int id) 
	    	               {
	    	            	   // neue Grußkarte erstellen
	    	            	   startNewCard();
	    	               }
	    	       		}
	    	    		);
	    	    		
	    	    		AlertDialog alert = cardBuilder.create();
	    	    		alert.show();
	    	    		
					} // else zu if (vorderseiten.size() > 0)
        		
        		} // if (actualCredit >= actualCardCosts)
        		else
        		{
        			AlertDialog.Builder paymentBuilder = new AlertDialog.Builder(this);
	        		paymentBuilder.setMessage(message69)
		    		.setCancelable(true)
		    		.setNegativeButton(messagenein, new DialogInterface.OnClickListener() 
		    		{
		       			public void onClick(DialogInterface dialog, int which) 
		       			{
		       			}
		       			}
		    		)
		    		.setPositiveButton(messageja, new DialogInterface.OnClickListener() 
		    		{
		       			public void onClick(DialogInterface dialog, int id) 
		       			{
		       				// Zahlungsart auswählen
		       				Intent t = new Intent(getApplicationContext(), ChoosePurchaseType.class);
		       				startActivity(t);
		       			}
	       			}
	    			);
	    			
	    			AlertDialog alert = paymentBuilder.create();
	    			alert.show();
        		}
        		
        		break;
        	}
        	
        	// Deletion happens only after confirmation. The request carries the id of the card at
        	// selectedIndex, and the reply arrives as CART_DELETE.
        	case R.id.button_delete_card:
			{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(message62)
				.setCancelable(true)
				.setNegativeButton(message63, new DialogInterface.OnClickListener() 
				{
			           public void onClick(DialogInterface dialog, int which) 
			           {
			           }
			       }
				)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   List <NameValuePair> params = new ArrayList<NameValuePair>();
		               		params.add(new BasicNameValuePair("action", "deletecart"));
		               		params.add(new BasicNameValuePair("cartid", card_ids.get(selectedIndex)));
		               		ShoppingCar.super.startRequest(CART_DELETE, params, ShoppingCar.this, "Delete Card....");
			        	   			
			           }
		       		}
				);
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    		
	    		break;
	    	}
        	
	    	// Edit card and edit address send the same "showtext" request for the selected card.
	    	// Only the action tag differs, and onDataLoadSuccess uses it to choose what to open.
	    	case R.id.button_edit_card:
	    	{
	    		// Der Nutzer will eine vorhandene Grußkarte bearbeiten
	        	
	        	List <NameValuePair> params = new ArrayList<NameValuePair>();
	        	params.add(new BasicNameValuePair("action", "showtext"));
	    		params.add(new BasicNameValuePair("id", card_ids.get(selectedIndex)));
	    		super.startRequest(EDIT_CARD, params, this, message65);
	    		break;
	    	}
	    	
	    	case R.id.button_cart_new_card:
	    	{
	    		startNewCard();
	    		break;
	    	}
	    
	    	case R.id.button_edit_adresse:
	    	{	
	    		List <NameValuePair> params = new ArrayList<NameValuePair>();
	        	params.add(new BasicNameValuePair("action", "showtext"));	
	    		params.add(new BasicNameValuePair("id", card_ids.get(selectedIndex)));
	    		super.startRequest(EDIT_ADRESSE, params, this, message77);
	    		break;
        	}
	    
        }
    }

    @Override
    protected boolean onDataLoadSuccess(JSONObject result, String action) 
	{
    	
    	// Strings holen
    	String message70 = getString(R.string.message70);
    	String message71 = getString(R.string.message71);
    	String message72 = getString(R.string.message72);
        String message73 = getString(R.string.message73);
        String message74 = getString(R.string.message74);
        String message75 = getString(R.string.message75);
        String waehrung = getString(R.string.waehrung);
        
    	// The subclass handles the reply only when the base class reports success. This method
    	// returns true in every case.
    	boolean success = super.onDataLoadSuccess(result, action);
    	
		try {
			if (success) {
				// getString throws JSONException for a missing key, which jumps to the catch below
				// and skips the later fields. A JSON null is returned as the text "null", so that
				// text is treated as absent.
				if (action.equals(CART_LOAD)) 
				{
					if (result.getString("vorschau") != null && !result.getString("vorschau").equals("null")) 
					{
						// Karten im Shoppingcar exisiteren schon
						
					    String[] cards = result.getString("vorschau").split("\\|");
					    for (String card : cards)
					    {
					    	String[] positions = card.split("\\*");
					    	card_ids.add(positions[0]);
					    	vorderseiten.add(imageURL()+"/Members/kundenbilder/" + positions[1]);
					    	rueckseiten.add(imageURL()+"/Members/kundenbilder/" + positions[2]);
					    }
					    // The spinner is shown here and hidden by AddImageTask.onPostExecute when
					    // every front has been tried.
					    activityIndicator.setVisibility(View.VISIBLE);
					    new AddImageTask().execute();
					} else 
					{
						// Im Shoppingcar existieren noch keine Karten
						super.showNormalMsg(message70);
					}

					// Die Kosten der Karten auslesen
					if (result.getString("kosten") != null	&& !result.getString("kosten").equals("null")) 
					{
						actualCardCosts = Helper.moneyStringToFloat(result.getString("kosten"));
					}

					// Das vorhandene Guthaben des Nutzers auslesen
					if (result.getString("guthaben") != null && !result.getString("guthaben").equals("null")) 
					{
						actualCredit = Helper.moneyStringToFloat(result.getString("guthaben"));
					}

					// Both amounts are formatted with Helper.floatToEuroString and followed by the
					// currency string.
					cost.setText(message71 + " "+ Helper.floatToEuroString(actualCredit)+" "+waehrung);
					credit.setText(message72 + " "+ Helper.floatToEuroString(actualCardCosts)+" "+waehrung);	
				
				} else if (action.equals(CART_DELETE)) 
				{
		    		super.showNormalMsg(message73);
		        	// CLEAR_TOP without SINGLE_TOP finishes this instance and creates a new one,
		        	// so onCreate runs again and reloads the cart without the deleted card.
		        	Intent t = new Intent(getApplicationContext(), ShoppingCar.class);
		        	t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(t);
					
				} // if (action.equals(CART_DELETE))
				else if (action.equals(CART_ORDERED)) 
				{
					super.showNormalMsg(message74);
	            	// After a successful order the user returns to AppMenu, and activities above
	            	// it in the task are closed.
	            	Intent t = new Intent(getApplicationContext(), AppMenu.class);
					t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);
					
				} // if (action.equals(CART_ORDERED))
				else if(action.equals(EDIT_CARD))
				{
					try 
					{
						// "ergebnis" carries text|font|fontcolor. A reply with fewer than three
						// parts throws here and ends in the error message below.
						String[] data = result.getString("ergebnis").split("\\|");
						String text = data[0];
						String font = data[1];
						String fontcolor = data[2];
						
						if (text == null || font == null)
							throw new CheckException();
						
						// Font and text go to the shared preferences, trimmed. commit writes them
						// synchronously, so they are stored before Greets starts.
						SharedPreferences.Editor editor = getSharedPreferences("userdaten", MODE_PRIVATE).edit();
				    	editor.putString("currentFont", font.trim());
				    	editor.putString("currentGreetText", text.trim());
				    	editor.commit();
				    	// Greets sends its static colour with editcart, so the card keeps its own
				    	Greets.fontcolor = fontcolor.trim();
				    	
				    	// Die Karten ID auch mitschicken
				    	 
				    	Greets.cardid = card_ids.get(selectedIndex);
				    	// Greets is configured through static fields (colour, card id, mode) that
				    	// must be set before the intent starts it. MODIFY marks an edit of the
				    	// selected card rather than a new one.
				    	Greets.currentMode = Greets.Mode.MODIFY;
				    	Intent t = new Intent(getApplicationContext(), Greets.class);
				    	startActivity(t);
					} 
					catch (Exception e) 
					{
						super.showErrorMsg(message75);
					}
				} // if(action.equals(EDIT_CARD))
				else if(action.equals(EDIT_ADRESSE))
				{
					try 
					{	
						// Die Karten ID auch mitschicken
						Adresse.cardid = card_ids.get(selectedIndex);
				    	Intent t = new Intent(getApplicationContext(), Adresse.class);
				    	startActivity(t);
					} 
					catch (Exception e) 
					{
						super.showErrorMsg(message75);
					}
				} // if(action.equals(EDIT_ADRESSE))
			} // if(success)
		} // try
		catch (JSONException e) 
		{	
			e.printStackTrace();
		}
        
		return true;
	}
	
    private Drawable LoadThumbnailFromURL(String url)
    {
    	Drawable d = null;
    	try {
    		URL aURL = new URL(url);
    		// Reading the header makes a first connection used only to learn the Content-Type. The
    		// body is fetched by a second request only for "image/…" types.
    		URLConnection conn = aURL.openConnection();
    		String contentType = conn.getHeaderField("Content-Type");
    		((HttpURLConnection) conn).disconnect();
    		boolean isImage = (contentType != null && contentType.startsWith("image/"));

    		if (isImage)
    		{
	            HttpGet httpRequest = new HttpGet(url);
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpResponse response = httpclient.execute(httpRequest);
	            HttpEntity entity = response.getEntity();
	            // The buffered entity holds the whole body in memory, so the content can still be
	            // read after the connection manager is shut down on the next line.
	            BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
	            httpclient.getConnectionManager().shutdown();
	            d = Drawable.createFromStream(b_entity.getContent(), "src Name");
    		}
    		else
    		{
    			// A non-image response, such as an HTML error page, is shown as the bundled
    			// no_image picture.
    			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
    			d = new BitmapDrawable(bitmap);
    		}
		}
    	
		catch (Exception e) 
		{
			// On any failure the method returns null, which AddImageTask still adds to the
			// adapter. The toast is posted to the UI thread because this method runs in
			// doInBackground.
			d = null;
			// Runs in the background task; the toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG);
					toast.show();
				}
			});
           	Log.e(e.getClass().getName(), e.getMessage(), e);
        }
    	
    	return d;
    }
    
    private Drawable LoadImageFromURL(String url)
    {
    	BitmapDrawable d = null;
    	// Overwritten before use; the header check below decides the branch.
    	boolean isImage = true;
    	try {
    		URL aURL = new URL(url);
    		URLConnection conn = aURL.openConnection();
    		String contentType = conn.getHeaderField("Content-Type");
    		((HttpURLConnection) conn).disconnect();
    		isImage = (contentType != null && contentType.startsWith("image/"));

    		if (isImage)
    		{
	            HttpGet httpRequest = new HttpGet(url);
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpResponse response = httpclient.execute(httpRequest);
	            HttpEntity entity = response.getEntity();
	            BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
	            httpclient.getConnectionManager().shutdown();
	            
	            int dimensionsDip = 200;
	            Resources r = getResources();
	            // Target size for downsampling, 200 dp turned into pixels for this screen.
	            // Example: at density 2.0 this is 400 px.
	            int dimensionsPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionsDip, r.getDisplayMetrics());
	            
	            Bitmap tempBitmap = decodeStream(b_entity, dimensionsPx);
	            d = new BitmapDrawable(tempBitmap);
    		}
    		else
    		{	
    			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
    			d = new BitmapDrawable(bitmap);
    		}
		}
    	
		catch (Exception e) 
		{
			// Returns null without a toast. ShowImageTask then sets a null drawable, which clears
			// the large image.
			d = null;
           	Log.e(e.getClass().getName(), e.getMessage(), e);
        }
    	
    	return d;
    }
    
	/**
	 * The entity is buffered, so getContent can be read twice. The first pass decodes only the
	 * bounds into o; the second decodes the image sampled down towards requiredSize.
	 */
	public Bitmap decodeStream(BufferedHttpEntity b_entity, int requiredSize) throws IOException
    {
    	BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(b_entity.getContent(), null, o);
                   
       BitmapFactory.Options o2 = new BitmapFactory.Options();
       // BitmapFactory rounds inSampleSize down to a power of two. A value of 2 decodes a
       // 1600x1200 image as 800x600.
       o2.inSampleSize = Helper.sampleSize(o.outWidth, o.outHeight, requiredSize);
       return BitmapFactory.decodeStream(b_entity.getContent(), null, o2); 
     }

    /**
     * Downloads the front thumbnails off the UI thread, in the order of vorderseiten.
     */
    class AddImageTask extends AsyncTask<Void, Drawable, Void> 
    {
    	@Override
    	public Void doInBackground(Void... unused)
    	{
    		for (String url : vorderseiten) 
    		{
    			// Each result is published as soon as it is loaded, so the gallery grows one card
    			// at a time. Null results are published too, keeping positions aligned with
    			// card_ids.
    			publishProgress(LoadThumbnailFromURL(url));
    		}
    		return null;
    	}
    	
		// The adapter's list is changed on the UI thread only, where the gallery reads it.
		protected void onProgressUpdate(Drawable... thumbnail) 
		{
			imageAdapter.addItem(thumbnail[0]);
			imageAdapter.notifyDataSetChanged();
    	}
    	
    	protected void onPostExecute(Void unused) 
    	{
    		activityIndicator.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Loads the back of one card, chosen by gallery position, at a downsampled size.
     */
    class ShowImageTask extends AsyncTask<Integer, Void, Drawable> 
    {
    	protected Drawable doInBackground(Integer... position)
    	{
    		return LoadImageFromURL(rueckseiten.get(position[0]));
    	}
    	
    	protected void onProgressUpdate(Void ... unused)
    	{
    		
    	}
    	
    	protected void onPostExecute(Drawable d)
    	{
    		// The old bitmap is recycled before the new drawable replaces it. The view is given
    		// the new drawable a few lines later, so the recycled bitmap is not drawn again.
    		if (imgView.getDrawable() != null && ((BitmapDrawable)imgView.getDrawable()).getBitmap() != null)
            {
                ((BitmapDrawable)imgView.getDrawable()).getBitmap().recycle();
            }
            
    		// image and imgView refer to the same view id.
    		ImageView image = (ImageView) findViewById(R.id.GalleryView);
    		
            // One rotation from 0 to 350 degrees around the point (15, 15) in the view's own
            // pixels, lasting 700 ms and not repeated.
            RotateAnimation anim = new RotateAnimation(0, 350,15,15);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(0);
            anim.setDuration(700);
    		        
            // Start animating the image
            image.startAnimation(anim);
            
    		imgView.setImageDrawable(d);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Closes the dialog the gallery click opened, even when d is null.
			dialog.dismiss();
    	}
    }

    /**
     * Supplies the gallery with the downloaded thumbnails in arrival order. The item id is just
     * the position.
     */
    public class ImageAdapter extends BaseAdapter 
    {
    	ArrayList<Drawable> drawablesFromUrl = new ArrayList<Drawable>();
    	private Context mContext;
    	int mGalleryItemBackground;

        public ImageAdapter(Context c) 
        {
            mContext = c;
            // The theme's GalleryTheme attribute at index 0 gives the item background; 0 means
            // none. The TypedArray is recycled right after reading, as the platform requires.
            TypedArray a = obtainStyledAttributes(R.styleable.GalleryTheme);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public void addItem(Drawable d)
        {
        	drawablesFromUrl.add(d);
        }
        
        public int getCount() 
        {
            return drawablesFromUrl.size();
        }

        public Drawable getItem(int position) 
        {
            return drawablesFromUrl.get(position);
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new ImageView is built on every call; convertView is not reused.
            ImageView i = new ImageView(mContext);
            // The selection listener finds the neighbours by their position.
            i.setId(position);
            
            i.setImageDrawable(drawablesFromUrl.get(position)); 
            
            // Every item is 200 x 155 dp. Example: at density 1.5 this gives 300 x 232 px, since
            // 232.5 is truncated by the int cast.
            int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
            
            i.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
            i.setScaleType(ImageView.ScaleType.FIT_START);
            i.setBackgroundResource(mGalleryItemBackground);

            // Each getView call installs a new selection listener on the gallery, replacing the
            // one set before.
            g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	    {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
                {
                	 // On selection, the neighbours at position−1 and position+1, found by the ids
                	 // set in getView, are set back to the base size, and the selected view plays
                	 // the grow animation.
                	 Animation grow = AnimationUtils.loadAnimation(ShoppingCar.this, R.anim.grow);
                	 
                	 // reset the size of the previous image
                	 View oldView = parent.findViewById(position-1);
                	 ImageView oldImage = (ImageView)oldView;
                	 if (oldImage != null) 
                	 {
                		oldImage.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
					 }
                	 
                	 // reset the size of the next image
                	 View nextView = parent.findViewById(position+1);
                	 ImageView nextImage = (ImageView)nextView;
                	 if (nextImage != null) 
                	 {
                		 nextImage.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
					 }
                	 
                	v.startAnimation(grow);
                	v.setLayoutParams(new Gallery.LayoutParams(width_px,height_px));
                }

                public void onNothingSelected(AdapterView<?> parent) 
                {
                	// Only prints to standard output; nothing in the screen changes.
                	System.out.println("NOTHING SELECTED");
                }
            });
            
            return i;
        }
        
    	/**
    	 * Keeps the last selected position. When the selection moves, it stops the animation on
    	 * the previously selected view before growing the new one.
    	 */
    	private class SelectListener implements
        		AdapterView.OnItemSelectedListener {
            private Animation grow = AnimationUtils.loadAnimation(
            		ShoppingCar.this, R.anim.grow);
            private int last = 0;

            public SelectListener() 
            {

            }

            public void onItemSelected(AdapterView<?> parent, View v,
                    int position, long id) 
            {
                // The lookup relies on item ids being equal to positions, as set in getView. The
                // check skips clearing when the same item is selected again.
                View towards = parent.findViewById(last);
                if(towards != null && last != position)
                	towards.clearAnimation();
                
                v.startAnimation(grow);
                last = position;
            }

            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        }
    }
}
