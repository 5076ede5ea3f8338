/*
 * Edits the delivery address of one card. onCreate requests the stored address for the card id
 * held in the static cardid field, fills the five fields from the reply, and keeps the reply's
 * nachricht and ttf values in static fields. The store button validates name, street, a numeric
 * postal code and city, then sends all the values with nachricht and ttf in an edit_cardaddress
 * request. The reply to that request, tagged SAVEADRESSE, opens the shopping cart instead of
 * refilling the form.
 */
package de.taldatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Adresse extends TaldatixActivity implements View.OnClickListener {
    private EditText name;
    private EditText street;
    private EditText city;
    private EditText plz;
    private EditText land;
		
	/**
	 * nachricht, ttf and cardid are static and shared by all instances. cardid has to hold the
	 * card's id before this screen is created, and nachricht and ttf keep the values from the last
	 * load until the next load replaces them.
	 */
	public static String nachricht;
	public static String ttf;
	public static String cardid;
	/**
	 * Used both as the request tag and, in onDataLoadSuccess, to recognise the reply to a save.
	 */
	private static String SAVEADRESSE = "edit_cardaddress";
	private Animation animationEinblenden;
	
	public String CustomerId() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		/* template einbinden */
        setContentView(R.layout.adresse);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
	    View v = this.findViewById(R.id.anim_adresse);
	    v.startAnimation(animationEinblenden);
        
		/* init button */
		Button store_button = (Button)findViewById(R.id.store_contact_button);
        store_button.setOnClickListener(this);
                
        name = (EditText) findViewById(R.id.contact_name);
        street = (EditText) findViewById(R.id.contact_street);
        plz = (EditText) findViewById(R.id.contact_plz);
        city = (EditText) findViewById(R.id.contact_city);
        land = (EditText) findViewById(R.id.contact_land);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "loadadresse"));
		// The load request is tagged with the localized message01 text rather than SAVEADRESSE, so
		// its reply falls through to the code that fills the fields.
		params.add(new BasicNameValuePair("cardid", cardid));
		String message01 = getString(R.string.message01);
		startRequest(message01,params,this,null);        
    }
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result,String action) {
		try {
			if(super.onDataLoadSuccess(result,action) == true) {
				// The cart opens once the address is saved.
				if(action.equals(SAVEADRESSE)) {
					Intent t = new Intent(getApplicationContext(), ShoppingCar.class);
					startActivity(t);
					// Returning early keeps the save reply from being read as address data.
					return true;
				}
				// The fields are set one after another. A missing key throws JSONException partway
				// through, which leaves earlier fields set and later fields, as well as nachricht
				// and ttf, unchanged.
				TextView contact_name = (TextView)findViewById(R.id.contact_name);
				contact_name.setText(result.getString("name"));
				
				TextView contact_street = (TextView)findViewById(R.id.contact_street);
				contact_street.setText(result.getString("adresse"));
				
				TextView contact_plz = (TextView)findViewById(R.id.contact_plz);
				contact_plz.setText(result.getString("plz"));
				
				TextView contact_city = (TextView)findViewById(R.id.contact_city);
				contact_city.setText(result.getString("ort"));
				
				TextView contact_land = (TextView)findViewById(R.id.contact_land);
				contact_land.setText(result.getString("land"));
				
				nachricht = result.getString("nachricht");
				ttf = result.getString("ttf");
				
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}   
		return true;
    }

    public void onClick(View v) {
    	String message34 = getString(R.string.message34);
    	String message35 = getString(R.string.message35);
    	String message36 = getString(R.string.message36);
    	String message37 = getString(R.string.message37);
    	String message38 = getString(R.string.message38);
        switch(v.getId ()) {
            case R.id.store_contact_button:
                try {
                	// Checks run in the order name, street, postal code present, postal code
                	// numeric, city, and only the first failure's message is shown. land may be
                	// empty.
                	String surname_field = name.getText().toString().trim();
                	if(surname_field.length()==0) {
                		throw new CheckException(message34);
                    }              		
                	String street_field = street.getText().toString().trim();                	
                	if(street_field.length()==0) {
                		throw new CheckException(message35);
                    } 
                	String plz_field = plz.getText().toString().trim();                	
                	if(plz_field.length()==0) {
                		throw new CheckException(message36);
                    } 
                	// The parsed value is discarded; only whether it parses matters. "01067" and
                	// even "-123" pass, while "D-1234" and "99999999999", which is beyond int
                	// range, throw NumberFormatException and show message37.
                	try {
                        Integer.parseInt(plz_field);
                    } 
                    catch (NumberFormatException e) {                    	
                    	throw new CheckException(message37);
                    }
                	String city_field = city.getText().toString().trim();
                	String land_field = land.getText().toString().trim();
                	if(city_field.length()==0) {
                		throw new CheckException(message38);
                    }
                	            
                	List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("cardid",cardid));
					// Field values are trimmed and HTML-encoded. nachricht and ttf are sent as
					// loaded, encoded like the fields.
					params.add(new BasicNameValuePair("Name",Helper.encodeStringToHTML(surname_field)));
					params.add(new BasicNameValuePair("Adresse",Helper.encodeStringToHTML(street_field)));
					params.add(new BasicNameValuePair("Plz",Helper.encodeStringToHTML(plz_field)));
					params.add(new BasicNameValuePair("Ort",Helper.encodeStringToHTML(city_field)));
					params.add(new BasicNameValuePair("Land",Helper.encodeStringToHTML(land_field)));
					params.add(new BasicNameValuePair("Nachricht",Helper.encodeStringToHTML(nachricht)));					
					params.add(new BasicNameValuePair("ttf",Helper.encodeStringToHTML(ttf)));
					
					params.add(new BasicNameValuePair("action","edit_cardaddress"));
					// The reply comes back under SAVEADRESSE, which opens the cart.
					startRequest(SAVEADRESSE,params,this,null);  
                	
				} 
                catch (CheckException e) {
            		super.showErrorMsg(e.getMessage());                
            	}
                
                
            break;
        }
	}
}
