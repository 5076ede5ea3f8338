/*
 * Loads the cart total for this device and hands it to the PayPal library as a single-item euro
 * payment. onCreate starts two jobs at once: a background thread that initialises the library and
 * posts success or failure to hRefresh, and a server request whose reply onDataLoadSuccess stores
 * in the static amount. On success hRefresh builds the payment from amount and vermittler and
 * starts the checkout activity. onActivityResult then opens NoMemberPayOkay on success, or shows a
 * message and finishes on cancel or error.
 */
package de.taldatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NoMemberPurchasePaypal  extends TaldatixActivity{
	
	/**
	 * amount is written by onDataLoadSuccess and read when the payment is built; vermittler is
	 * never assigned in this class and goes into the payment's custom ID.
	 */
	public static boolean feePayedByCustomer = false;
	public static float amount;
	public static String vermittler;
	
	/**
	 * The initialisation thread sends exactly one of these codes to hRefresh.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	String appID = "YOUR_PAYPAL_APP_ID";

	int server = 1;

	/**
	 * Request code that onActivityResult matches to recognise the checkout result.
	 */
	private final static int REQUEST = 1;
	
	
	/**
	 * Created during construction on the UI thread, so its messages are handled there and the
	 * checkout activity starts from the UI thread, not from the init thread. The progress dialog
	 * opened in onCreate is closed first in both cases.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishProgressDialog();
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				createPayPalPaymentAndIntent();
				break;
			case INITIALIZE_FAILURE:
				showErrorMsg("PayPal konnte nicht initialisiert werden.");
				finish();
				break;
			}
		}
	};
	
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
       	setContentView(R.layout.nomembers_purchase_paypal);
        super.showProgressDialog("Initialisiere PayPal...");
		// Library initialisation runs off the UI thread; its outcome reaches the activity only
		// through hRefresh.
		Thread libraryInitializationThread = new Thread() {
			@Override
			public void run() {
				initLibrary();
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		libraryInitializationThread.start();
		// The cart request runs in parallel with library initialisation; its reply sets amount.
		refreshCart();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
    }

	private void initLibrary() {
		PayPal pp = PayPal.getInstance();
		// The settings below are applied only on first initialisation; a later onCreate reuses the
		// existing instance unchanged.
		if (pp == null) { // Test, ob Library schon initialisiert ist
			pp = PayPal.initWithAppID(this, appID, server);
			pp.setLanguage("de_DE");		
			pp.setFeesPayer(0); 
			pp.setShippingEnabled(false);
			pp.setDynamicAmountCalculationEnabled(true);
		}
	}
	
	 private void createPayPalPaymentAndIntent() {
		// The device ID identifies the customer, as in refreshCart, where it is sent as kdnr.
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
			String target = "info@postcards.example";
			PayPalPayment payment = new PayPalPayment(); 
			payment.setCurrencyType("EUR");
			payment.setRecipient(target); // Empfänger
			// amount is formatted to a euro string and parsed into BigDecimal the same way for the
			// subtotal and for the item's unit and total price, so all three carry the same value.
			payment.setSubtotal(new BigDecimal(Helper.floatToEuroString(amount)));

			payment.setPaymentType(3);
			PayPalInvoiceData invoice = new PayPalInvoiceData();
			PayPalInvoiceItem item1 = new PayPalInvoiceItem();
			item1.setName("Urlaubskarten kaufen");
			item1.setID("00001");
			item1.setTotalPrice(new BigDecimal(Helper.floatToEuroString(amount)));
			item1.setUnitPrice(new BigDecimal(Helper.floatToEuroString(amount)));
			item1.setQuantity(1);
			invoice.getInvoiceItems().add(item1);
			payment.setInvoiceData(invoice);
			payment.setMerchantName("postcards.example");
			payment.setDescription("Bezahlung von Postkarten via App postcards.example");
			
			// Joins a fixed prefix, the device ID and vermittler with pipes; if vermittler is
			// null, string concatenation writes the text "null".
			payment.setCustomID("NOMEMBER|" + deviceId + "|" + vermittler);
			

			// PayPal-Intent erstellen
			Intent checkoutIntent = PayPal.getInstance().checkout(payment, this);
			// Bezahlvorgang starten
			startActivityForResult(checkoutIntent, REQUEST);
	 }

	 /**
	  * Only REQUEST results are handled. RESULT_OK shows the pay key and opens NoMemberPayOkay
	  * with CLEAR_TOP; cancel and code 2 show a message and close this activity.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case REQUEST: {
				switch (resultCode) {
				case Activity.RESULT_OK:
					super.showNormalMsg("SUCCESS " + data.getStringExtra("com.paypal.android.PAY_KEY"));
					Intent t = new Intent(getApplicationContext(), NoMemberPayOkay.class);
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);
					
				break;
				case Activity.RESULT_CANCELED:
					super.showNormalMsg("Bezahlung per PayPal abgebrochen.");
					finish();
				break;
				case 2: // Fehler bei PayPal
					super.showErrorMsg(data.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
					finish();
				}
			}
			}
		} 


	 /**
	  * Asks the server for this device's cart cost; the reply arrives in onDataLoadSuccess under
	  * NoMemberChoosePurchaseType.CART_LOAD.
	  */
	 private void refreshCart() {
		 TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "cost_cart_pay"));   
			params.add(new BasicNameValuePair("kdnr", deviceId)); 
			super.startRequest(NoMemberChoosePurchaseType.CART_LOAD, params, this,  "Lade Rechnung");
		}

		
	
	
		/**
		 * amount changes only when the action matches, the base class accepts the result, and
		 * kosten is present and not the text "null"; otherwise it keeps its previous static value.
		 * A missing key throws, is printed and skipped. The method always returns true.
		 */
		protected boolean onDataLoadSuccess(JSONObject result, String action) {		
			if(action.equals(NoMemberChoosePurchaseType.CART_LOAD)) {
				if (super.onDataLoadSuccess(result, action) == true) {
					try {
						if ((result.getString("kosten") != null)
								&& !(result.getString("kosten").equals("null")))
							amount = Helper.moneyStringToFloat(result.getString("kosten"));			
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				} 
			}
			return true;
		}
	
}
