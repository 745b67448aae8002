/*
 * SSL socket factory that creates sockets through CHM.getSSLsock and turns any failure into a
 * logged IOException naming the host and port. C_wsp_ws installs it as the JVM-wide HTTPS default
 * after passing it the previous default through m_set_original_factory. While the layered
 * createSocket runs, that previous default is put back, and this factory is reinstalled
 * afterwards. The layered overload also passes the parent component given at construction, while
 * the host-and-port overload passes null.
 */
package hob.phone.phone_book.ssl_phonebook;

import hob.tools.CHM;
import hob.tools.logging.Log;

import java.awt.Component;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class C_hob_ssl_socket_factory extends SSLSocketFactory {

	/**
	 * Null until m_set_original_factory is called; while it stays null, the default factory is
	 * never swapped.
	 */
	private SSLSocketFactory ds_original_factory;

	private Component dsc_parent;

	@SuppressWarnings( "unused" )
    private C_hob_ssl_socket_factory() {

	}

	public C_hob_ssl_socket_factory( Component dsp_parent ) {
		dsc_parent = dsp_parent;
	}

	@Override
    public Socket createSocket( Socket s, String host, int port, boolean autoClose ) throws IOException {
		try {
			// the original default factory is active while the HOB socket is created
			if ( ds_original_factory != null ) {
				HttpsURLConnection.setDefaultSSLSocketFactory( ds_original_factory );
			}
			try {
				// The existing socket and port go to getSSLsock; the host only appears in the
				// error message.
				return CHM.getSSLsock( s, port, dsc_parent, false, false );
			} finally {
				// Runs in finally so this factory becomes the default again even when getSSLsock
				// throws.
				if ( ds_original_factory != null ) {
					HttpsURLConnection.setDefaultSSLSocketFactory( this );
				}
			}
		} catch( Throwable e ) {
			String str_msg = "SSL could not be established (" + host + ":" + port + ")";
			Log.ds_log.m_log( null, 1000, str_msg, 1, e );
			throw new IOException( str_msg );
		}
	}

	public void m_set_original_factory( SSLSocketFactory ds_old ) {
		ds_original_factory = ds_old;
	}

	@Override
    public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
    public String[] getSupportedCipherSuites() {
		return null;
	}

	@Override
    public Socket createSocket( InetAddress address, int port ) throws IOException {
		return null;
	}

	@Override
    public Socket createSocket( String host, int port ) throws IOException, UnknownHostException {
	    Socket ds_socket = null;
        try {
            ds_socket = CHM.getSSLsock( host, port, null, false, false );
            return ds_socket;
        } catch( Throwable e ) {
            String str_msg = "SSL could not be established (" + host + ":" + port + ")";
            Log.ds_log.m_log( null, 1000, str_msg, 1, e );
            throw new IOException( str_msg );
        }
	}

	@Override
    public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort )
        throws IOException {
		return null;
	}

	@Override
    public Socket createSocket( String host, int port, InetAddress localHost, int localPort )
        throws IOException, UnknownHostException {
		return null;
	}
	
}
