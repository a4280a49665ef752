/*
 * Sends client-certificate HTTPS requests to the URL formed by Commons.ApiCall plus
 * Commons.ApiCallFor and leaves the response body in Commons.JSON. Both request methods load the
 * same BKS keystore from a raw resource for the client key managers and pass that resource and
 * password to a MyX509TrustManager. They then set the AppName, AppID and UserID headers. The POST
 * variant writes JsonStrings.jsonString as its body, so callers set ApiCall, ApiCallFor and
 * jsonString first and read Commons.JSON after a true result.
 */
package com.telnovio.utility;

import android.content.Context;

import com.telnovio.voicemail.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class SecureServiceRequest {

	/** 
	 * @param conn open connection
	 * @return response body, or null on error
	 */
	public static String getResponse(HttpsURLConnection conn) {
		// Reads one byte at a time until end of stream and casts each byte to a char, so the bytes
		// are taken as ISO-8859-1 and a two-byte UTF-8 character becomes two chars. An error
		// status or an I/O failure is logged and gives null.
		try{
		    // Read the http body
		    InputStream s = conn.getInputStream();
		    StringBuffer sb = new StringBuffer();
		    int ch; while ((ch = s.read()) != -1) sb.append((char)ch);
		    s.close();
		    return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public static boolean makeUserDataPostRequest(String ContentType, String AppName, String AppID, String UserID, Context context) {
		// disable connection reuse
		System.setProperty("http.keepAlive", "false");
		HttpsURLConnection connection = null;
		try {
			// Load the client KeyStore
			char[] passwKey = "KEYSTORE_PASSWORD".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("BKS");
			keyStore.load(context.getResources().openRawResource(R.raw.mobapiphonepowercomclient),passwKey);
			
			// Create a KeyManager factory for the KeyStore
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(keyStore, passwKey);

			// Init and assign to ssl context
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The trust manager opens its own stream of the same raw resource, with the same
			// password as the client keystore.
			X509TrustManager[] trustManagers= {new MyX509TrustManager(context.getResources().openRawResource(R.raw.mobapiphonepowercomclient), "KEYSTORE_PASSWORD".toCharArray())};
			sslContext.init(kmf.getKeyManagers(), trustManagers, new SecureRandom() );
			// ApiCall and ApiCallFor are joined with nothing between them, so ApiCall must end
			// with its own slash.
			URL url = new URL(Commons.ApiCall + Commons.ApiCallFor);
			connection = (HttpsURLConnection)url.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", ContentType);
			connection.setRequestProperty("AppName", AppName);
			connection.setRequestProperty("AppID", AppID);
			connection.setRequestProperty("UserID", UserID);
			// 60*60 is 3600 ms, about 3.6 seconds, and it bounds only the connect phase; no read
			// timeout is set.
			connection.setConnectTimeout(60*60);  // in milliseconds
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

			//Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// writeBytes sends only the low byte of each char, one byte per char. A null
			// jsonString throws here and the method returns false.
			wr.writeBytes(JsonStrings.jsonString);
			wr.flush();
			wr.close();

			// A null from getResponse is stored as well, and the check below then rejects it.
			Commons.JSON = getResponse(connection);

		} catch (Exception e) {
			// An exception before the response is read returns false and leaves Commons.JSON
			// holding the previous request's body.
			e.printStackTrace();
			return false;
		} finally {
			// disconnect runs on both paths, after the body has already been copied into
			// Commons.JSON.
			if(connection != null) {
				connection.disconnect(); 
			}
		}
		// For POST, null, "[]" and the literal "false" mean failure, while an empty body counts as
		// success.
		if (Commons.JSON == null || Commons.JSON.equals("[]") || Commons.JSON.equals("false")  ) {
			return false;
		}
		return true;
	}	

	/**
	 * This function makes a GET request to the server (all exceptions are caught)
	 * @return true if a non-empty response was received
	 */
	public static boolean makeUserDataRequest(String ContentType, String AppName, String AppID, String UserID, Context context) {
		// disable connection reuse
		System.setProperty("http.keepAlive", "false");
		HttpsURLConnection connection = null;
		try {
			// Load the client KeyStore
			char[] passwKey = "KEYSTORE_PASSWORD".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("BKS");
			keyStore.load(context.getResources().openRawResource(R.raw.mobapiphonepowercomclient),passwKey);

			// Create a KeyManager factory for the KeyStore
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(keyStore, passwKey);

			// Init and assign to ssl context
			SSLContext sslContext = SSLContext.getInstance("TLS");
			X509TrustManager[] trustManagers= {new MyX509TrustManager(context.getResources().openRawResource(R.raw.mobapiphonepowercomclient), "KEYSTORE_PASSWORD".toCharArray())};
			sslContext.init(kmf.getKeyManagers(), trustManagers, new SecureRandom() );
			URL url = new URL(Commons.ApiCall + Commons.ApiCallFor);
			connection = (HttpsURLConnection)url.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", ContentType);
			connection.setRequestProperty("AppName", AppName);
			connection.setRequestProperty("AppID", AppID);
			connection.setRequestProperty("UserID", UserID);
			connection.setConnectTimeout(60*60);  // in milliseconds
			connection.setDoInput(true);
			// GET sends no body, so the response is read straight away.
			Commons.JSON = getResponse(connection);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(connection != null) {
				connection.disconnect(); 
			}
		}
		try {
			// For GET, null, "[]" and an empty body mean failure, but a body of "false" counts as
			// success, unlike the POST check.
			if (Commons.JSON == null || Commons.JSON.equals("[]") || Commons.JSON.length() < 1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}	
}
