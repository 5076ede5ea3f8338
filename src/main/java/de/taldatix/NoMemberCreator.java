/*
 * Lets a guest take a camera photo or pick a gallery image, reduces it to at most 874 pixels wide,
 * and uploads it as the picture for a new card. onActivityResult decodes the chosen file into the
 * shared static Card.bitmap, writes it as a JPEG to a fixed temporary file, shows a thumbnail and
 * reveals the greets button. That button uploads the temporary file under the ID from uploader. A
 * successful response passes the returned photo name to onUploaded, which opens the greeting
 * screen. onPause frees the bitmaps and hides the button again, so after returning the user has to
 * choose a new image. Subclasses can change layout, animation, uploader and onUploaded.
 */
package de.taldatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.taldatix.services.TaldatixActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NoMemberCreator extends TaldatixActivity implements View.OnClickListener {

	private static Bitmap bitmap;
	public static int GALLERY_PICTURE = 1;
	public static int CAMERA_PICTURE = 2;
	private String pathToImage = null;
	/**
	 * The log tag uses Card's class name, not this class's.
	 */
	public static String tag = Card.class.getSimpleName();
	private Uri fileUri;
	private File tempImage = null;
	/**
	 * Set back to true on every successful pick and set to false only when writing the temporary
	 * JPEG fails. It blocks the upload until another pick succeeds.
	 */
	private boolean picture_OK = true;
	/** Layout und Einblend-View; Card zeigt dieselbe Bildauswahl fuer Mitglieder */
	protected int layout = R.layout.nomember_card;
	protected int animation = R.id.anim_nomember_card;
	
	
	//Animation
	private Animation animationEinblenden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityRegistry.register(this);
		// Each processed image overwrites this single file under external storage, and it is the
		// file the greets button uploads.
		tempImage = new File( Environment.getExternalStorageDirectory() 
				+ File.separator + "temp_urlaubskarte" + File.separator + "temp.jpg");
		
		super.onCreate(savedInstanceState);
		setContentView(layout);
		
		// Clears the image shared with Card, so nothing from an earlier pick counts as selected
		// here.
		Card.bitmap = null;
		//OnClickListenner für die Auswahl der Bilder aus der Gallerie bzw neues Bild
		((Button) findViewById(R.id.new_card_from_camera)).setOnClickListener(this);
		((Button) findViewById(R.id.new_card_from_gallery)).setOnClickListener(this);
		// Den Warenkorb-Knopf gibt es nur beim Gast
		View warenkorb = findViewById(R.id.button_warenkorb);
		if (warenkorb != null) warenkorb.setOnClickListener(this);
		
		//Button wird erst nach auswahl eines Bildes sichtbar.
		Button to_greet = (Button) findViewById(R.id.greets_button);
		to_greet.setOnClickListener(this);
		to_greet.setVisibility(View.INVISIBLE);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        
        //Animation wird geladen
        animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		
        //Einblenden wird für alle View bestimmt
		View v = findViewById(animation);
        // The fade-in runs on whichever view the animation id names, so a subclass has to supply
        // an id that exists in its layout.
        v.startAnimation(animationEinblenden);

	}

	@Override
	public void onClick(View v){
		String message12 = getString(R.string.message12);

		switch (v.getId()){
		case R.id.new_card_from_camera:

			Intent t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//set the new uri location
			File f = new File(android.os.Environment.getExternalStorageDirectory(), "tmp.jpg");
			pathToImage = f.getPath();

			//start the Intent with URI
			fileUri = Uri.fromFile(f);
			t.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(t,CAMERA_PICTURE);

			break;
		case R.id.new_card_from_gallery:
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			// The chooser result comes back in onActivityResult with GALLERY_PICTURE, and the
			// picked URI arrives in data.
			startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), GALLERY_PICTURE);
			break;
		case R.id.greets_button:
            //if everything worked
            if(picture_OK){
                // Gets the kdnr for the upload from uploader; a guest uses the device ID.
                String deviceId = uploader();
            	
            	List<NameValuePair> params = new ArrayList<NameValuePair>();       
                params.add(new BasicNameValuePair("action", "upload"));
                params.add(new BasicNameValuePair("kdnr", deviceId));
                // Sends the temporary JPEG under the action key "file". onDataLoadSuccess does not
                // check this key and handles every successful response as an upload.
                super.startRequestWithFile("file", params, this, message12, tempImage.getAbsolutePath());
            }
            
			break;
		case R.id.button_warenkorb:
			Intent cartIntent = new Intent(getApplicationContext(), NoMemberShoppingCar.class);
			startActivity(cartIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		String filemanagerstring = null;

		//Wird nur ausgeführt wenn Daten zur Verfügung stehen

		String message13 = getString(R.string.message13);
		String message14 = getString(R.string.message14);
		String message15 = getString(R.string.message15);
		String message16 = getString(R.string.message16);

		if (resultCode == this.RESULT_OK){
			picture_OK = true;
			if (requestCode == GALLERY_PICTURE){
				fileUri = data.getData();
				// The raw URI path is kept as a fallback for file-manager URIs that the media
				// store cannot resolve to a file path.
				filemanagerstring = fileUri.getPath();
				String imagePath = getPath(fileUri);

				if(imagePath != null){
					pathToImage = imagePath;
				}
				else if(filemanagerstring != null){
					pathToImage = filemanagerstring ;
				}
				else{
					pathToImage = null;
				}
			}
			//try-catch-Block um eventuelle Exceptions abzufangen		        
			try{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathToImage, o);

				// Integer division gives a coarse subsample factor. For example, 3000 px wide
				// gives 3, while anything narrower than 1748 px gives 0 or 1, which decodes at
				// full size.
				int scale = o.outWidth / 874;
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				// For camera results pathToImage is still the path set before launching the
				// camera. If decoding fails, Card.bitmap stays null and the steps below are
				// skipped.
				Card.bitmap = BitmapFactory.decodeFile(pathToImage, o2);
			} catch (Exception e) {
				e.printStackTrace();
			}


			if(Card.bitmap != null){
				if(Card.bitmap.getWidth()>874){
					// Keeps the aspect ratio, multiplying before dividing to avoid truncation. For
					// example, 1500x1000 becomes 874 by 1000*874/1500 = 582.
					int newheight = (Card.bitmap.getHeight()*874/Card.bitmap.getWidth());
					Bitmap temp = Bitmap.createScaledBitmap(Card.bitmap, 874, newheight, true);

					// The larger original is freed right after the scaled copy exists, so the two
					// are not both held longer than needed.
					Card.bitmap.recycle();
					Card.bitmap = null;
					System.gc();
					Card.bitmap = temp;
				}
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Compresses to memory first, so the old temporary file is only replaced once
					// JPEG data exists.
					Card.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

					if(tempImage.exists())
						tempImage.delete();

					// Creates the folder on first use, because the fixed path's parent may not
					// exist yet.
					tempImage.getParentFile().mkdirs();
					tempImage.createNewFile();

					FileOutputStream fo = new FileOutputStream(tempImage);
					fo.write(bos.toByteArray());
					fo.close();
				} catch (IOException e) {
					super.showErrorMsg(message14);
					picture_OK = false;
				}

				//if everything worked
				if(picture_OK){
					((Button) findViewById(R.id.greets_button)).setVisibility(View.VISIBLE);

					((ImageView)findViewById(R.id.foto_thumbnail)).setImageBitmap(Card.bitmap);	            	            
				}
			}      
		} else if(resultCode == this.RESULT_CANCELED){
			// A cancelled pick and any other non-OK result both give the same toast and log entry,
			// and leave the current image unchanged.
			Toast.makeText(this, message15, Toast.LENGTH_SHORT).show();
			Log.v(tag, message16);
		}else{
			Toast.makeText(this, message15, Toast.LENGTH_SHORT).show();
			Log.v(tag, message16);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Wird hier recycled um den Speicher zu löschen
		if(Card.bitmap != null) Card.bitmap.recycle();
		
		// The thumbnail may hold a separate bitmap from Card.bitmap, so it is recycled on its own
		// before the view is cleared.
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView)findViewById(R.id.foto_thumbnail)).getDrawable();
		if(drawable != null && drawable.getBitmap() != null)
			drawable.getBitmap().recycle();

		((ImageView)findViewById(R.id.foto_thumbnail)).setImageBitmap(null);
		((ImageView)findViewById(R.id.foto_thumbnail)).destroyDrawingCache();
		
		((Button) findViewById(R.id.greets_button)).setVisibility(View.INVISIBLE);

		// Clearing the shared reference keeps Card and the next pick from using a recycled bitmap.
		Card.bitmap = null;

		System.gc();
	}

	/**
	 * Returns null when the query yields no cursor or no DATA column. Otherwise it reads the first
	 * row only.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		String s = null;

		int column_index = cursor == null ? -1 : cursor 
		.getColumnIndex(MediaStore.Images.Media.DATA);

		if(column_index >= 0) {
			// Only the first row is read, because a single image URI is expected to match one row.
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		}

		return s;
	}

	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action){
		try{
			if(super.onDataLoadSuccess(result, action)){
				// Runs only when the base class accepts the result. A response without "fotoname"
				// throws JSONException, which is only logged, so no greeting screen opens.
				onUploaded(result.getString("fotoname"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return true;
	}

	/** Kennung, unter der das Foto hochgeladen wird: beim Gast die Geraete-ID */
	protected String uploader() {
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the device ID from TelephonyManager as the guest's identifier.
		return tm.getDeviceId();
	}

	/** Nach dem Upload: der Gast schreibt seinen Gruss */
	protected void onUploaded(String fotoname) {
				SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		    	SharedPreferences.Editor editor = pref.edit();
		    	// Clears any font and greeting text left over from an earlier card, so the
		    	// greeting screen starts empty with the new photo.
		    	editor.putString("currentFont", null);
		    	editor.putString("currentGreetText", null);
		    	editor.putString("currentUploadedPhotograph", fotoname);
		    	// commit runs before the activity starts, so NoMemberGreets can already read the
		    	// new photo name.
		    	editor.commit();
		    	Greets.currentMode = Greets.Mode.NEW;
					
		    	Intent t = new Intent(getApplicationContext(), NoMemberGreets.class);
		    	startActivity(t);
	}

}
