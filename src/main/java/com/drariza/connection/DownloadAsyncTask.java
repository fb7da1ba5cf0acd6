/*
 * Performs one HTTP request on a background thread and delivers the parsed result, or an error
 * message, to a JsonCallback tagged with a process id. The constructor builds the URL, optionally
 * creates a progress dialog and starts the task itself when a connection is available.
 * doInBackground sends a GET, form POST or JSON POST with a Basic Authorization header, reads the
 * whole body and passes it to ParserHelper. Any failure is recorded in errorString. onPostExecute
 * uses that field to choose between jsonCallback and jsonError, then closes the dialog.
 */
package com.drariza.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import com.drariza.constants.appMessages;
import com.drariza.parser.ParserHelper;
import com.drariza.untils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadAsyncTask extends
AsyncTask<String, String, Object> {

	/**
	 * The int values, not the constants themselves, are what callers pass as httpVerb and what
	 * doInBackground compares against.
	 */
	public static enum HTTP_VERB {
		GET(0), POST(1), DEL(2), POSTJSON(3);

		private int val;

		private HTTP_VERB(int val) {
			this.val = val;
		}

		public int getVal() {
			return val;
		}
	};

	private ProgressDialog progressDialog;
	private String url;
	private JsonCallback callback;
	private Context context;
	private int processID;
	/**
	 * Stays empty on success; only the catch blocks in doInBackground set it, and onPostExecute
	 * branches on whether it is empty.
	 */
	private String errorString = "";

	private int httpVerb;
	/**
	 * Sent Base64-encoded as an HTTP Basic Authorization header on every request.
	 */
	private String sBasicAuthentication = "YOUR_API_USER:YOUR_API_PASSWORD";
	
	private boolean showDialog;
	/**
	 * These are parallel lists. For POST, the i-th name pairs with the i-th value, so paramsValue
	 * must be at least as long as paramsName. For POSTJSON, only the first element of paramsValue
	 * is used, as the body.
	 */
	List<String> paramsName,paramsValue;
	public DownloadAsyncTask(Context context, String methodName, int processID,
			JsonCallback callback, boolean showDialog, int httpVerb,
			List<String> paramsName, List<String> paramsValue) {
		this.context = context;
		this.processID = processID;
		this.callback = callback;
		
		// process 34 passes a full URL instead of a method name
		if (processID == 34) {
			this.url = methodName;
		} else {
			// The base URL comes from the app.server.url system property, with a built-in
			// fallback, and the method name is appended directly with no separator added.
			this.url = System.getProperty("app.server.url", "https://server.example/") + methodName;
		}
		this.showDialog = showDialog;

		this.httpVerb = httpVerb;


		this.paramsName = paramsName;
		this.paramsValue = paramsValue;

		if (showDialog)
			progressDialog = new ProgressDialog(this.context);
		else
			progressDialog = null;

		// The task starts itself, so callers must not call execute again. With no connection it
		// never runs, and the callback gets ERROR_CONNECTION at once, on the caller's thread.
		if (Utils.isConnectionAvailable(context))
			this.execute();
		else {
			if (progressDialog != null && showDialog)
				progressDialog.dismiss();

			if (callback != null) {
				callback.jsonError(appMessages.ERROR_CONNECTION, processID);
			}
		}

	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			progressDialog.setMessage("Please Wait....");
			progressDialog.setCancelable(true);

			progressDialog.show();
		}

		// A second connectivity check at start time reports ERROR_CONNECTION through the callback
		// and closes the dialog.
		if (!isOnline()) {
			if (callback != null)
				callback.jsonError(appMessages.ERROR_CONNECTION, processID);
			if (progressDialog != null && showDialog) {
				progressDialog.dismiss();
			}
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {

		// On success the callback always receives status 0; the HTTP status code is passed only to
		// the parser.
		if (errorString.equals("")) {

			if (callback != null)
				callback.jsonCallback(result, processID, 0);

			if (progressDialog != null)
				progressDialog.dismiss();
		} else {
			if (callback != null)
				callback.jsonError(errorString, processID);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(String... params) {

		Object obj = null;
		HttpResponse response;

		StringBuffer result = new StringBuffer("");
		String line;
		String NL = System.getProperty("line.separator");
		BufferedReader reader = null;

		try {
			// Each branch builds its own client with 30-second connect and read timeouts, sets the
			// same header, and reads the body before handing the text and HTTP status code to
			// ParserHelper.parseData, whose return value becomes the task result.
			if (this.httpVerb == HTTP_VERB.GET.getVal()) {
				HttpGet request = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);

				// NO_WRAP keeps the Base64 output on one line, because a line break would end the
				// header value early.
				request.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										sBasicAuthentication.getBytes(),
										Base64.NO_WRAP));

				HttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				response = httpClient.execute(request);

				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				while ((line = reader.readLine()) != null) {
					// Every line is re-terminated with the platform separator, so the parser gets
					// the body with its line breaks kept but normalised.
					result.append(line + NL);
				}

				reader.close();

				ParserHelper parser = new ParserHelper();
				obj = parser.parseData(this.context, result.toString(), processID,
						response.getStatusLine().getStatusCode());

			} else if (this.httpVerb == HTTP_VERB.POST.getVal()) {
				List<NameValuePair> nameValuePairs;
				// A null paramsName sends an empty form. Names and values are trimmed and then
				// URL-encoded as UTF-8.
				if (paramsName != null) {
					nameValuePairs = new ArrayList<NameValuePair>(
							paramsName.size());
					for (int i = 0; i < paramsName.size(); i++) {
						nameValuePairs.add(new BasicNameValuePair(paramsName
								.get(i).trim(), paramsValue.get(i).trim()));
					}
				} else {
					nameValuePairs = new ArrayList<NameValuePair>(0);
				}

				HttpPost request = new HttpPost(url);

				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
				request.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										sBasicAuthentication.getBytes(),
										Base64.NO_WRAP));

				


				HttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				response = httpClient.execute(request);

				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				while ((line = reader.readLine()) != null) {
					result.append(line + NL);
				}

				reader.close();

				nameValuePairs.clear();

				ParserHelper parser = new ParserHelper();
				obj = parser.parseData(this.context, result.toString(), processID,
						response.getStatusLine().getStatusCode());
			} else if (this.httpVerb == HTTP_VERB.POSTJSON.getVal()) {
				// The first value string is sent unchanged as a UTF-8 body with content type
				// application/json; paramsValue must be non-null and non-empty.
				String json = paramsValue.get(0).trim();

				HttpPost request = new HttpPost(url);

				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);

				StringEntity se = new StringEntity(json, "UTF-8");
				se.setContentType("application/json");
				request.setEntity(se);

				request.setHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										sBasicAuthentication.getBytes(),
										Base64.NO_WRAP));

				HttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				response = httpClient.execute(request);

				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				while ((line = reader.readLine()) != null) {
					result.append(line + NL);
				}

				reader.close();

				ParserHelper parser = new ParserHelper();
				obj = parser.parseData(this.context, result.toString(), processID,
						response.getStatusLine().getStatusCode());
			}

		} catch (IOException e) {
			e.printStackTrace();

			errorString = appMessages.ERROR_NETWORK;

			if (progressDialog != null)
				progressDialog.dismiss();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			errorString = appMessages.ERROR_OTHER;
			return null;
		} finally {
			// Covers the paths where an exception skipped the close inside a branch; closing a
			// reader that is already closed has no effect.
			if (reader != null) {
				try {
					System.gc();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return obj;
	}

	@Override
	protected void onProgressUpdate(String... progress) {

	}

}
