/*
 * Shows a form for one postal address (name, street, postcode, city, country) and sends it to the
 * server as a new or edited entry, or deletes it. onCreate prefills the fields from the static
 * contact when one is set, then requests the country list; onDataLoadSuccess fills the country
 * spinner from that reply and selects the contact's country. onClick validates the fields before
 * building a save request, opens the device contact picker, or asks for confirmation before a
 * delete request. onActivityResult copies the picked postal address into the fields. Each
 * request's reply comes back to onDataLoadSuccess under the action key it was started with, which
 * decides what happens next.
 */
package de.taldatix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.taldatix.data.Contact;
import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditContact extends TaldatixActivity implements View.OnClickListener{
	
	/**
	 * Shared across instances and read in onCreate: when non-null, the form is prefilled, the
	 * delete button is shown, and a save sends "editaddress" with its id. When null, a save sends
	 * "writeaddress" and delete only shows an error.
	 */
	public static Contact contact;
	
	/**
	 * Reads the customer number from the private "userdaten" preferences; returns "0" when none
	 * has been stored. It is sent as "kdnr" with save and delete requests.
	 */
	public String CustomerId(){
		SharedPreferences pref = getSharedPreferences("userdaten", MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}
	
	private Spinner spinner;
	/**
	 * The country to select once the spinner has entries; it stays null for a new contact, which
	 * selects index 0.
	 */
	private String selectedCountry = null;
	
	/**
	 * Keys passed to startRequest and compared with the action argument in onDataLoadSuccess to
	 * tell the three replies apart.
	 */
	private static String GETCOUNTRIES     = "getcountries";
	private static String NEWCONTACT     = "newcontact";
	private static String DELETECONTACT     = "deletecontact";
	
	private EditText name;
	private EditText street;
	private EditText plz;
	private EditText city;
	
	private Animation animationEinblenden;
	
	/**
	 * Country names in spinner order, set when the country reply arrives; null until then, so
	 * findIndexForCountry falls back to index 0.
	 */
	String[] countries_array = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    ActivityRegistry.register(this);
	    setContentView(R.layout.editcontact);
	    
	    //Beschreibungen vom id Button auf dem Layout und Action assignen
	    Button store_button = (Button) findViewById(R.id.store_contact_button);
	    store_button.setOnClickListener(this);

	    Button import_button = (Button) findViewById(R.id.button_addressbook_import);
	    import_button.setOnClickListener(this);
	
	    Button delete_button = (Button) findViewById(R.id.delete_contact_button);
	    delete_button.setOnClickListener(this);
	    // Hidden by default and shown only when an existing contact is being edited.
	    delete_button.setVisibility(View.GONE);
	    
	    name = (EditText) findViewById(R.id.contact_name);
	    street = (EditText) findViewById(R.id.contact_street);
	    plz = (EditText) findViewById(R.id.contact_plz);
	    city = (EditText) findViewById(R.id.contact_city);
	    spinner = (Spinner) findViewById(R.id.contact_country);
	    
	    if (contact != null)
	    {
	    	delete_button.setVisibility(View.VISIBLE);
	    	
	    	name.setText(contact.name);
	    	street.setText(contact.street);
	    	plz.setText(contact.plz);
	    	city.setText(contact.city);
	    	
	    	// The spinner has no entries yet at this point, so the country is remembered and
	    	// applied when the country list arrives.
	    	selectedCountry = contact.country;
	    }
	
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	
	    animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
	
	    View v = findViewById(R.id.anim_editcontact);
	    v.startAnimation(animationEinblenden);
	
	    // Laender ermitteln
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("action", "getcountries"));
	    
	    // No progress message is passed here; the GETCOUNTRIES branch of onDataLoadSuccess calls
	    // finishProgressDialog itself.
	    super.startRequest(GETCOUNTRIES, params, this, null);
	}
	
	/**
	 * All three buttons share this listener and are told apart by view id. The strings are loaded
	 * on every click, even those a branch does not use.
	 */
	public void onClick(View v)
	{
		
		//get all strings for this activity
		String message34 = getString(R.string.message34);
		String message35 = getString(R.string.message35);
		String message36 = getString(R.string.message36);
		String message37 = getString(R.string.message37);
		String message38 = getString(R.string.message38);
	    String message39 = getString(R.string.message39);
		String message40 = getString(R.string.message40);
		String message41 = getString(R.string.message41);
		String message42 = getString(R.string.message42);

		
		switch (v.getId()) {		
		case R.id.store_contact_button:
			try
			{
				// Fields are checked in form order and the first empty one throws, so only one
				// error message is shown per tap. Leading and trailing blanks are trimmed away, so
				// a field of only spaces counts as empty.
				String surname_field = name.getText().toString().trim();
		    	if (surname_field.length() == 0) {
		    		throw new CheckException(message34);
				}
		    	
		    	String street_field = street.getText().toString().trim();
		    	if (street_field.length() == 0) {
		    		throw new CheckException(message35);
				}
		    	
		    	String plz_field = plz.getText().toString().trim();
		    	if (plz_field.length() == 0) {
		    		throw new CheckException(message36);
				}
		    	try
		    	{
		    		// The postcode must parse as an int: "01067" passes as 1067 and is still sent
		    		// as typed, while "12a" or a value above 2147483647 throws and shows
		    		// message37.
		    		Integer.parseInt(plz_field);
		    	}
		    	catch (NumberFormatException e) {
		    		throw new CheckException(message37);
				}
		    	
		    	String city_field = city.getText().toString().trim();
		    	if (city_field.length() == 0) {
		    		throw new CheckException(message38);
				}
		    	
		    	
		    	// Without the country list there is nothing selected yet.
		    	if (spinner.getSelectedItem() == null) {
		    		throw new CheckException(getString(R.string.country_prompt));
		    	}
		    	String country = spinner.getSelectedItem().toString();
		    	
		    	
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("kdnr", CustomerId()));
		        // Each value is HTML-encoded before sending. The customer number and the contact
		        // id are sent as they are.
		        params.add(new BasicNameValuePair("Name", Helper.encodeStringToHTML(surname_field)));
		        params.add(new BasicNameValuePair("Adresse", Helper.encodeStringToHTML(street_field)));
		        params.add(new BasicNameValuePair("PLZ", Helper.encodeStringToHTML(plz_field)));
		        params.add(new BasicNameValuePair("Ort", Helper.encodeStringToHTML(city_field)));
		        params.add(new BasicNameValuePair("Land", Helper.encodeStringToHTML(country)));
		        
		        // The same NEWCONTACT key is used for both actions, so a create and an edit are
		        // handled alike in onDataLoadSuccess.
		        if (contact == null)
		        {
		        	params.add(new BasicNameValuePair("action", "writeaddress"));
		        }
		        else
		        {
		        	params.add(new BasicNameValuePair("action", "editaddress"));
		        	params.add(new BasicNameValuePair("id", contact.id));
		        }
		        
		        
		        // Any validation failure skips this call, and the CheckException message is shown
		        // as an error instead.
		        super.startRequest(NEWCONTACT, params, this, message39);
			}     
			catch(CheckException e) {
				super.showErrorMsg(e.getMessage());
			}
			
		    break;
		    
		case R.id.button_addressbook_import:
			
			// Lets the user pick a postal address from the device contacts. Request code 0 is the
			// one onActivityResult checks.
			Intent t = new Intent(Intent.ACTION_PICK);
			t.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
			startActivityForResult(t, 0);
			
            break;	
            
		case R.id.delete_contact_button:
			if (contact != null)
			{
            	// A contact without an id cannot be deleted on the server, so the same error is
            	// shown as when no contact is set.
            	if (contact.id == null || contact.id.equals("")){
            		super.showErrorMsg(message40);
    			} else {
    				
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				// The negative button only closes the dialog; the request is sent only from
    				// the "OK" button.
    				builder.setMessage(message41).setCancelable(true).setNegativeButton(message42,
    							new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    								}
    						}).setPositiveButton("OK",
    								new DialogInterface.OnClickListener() {
    						        public void onClick(DialogInterface dialog, int id) {
    						        	String message43 = getString(R.string.message43);
    						        		List<NameValuePair> params = new ArrayList<NameValuePair>();
    						    	        params.add(new BasicNameValuePair("action", "deleteaddress"));
    						    	        params.add(new BasicNameValuePair("kdnr", CustomerId()));
    						    	        // The server key here is "adressid", while the edit
    						    	        // request sends the same id as "id".
    						    	        params.add(new BasicNameValuePair("adressid", contact.id));
    						    	        EditContact.super.startRequest(DELETECONTACT, params, EditContact.this, message43);
    						           
    						    		}
    						    	});
    					AlertDialog alert = builder.create();
    					alert.show();
    				}
			} else {
				super.showErrorMsg(message40);
			}
			
		    break;

		default:
			break;
		}
	
	}
	
	
    /**
     * Handles the reply from the contact picker started with request code 0. On success it fills
     * the form from the first row of the picked postal entry. message44 is shown even if the
     * cursor has no rows; message45 is shown when the picker was cancelled or returned another
     * code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	//get all strings for this activity
	    String message44 = getString(R.string.message44);
		String message45 = getString(R.string.message45);
		
		if((requestCode == 0) && (resultCode == RESULT_OK)) {
		    Uri uri = data.getData();
		    // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
		    Cursor c = managedQuery(uri, null, null, null, null);
		    
		    if (c.moveToFirst()) {
		      // In StructuredPostal, DATA4 is the street, DATA9 the postcode, DATA7 the city and
		      // DATA10 the country. The display name goes into the name field.
		      String name = c.getString(c.getColumnIndex
		        (ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME));
		      String address = c.getString(c.getColumnIndex
		        (ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
		      String plz = c.getString(c.getColumnIndex
		        (ContactsContract.CommonDataKinds.StructuredPostal.DATA9));
		      String city = c.getString(c.getColumnIndex
				        (ContactsContract.CommonDataKinds.StructuredPostal.DATA7));
		      String country = c.getString(c.getColumnIndex
				        (ContactsContract.CommonDataKinds.StructuredPostal.DATA10));
		      
		      
		      // A missing value clears its field rather than leaving an earlier entry in place, so
		      // a partly filled address never mixes with old data.
		      if (name != null) {
		    	  EditContact.this.name.setText(name);
		      }
		      else {
		    	  EditContact.this.name.setText("");
		      }
		      
		      if (address != null) {
		    	  street.setText(address);
		      }
		      else {
		    	  street.setText("");
		      }
		      
		      if (plz != null) {
		    	  EditContact.this.plz.setText(plz);
		      }
		      else {
		    	  EditContact.this.plz.setText("");
		      }
		      
		      if (city != null) {
		    	  EditContact.this.city.setText(city);
		      }
		      else {
		    	  EditContact.this.city.setText("");
		      }
		      
		      if (country != null) {
		    	  // The country must match a spinner entry exactly; "germany" would not match
		    	  // "Deutschland" and falls back to index 0. Index 0 is also used if the country
		    	  // list has not arrived yet.
		    	  spinner.setSelection(findIndexForCountry(country));
		      }
		      else {
		    	  spinner.setSelection(0);
		      }
		         
		    }
		    super.showNormalMsg(message44);
		  }else {
			  super.showNormalMsg(message45);
		  }
    }	
    
    /**
     * Linear search for an exact, case-sensitive match in countries_array. It returns 0 when the
     * array is not loaded, when country is null (equals(null) is false), or when no entry matches,
     * so the first country is the default.
     */
    private int findIndexForCountry(String country)
    {
    	if(countries_array != null) {
    		for(int i = 0; i < countries_array.length; i++) {
    			if(countries_array[i].equals(country)) {
    				return i;
    			}
    		}
    	}
    	
    	return 0;
    }

	/**
	 * Routes each reply by its action key. For GETCOUNTRIES it builds the spinner. For NEWCONTACT
	 * and DELETECONTACT, the superclass decides whether the reply counts as success; if so, a
	 * confirmation is shown and the screen closes. A missing "ergebnis" field throws JSONException
	 * and returns false.
	 */
	@Override
	protected boolean onDataLoadSuccess(JSONObject result, String action) {
	
		//get all strings for this activity
		String message46 = getString(R.string.message46);
		String message47 = getString(R.string.message47);
		
		try {
			
			if (action.equals(GETCOUNTRIES))
			{
				super.finishProgressDialog();
				
			    String countries = result.getString("ergebnis");

			    
			    // The literal string "null" in "ergebnis" means no country list, and a
			    // single-entry list is used instead.
			    if(countries.equals("null")) {
			        			  
			    	countries_array = new String[] {
			    			"Deutschland"
			    	};
			    }
			    else {
			    	// The names are separated by "|", which must be escaped because split takes a
			    	// regex. For example, "Deutschland|Österreich|Schweiz" gives three entries.
			    	countries_array = countries.split("\\|");
			    }
			    		  
				// Adapter erzeugen
				ArrayAdapter<CharSequence> adapter = 
					new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, countries_array);

				// Laenderauswahl-Stil angeben
				adapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);

				// Adapter in das Spinner-Widget verwenden
				spinner.setAdapter(adapter);
				
				// Applies the country remembered in onCreate; for a new contact selectedCountry is
				// null and the first entry is selected.
				spinner.setSelection(findIndexForCountry(selectedCountry));
				
			}
			
			if (action.equals(NEWCONTACT))
			{
				// If the superclass does not report success, the screen stays open and the method
				// still returns true through the final return below.
				if (super.onDataLoadSuccess(result, action)) {
					super.showNormalMsg(message46);
					finish();
					return true;
				}
			}
			
			if (action.equals(DELETECONTACT))
			{
				if (super.onDataLoadSuccess(result, action)) {
					super.showNormalMsg(message47);
					finish();
					return true;
				}
			}
			
			// Reached for handled replies that did not close the screen, including the country
			// list and save or delete replies the superclass rejected.
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}

	
}
