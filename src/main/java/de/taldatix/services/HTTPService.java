/*
 * Background task that posts one request to the server and hands the parsed JSON answer back to an
 * activity. The constructor sets up the client, and execute() runs doInBackground off the UI
 * thread. doInBackground sends every parameter, plus an optional file, as a multipart POST and
 * parses the body as a JSONObject. Any failure returns null. onPostExecute then calls
 * onDataLoadSuccess or onDataLoadError on the callback unless cancel() was called, and a
 * RuntimeException during the request is also reported to the server in a second POST.
 */
package de.taldatix.services;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Basisklasse zur Verbindung mit dem Server
 *
 */
public class HTTPService extends AsyncTask<Void, Void, JSONObject> implements
		AbstractHTTPService {
	private HttpClient client;
	private HttpPost request;

	/**
	 * Not sent to the server: it is only handed back to the callback and written into the error
	 * report, while the server action travels in params.
	 */
	private String action_=null;
	private String errorMsg;
	private List<NameValuePair> params_=null;
	private TaldatixActivity callback;
	private File file=null;

	/**
	 * Set by cancel() so that onPostExecute skips the callback.
	 */
	private boolean isCancelled = false;

	/**
	 * @param action
	 *            - wird an den Service übertragen
	 * @param params
	 *            - die restlichen Service Paramters
	 * @param callback
	 *            - die Aktivitaet, die die Service Daten erhält
	 */
	public HTTPService(String action,
			List<NameValuePair> params, TaldatixActivity callback) {

		HttpParams httpParameters = new BasicHttpParams();
		this.action_ = action;
		this.params_ = params;
		this.callback = callback;
		this.errorMsg = null;

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30*60*1000;
		// 30 * 60 * 1000 = 1,800,000 ms, so both connecting and waiting for data may each take up
		// to thirty minutes.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30*60*1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		this.client = new DefaultHttpClient(httpParameters);
	}

	/**
	 * @param action
	 *            - wird an den Service übertragen
	 * @param params
	 *            - die restlichen Service Paramters
	 * @param callback
	 *            - die Aktivitaet, die die Service Daten erhält
	 * @param f
	 *            - Datei, die verschickt werden soll
	 */
	public HTTPService(String action, List<NameValuePair> params,
			TaldatixActivity callback, File f) {
		this(action, params, callback);
		this.file = f;
		// Reuses the params object of the client built by the other constructor, so the HTTP/1.1
		// setting applies to this upload.
		HttpParams httpParameters = this.client.getParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
	}

	public void cancel() {
		if (request != null) {
			// Aborting makes a blocking client.execute in doInBackground fail at once instead of
			// running into the long timeout.
			request.abort();
		}
		this.cancel(true);
		isCancelled = true;
	}

	/** Ausfuehrung des Service */
	@Override
	protected JSONObject doInBackground(Void... unused) {
		try {
			request = new HttpPost(url);
			
			// Parameter werden hinzugefuegt
			MultipartEntity entity = new MultipartEntity();
			// Every parameter becomes a text part named after it; params_ must not be null, and a
			// null entry or a null value ends in a RuntimeException that is caught below.
			for (NameValuePair pair : params_) {
				if (pair == null){
					throw new RuntimeException("Entiry pair of parameter array was null!!!");
				}
				if (pair != null && pair.getValue() == null){
					// Fehlerbericht mit Geraetedaten und allen Parametern
					StringBuilder builder = new StringBuilder();
					String sdk = Build.VERSION.RELEASE;
					String device_Modell = Build.MODEL.toString();
					String device_Manufacturer = Build.MANUFACTURER.toString();
					// The report line holds manufacturer, model, OS release and action, followed
					// by every parameter as "name: value;", and becomes the exception message sent
					// to the server.
					builder.append("|urlaubskarte 1.9.6|"+device_Manufacturer+"|"+device_Modell+"|"+sdk+"|"+action_+";");
					for (NameValuePair _pair : params_){
						builder.append(" ");
						builder.append(_pair.getName());
						builder.append(": ");
						builder.append(_pair.getValue());
						builder.append("; ");
					}
					throw new RuntimeException(builder.toString());
				}
				 entity.addPart(pair.getName(), new StringBody(pair.getValue()));
			}
			if (file != null) {
				 entity.addPart("file", new FileBody(file));
			}
			request.setEntity(entity);

			// Abfrage wird ausgefuehrt
			HttpResponse response = client.execute(request);
			// die Response wird gelesen
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line;
			try {
				// readLine drops the line breaks, so the body is joined into one string before
				// parsing; the JSON parser does not need them.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} finally {
				reader.close();
			}
			// JSONObject
			String body = buffer.toString();
			System.out.println(body);
			JSONTokener tokener = new JSONTokener(body);
			return new JSONObject(tokener);

		} catch (UnsupportedEncodingException e) {
			errorMsg = e.getMessage();

		} catch (ClientProtocolException e) {
			errorMsg = e.getMessage();

		} catch (IOException e) {
			errorMsg = e.getMessage();

		} catch (JSONException e) {
			e.printStackTrace();
			errorMsg = RESULT_PARSE_ERROR_MSG;

		}
		catch (RuntimeException e){
			// Fehler wird an den Server gemeldet
			e.printStackTrace();
			// The same HttpPost is reused with a new entity holding action FEHLER and the message,
			// or the exception text when the message is null; failures of this report are only
			// printed.
			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("action", new StringBody("FEHLER"));
				entity.addPart("error", new StringBody(e.getMessage() != null ? e.getMessage() : e.toString()));
			} catch (UnsupportedEncodingException f) {
				f.printStackTrace();
			}
			request.setEntity(entity);

			try {
				client.execute(request);
			} catch (ClientProtocolException f) {
				f.printStackTrace();
			} catch (IOException f) {
				f.printStackTrace();
			}
		}

		// Reached by every failure path, including after the error report was sent.
		return null;
	}

	/** Wenn fertig, wird das Result zurueckgegeben */
	@Override
	protected void onPostExecute(JSONObject result) {
		// Every failure returns null, so any text set in doInBackground is replaced here and
		// onDataLoadError always receives this fixed message; a parsed result leaves errorMsg
		// null.
		if (result == null) {
			errorMsg = "Bei der Datenübertragung ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut. Der Support wurde über den Fehler informiert!";
		}
		if (!isCancelled) {
			if (errorMsg == null) {
				callback.onDataLoadSuccess(result, action_);
			} else {
				callback.onDataLoadError(errorMsg, action_);
			}
		}
	}

}
