package com.lorvanex.londonjourneyplanner.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates an asynchronous task that loads back the requested info.
 * 
 */
public abstract class DownloadXmlTask<T extends Serializable> extends AsyncTask<String, Integer, T> {

	private final XmlParser<T>	parser;

	private final Context		context;

	private ProgressDialog		progressDialog;
	
	public DownloadXmlTask(XmlParser<T> parser, Context context) {
		this.parser = parser;
		this.context = context;
	}

	@Override
	protected T doInBackground(String... params) {
		// Stays null on any failure, so ExecutionResult must handle null.
		T result = null;
		if (isNetworkAvailable()) {
			try {
				// Only the first URL argument is used.
				result = loadXmlFromNetwork(params[0]);
			} catch (IOException e) {
				Log.e("Connection error", e.getMessage(), e);
				// Errors are reported through progress updates so the toast appears on the UI
				// thread.
				publishProgress(R.string.connection_error);
			} catch (XmlPullParserException e) {
				Log.e("Xml error", e.getMessage(), e);
				publishProgress(R.string.xml_error);
			} catch (HttpException e){
				Log.e("Http error", e.getMessage(), e);
				publishProgress(R.string.no_results);
			} catch (Exception e) {
				Log.e("Download error", e.getMessage(), e);
				publishProgress(R.string.unknown_error);
			}
		} else {
			publishProgress(R.string.no_network);
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		// The guard prevents a second dialog if the task is pre-executed again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Getting data from TFL...");
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog is not cancelable, so it stays until onPostExecute runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Called after the dialog is dismissed, whether or not result is null.
		ExecutionResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

		// Each published value is a string resource ID, shown as a long toast.
		for (Integer resId : progress) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Indicates whether the device is online.
	 * 
	 * @return True if the network is connected, otherwise returns false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// No active network and a network that is not connected are both treated as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Downloads XML from a requested URL, call the parse() method to parse the returned data.
	 * 
	 * @param urlString
	 *            The URL of the requested service.
	 * @return XML feed.
	 * @throws XmlPullParserException
	 *             On XML parse exception.
	 * @throws IOException
	 *             On stream read exception.
	 */
	private T loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException, HttpException {
		InputStream stream = null;
		T result;

		try {
			stream = downloadUrl(urlString);
			// The parser runs on the open stream, so the stream must stay open until parse
			// returns.
			result = parser.parse(stream);
		} finally {
			// The stream is closed even when parsing throws.
			if (stream != null) {
				stream.close();
			}
		}

		return result;
	}

	/**
	 * Downloads the XML at the provided URL.
	 * 
	 * @param urlString
	 *            The URL of the page to download.
	 * @return A stream representing the page to download.
	 * 
	 * @throws IOException
	 *             On stream read exception.
	 */
	private InputStream downloadUrl(String urlString) throws IOException, HttpException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();		
		
		// Read timeout is 10 s and connect timeout 15 s, and each gives an IOException when it
		// expires.
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		
		// Any status other than 200, including other 2xx codes, becomes an HttpException, and the
		// connection is let go.
		if (conn.getResponseCode() != 200) {
			String message = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message);
		}
			
		return conn.getInputStream();
	}

	/**
	 * Runs on the UI thread with null when the download or parsing failed.
	 */
	protected abstract void ExecutionResult(T result);
	
}
