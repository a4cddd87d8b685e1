/*
 * Builds an Apache DefaultHttpClient whose connection manager sends http over plain sockets on
 * port 80 and https over a socket factory that has its own TLS SSLContext. DefaultHttpClient gets
 * its manager by calling the overridden createClientConnectionManager, which uses the client's
 * params. The Context argument is not kept.
 */
package com.brivibex.holybible;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * HTTP client whose https scheme trusts the server through EasyX509TrustManager.
 */
public class SSLFixedHTTPClient extends DefaultHttpClient
{
	public SSLFixedHTTPClient(HttpParams params, Context context)
	{
		super(params);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try
		{
			// The factory's constructor can throw checked exceptions from SSLContext, so they are
			// rethrown as an Error, which carries only the message.
			registry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		}
		catch (Exception e)
		{
			throw new Error(e.getMessage());
		}
		// This manager holds a single connection at a time.
		return new SingleClientConnManager(getParams(), registry);
	}

	/**
	 * Socket factory whose sockets come from an SSLContext that checks certificates with
	 * EasyX509TrustManager; host names are still verified.
	 */
	private static class EasySSLSocketFactory extends SSLSocketFactory
	{
		/**
		 * This field is initialised before the constructor body runs, and getInstance can throw,
		 * which is one reason the constructor declares Exception.
		 */
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		public EasySSLSocketFactory() throws Exception
		{
			// The cast picks the KeyStore overload of the superclass constructor.
			super((KeyStore) null);
			// There are no key managers, so no client certificate is sent; a null SecureRandom
			// means the default source.
			sslContext.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
		}

		@Override
		public Socket createSocket() throws IOException
		{
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
			// This is the layered form, which wraps an already connected socket.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
	}
}
