package de.taldatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import de.taldatix.services.TaldatixActivity;
import de.taldatix.services.Helper;

import java.math.BigDecimal;

/**
 * PayPal-Bezahlung
 *
 */
public class PurchasePaypal extends TaldatixActivity
{
	public String CustomerId()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getString("CustomerId", "0");
	}	
	/**
	 * The PayPal fee is stored as a float and defaults to 0 when unset. SharedPreferences.getFloat
	 * throws ClassCastException if the key holds another type.
	 */
	public Float payPalFee()
	{
	        SharedPreferences prefs = getSharedPreferences("userdaten", Context.MODE_PRIVATE);
	        return prefs.getFloat("payPalFee", 0);
	}	
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	/** Die vom Warenkorb ermittelte Menge die bezahlt werden soll. */
	public static float amount = 0.0f;
	/** Ob die PayPal Gebühr vom Kunden bezahlt wird.  */
	public static boolean feePayedByCustomer = false;


	/** ID for this application, received from PayPal. */
	String appID =  "YOUR_PAYPAL_APP_ID"; 
	/** Target PayPal server environment. */
	int server = 1;
	/** Identifying value for PayPal's request. */
	private static final int REQUEST = 1;  

	/** Handles the result of the library initialization. */
	Handler	hRefresh = new Handler() {
		// The handler is created during activity construction, so this runs on the UI thread,
		// where dialogs and finish() are allowed.
		@Override
		public void handleMessage(Message msg)
		{
			//Wir verbergen den Fortschritts Dialog:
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
	
	/**
	 * Bei Bedarf wird die Paypal Bezahlung gestartet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ActivityRegistry.register(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_paypal);
		
		//Wir zeigen einen Fortschrittsdialog:
		super.showProgressDialog("Initialisiere PayPal...");
		//Wir initialisieren die PayPal-Library.
		Thread libraryInitializationThread = new Thread() {
			// Library initialization runs off the UI thread. Its outcome is passed through
			// hRefresh so that UI work happens on the main thread.
			public void run() {
				initLibrary();

				// The check runs after initLibrary, so an instance initialized on an earlier visit
				// also reports success.
				if (PayPal.getInstance().isLibraryInitialized() == true)
				{
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				}
				else
				{
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		libraryInitializationThread.start();
		
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar );
	}

	/**
	 * Initializes the PayPal library if this has not been done yet.
	 */
	private void initLibrary() {
		PayPal pp = PayPal.getInstance();
		// getInstance returns null until the first initialization. Later visits reuse the existing
		// instance with its earlier settings.
		if (pp == null) {  // Test to see if the library is already initialized

			// This main initialization call takes your Context, AppID, and target server
			pp = PayPal.initWithAppID(this, appID, server);

			// Advanced settings:
			pp.setLanguage("de_DE"); // Sets the language for the library.
			pp.setFeesPayer(0); 
			
			pp.setShippingEnabled(false);

			pp.setDynamicAmountCalculationEnabled(true);
		}
	}

	/** Creates the PayPal payment and starts the checkout.  */
	private void createPayPalPaymentAndIntent()
	{
		PayPalPayment newPayment = new PayPalPayment();
		newPayment.setCurrencyType("EUR");
		
		// The subtotal includes the fee only when feePayedByCustomer is set. For example, amount
		// 10.00 with fee 0.50 gives 10.50, matching the two invoice items below, 10.00 and 0.50.
		float _amount = amount;
		if(feePayedByCustomer)
			_amount = amount + payPalFee();
		
		// Name of PayPal recipient (the app owner)
		newPayment.setRecipient("info@postkarten.example"); 
		// Payment amount is set with a string for its value.
		newPayment.setSubtotal(new BigDecimal(Helper.floatToEuroString(_amount)));
		newPayment.setPaymentType(3);

		PayPalInvoiceData invoice = new PayPalInvoiceData();
		PayPalInvoiceItem item1 = new PayPalInvoiceItem();
		item1.setName("Guthaben aufladen Kartenshop");
		item1.setID("00001");
		// The first invoice item is always the bare amount. The fee appears only as a second item.
		item1.setTotalPrice(new BigDecimal(Helper.floatToEuroString(amount)));
		item1.setUnitPrice(new BigDecimal(Helper.floatToEuroString(amount)));
		item1.setQuantity(1);
		invoice.getInvoiceItems().add(item1);
		
		if(feePayedByCustomer)
		{
			PayPalInvoiceItem item2 = new PayPalInvoiceItem();
			item2.setName("PayPal Gebühr");
			item2.setID("00002");
			item2.setTotalPrice(new BigDecimal(Helper.floatToEuroString(payPalFee())));
			item2.setUnitPrice(new BigDecimal(Helper.floatToEuroString(payPalFee())));
			item2.setQuantity(1);
			invoice.getInvoiceItems().add(item2);
		}
		
		newPayment.setInvoiceData(invoice); 
		
		// Sets the name to display in the payment flow
		newPayment.setMerchantName("postkarten.example"); 
		newPayment.setDescription("Aufladen von Guthaben für postkarten.example");
		
		//Damit können wir individuelle Informationen dem PayPal Server mitteilen.
		newPayment.setCustomID(this.CustomerId());

		// Start the PayPal library, passing in our request code and the pre-populated intent bundle. 
		Intent paypalIntent = PayPal.getInstance().checkout(newPayment, this); 
		// The checkout result arrives in onActivityResult under request code REQUEST.
		startActivityForResult(paypalIntent, REQUEST);
	}


	@Override
	/** Called when the PayPal checkout activity completes. */
	protected void onActivityResult(
			int requestCode,  
			int resultCode,   
			Intent intentData)  
	{
		switch (requestCode) {
		case REQUEST: {
			switch (resultCode) {
			case Activity.RESULT_OK:
				super.showNormalMsg("SUCCESS " + intentData.getStringExtra("com.paypal.android.PAY_KEY"));
				Intent t = new Intent (getApplicationContext(), ShoppingCar.class);
				// CLEAR_TOP brings an existing cart screen forward and closes the activities above
				// it, this one included.
				t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(t);
				break;
			case Activity.RESULT_CANCELED:
				super.showNormalMsg("Bezahlung per PayPal abgebrochen.");
				finish();
				break;
			// Result code 2 carries an error text in the ERROR_MESSAGE extra. It is shown before
			// this screen closes.
			case 2:
				super.showErrorMsg(intentData.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
				finish();
				break;
			}
		}
		}
	}
}
