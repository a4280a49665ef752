/*
 * Loads a BKS key store from the given stream and password, builds a trust-manager factory of the
 * platform's default algorithm over it, and keeps the first trust manager the factory returns. The
 * three checks below then pass straight through to that one delegate, so what is accepted depends
 * only on the store's contents.
 */
package com.telnovio.utility;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates held in the given BKS key store, and no others.
 */
public class MyX509TrustManager implements X509TrustManager {

	/**
	 * Set once by the constructor and never replaced.
	 */
	private X509TrustManager trustManager;

	public MyX509TrustManager(InputStream keyStore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("BKS");
		// Reads the whole store from the stream; a wrong password or a store that is not BKS
		// throws here, out of the constructor.
		ks.load(keyStore, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		// The cast assumes the factory's first manager is an X509 one.
		trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the delegate rejects the chain.
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
