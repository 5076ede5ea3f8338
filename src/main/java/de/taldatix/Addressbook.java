/*
 * Shows the customer's contacts in a filterable list and sends the current card design, together
 * with the checked contacts, to the shopping cart. onResume requests the address list each time
 * the screen comes to the front. onDataLoadSuccess parses that reply into Contact objects behind
 * an AddressbookAdapter, or opens ShoppingCar when the reply belongs to the cart request. The
 * context menu and the new-contact button hand a contact, or null, to EditContact through its
 * static field. The card settings sent to the cart are read from the userdaten preferences.
 */
package de.taldatix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.taldatix.data.Contact;
import de.taldatix.services.AddressbookAdapter;
import de.taldatix.services.CheckException;
import de.taldatix.services.TaldatixActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Addressbook extends TaldatixActivity implements View.OnClickListener,View.OnCreateContextMenuListener {
	
	/**
	 * Static, so one value applies to every instance. It decides whether the cart button is made
	 * visible and is passed on to the adapter.
	 */
	public static boolean isSelectable = true;
	/**
	 * LOADCONTACTS and PUTTOCAR are passed as the first startRequest argument and compared with
	 * action in onDataLoadSuccess to tell the two replies apart.
	 */
	public static String LOADCONTACTS = "loadcontacts";
	public static String PUTTOCAR = "puttoshoppingcar";
	
	private ListView lv;
	private AddressbookAdapter adapter;
	private List<Contact> actualContacts;
	/**
	 * Never assigned, so it keeps the default 0. That 0 is both the id given to the menu item and
	 * the id checked in onContextItemSelected.
	 */
	private static int EDIT;
	private Animation animationEinblenden;
	/**
	 * Filters the list after each edit of the search field. Text typed before the first list has
	 * loaded is not applied, because adapter is still null then.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if(adapter!=null) {
				adapter.getFilter().filter(s);
			}
		}
	};
	
	
	/**
	 * Each getter below reads one key of the userdaten preferences and returns "0" when the key is
	 * missing, so the cart request then sends "0" for that parameter.
	 */
	public String CustomerId() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("CustomerId", "0");
	}
	public String Bildnummer() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("Bildnummer", "0");
	}
	public String currentGreetText() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("currentGreetText", "0");
	}
	public String currentFont() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("currentFont", "0");
	}
	public String template() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("template", "0");
	}
	public String clip() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("clip", "0");
	}
	public String maske() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("maske", "0");
	}
	public String text() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("text", "0");
	}
	public String imagetext() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("imagetext", "0");
	}
	public String fronttext() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("fronttext", "0");
	}
	public String effekt() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("effekt", "0");
	}
	public String color() {
		SharedPreferences pref = getSharedPreferences("userdaten",Activity.MODE_PRIVATE);
		return pref.getString("color", "0");
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back presses are consumed on the first key-down, so the back key cannot leave this
		// screen. Repeats of a held key and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ActivityRegistry.register(this);
		setContentView(R.layout.adressbook);
		Button b = (Button)this.findViewById(R.id.add_to_shoppingcar_button);
		b.setOnClickListener(this);
		// The button is only ever made visible here. When isSelectable is false, the layout's own
		// visibility setting stays in place.
		if(isSelectable) {
			b.setVisibility(View.VISIBLE);
		}
		Button newContactButton = (Button)this.findViewById(R.id.new_contact_button);
		newContactButton.setOnClickListener(this);		
		EditText et = (EditText) this.findViewById(R.id.contact_filter);
		et.addTextChangedListener(filterTextWatcher);			
		lv = (ListView)this.findViewById(R.id.contact_list);
		lv.setItemsCanFocus(false);
		registerForContextMenu(lv);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar);
		
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
	    View v = this.findViewById(R.id.anim_adressbook);
	    v.startAnimation(animationEinblenden);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than in onCreate refreshes the list after returning from
		// EditContact. Each reply rebuilds the contacts and the adapter.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action","readaddress"));
		params.add(new BasicNameValuePair("kdnr",CustomerId()));
		String message05 = getString(R.string.message05);
		super.startRequest(LOADCONTACTS,params,this,message05);
	}
	
	@Override
	protected boolean onDataLoadSuccess(JSONObject result,String action) {
		String message06 = getString(R.string.message06);
		String message07 = getString(R.string.message07);
		if(super.onDataLoadSuccess(result,action) == true) {
			try {
				if(action.equals(LOADCONTACTS)) {
					String resultstring = result.getString("adressen");
					// A reply whose adressen value is the string "null" counts as an empty address
					// book. The catch below shows message07, not the message06 thrown here.
					if(resultstring.equals("null")) throw new CheckException(message06);
					// Records are separated by | and fields by *, in the order id, name, street,
					// plz, city, country. For example, "3*A*B*1*C*D|4*E*F*2*G*H" yields two
					// contacts with ids 3 and 4.
					String[] contacts = resultstring.split("\\|"); 
					this.actualContacts = new ArrayList<Contact>();
					for(String contact : contacts) {
						Contact c = new Contact();
						// The -1 limit keeps trailing empty fields. "5*X****" gives six entries,
						// four of them empty, whereas the default split would give two entries and
						// data[2] would throw ArrayIndexOutOfBoundsException.
						String[] data = contact.split("\\*", -1);
						c.id = data[0];
						c.name = data[1];
						c.street = data[2];
						c.plz = data[3];
						c.city = data[4];		
						c.country = data[5];
						actualContacts.add(c);		
					}
					// A new adapter replaces the old one on each load. This code does not pass the
					// text already in the search field to the new adapter; that only happens on
					// the field's next edit.
					adapter = new AddressbookAdapter(this,R.id.contactitem,actualContacts,isSelectable);
					lv.setAdapter(adapter);
				}
				if(action.equals(PUTTOCAR)) {
					Intent t = new Intent(getApplicationContext(), ShoppingCar.class);
					// CLEAR_TOP finishes the activities above an existing ShoppingCar in the back
					// stack, this one included, instead of piling a new one on top.
					t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);
				}                      
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(CheckException e) {
				super.showErrorMsg(message07);
			}
		}
		return true; 	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		String message08 = getString(R.string.message08);
		String message09 = getString(R.string.message09);
		menu.setHeaderTitle(message08);
		menu.add(0,EDIT,0,message09);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
      if(item.getItemId() == EDIT ) {
    	  // The position comes from the long-pressed row and is looked up in the adapter, so it
    	  // refers to the adapter's current item list.
    	  int selectedPos = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
    	  // EditContact receives the contact through its static field, which must be set before
    	  // the activity is started.
    	  EditContact.contact = adapter.getItem(selectedPos);
    	  Intent t = new Intent(getApplicationContext(), EditContact.class);
    	  startActivity(t);
      }
	  return true;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the filter watcher from the search field when the screen is destroyed.
		EditText et = (EditText) this.findViewById(R.id.contact_filter);
		et.removeTextChangedListener(filterTextWatcher);
	}
	@Override
	public void onClick(View v) {
		String message10 = getString(R.string.message10);
		String message11 = getString(R.string.message11);
		switch(v.getId()) {
			case R.id.new_contact_button:
				// Clearing the static field makes sure no previously edited contact is handed
				// over.
				EditContact.contact=null;
				Intent t = new Intent(getApplicationContext(), EditContact.class);
				startActivity(t);
				break;
			case R.id.add_to_shoppingcar_button:
				try {
					// The request is sent only when the adapter's checkcounter is not zero.
					// Otherwise, including before the list has loaded, message10 is shown through
					// the CheckException path.
					if(adapter != null && adapter.checkcounter != 0) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action","receiver"));
						params.add(new BasicNameValuePair("kdnr",CustomerId()));
						params.add(new BasicNameValuePair("fotoname",Bildnummer()));
						params.add(new BasicNameValuePair("text",currentGreetText()));
						params.add(new BasicNameValuePair("font",currentFont()));
						params.add(new BasicNameValuePair("templ",template()));
						params.add(new BasicNameValuePair("clip",clip()));
						params.add(new BasicNameValuePair("maske",maske()));	
						params.add(new BasicNameValuePair("imagetext",text()));	
						params.add(new BasicNameValuePair("fronttext",fronttext()));	
						params.add(new BasicNameValuePair("fontcolor",color()));	
						params.add(new BasicNameValuePair("system","Urlaubskarte"));
						params.add(new BasicNameValuePair("effekt", effekt()));	
						
							   // Each checked contact adds one more Adressbuch[] parameter
							   // carrying its id, so three checked contacts send that key three
							   // times.
							   for(Contact c : actualContacts) {
							   		if(c.hasBeenChecked) {
							   	 	    params.add(new BasicNameValuePair("Adressbuch[]",c.id));
							   		}
							   }								   	
						super.startRequest(Addressbook.PUTTOCAR,params,this,message11);
					} else {
						throw new CheckException(message10);
					}
				} catch(CheckException e) {
					super.showErrorMsg(e.getMessage());
				}
				break;
		}
	}
}
