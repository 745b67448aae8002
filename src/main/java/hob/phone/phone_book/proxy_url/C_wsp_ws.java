package hob.phone.phone_book.proxy_url;

import hob.phone.core.c_runtimeexception;
import hob.phone.phone_book.res.c_abresources;
import hob.phone.phone_book.ssl_phonebook.C_hob_ssl_socket_factory;
import hob.tools.logging.Log;

import java.awt.Component;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class C_wsp_ws {

    /**
     * Shared by all instances; the constructor only overwrites a value when its argument is
     * non-null, so an instance built with null arguments reuses the last given credentials.
     */
    private static String strc_user;
    private static String strc_password;
    /**
     * Assigned only when the user name contains a backslash; otherwise it keeps whatever an
     * earlier instance stored.
     */
    private static String strc_realm;
    /**
     * Holds either a "name=value" cookie or a bare session id taken from a redirect path, or null
     * after the server deleted the cookie; it is sent as the Cookie header on every request.
     */
    private String strg_cookie;

    private Component dsc_comp;

    /**
     * Any exception from the login exchange is rethrown wrapped in c_runtimeexception, so
     * construction either completes the exchange or fails.
     */
    public C_wsp_ws( URL dsp_url, String strp_user, String strp_pass, boolean bop_tryrelog, Component dsp_comp ) {
        if( strp_user != null ) {
            strc_user = strp_user;
        }
        if( strp_pass != null ) {
            strc_password = strp_pass;
        }
        String[] strr_result = detect_realm( strc_user );
        if( strr_result != null && strr_result.length >= 2 ) {
            strc_realm = strr_result[0];
            strc_user = strr_result[1];
        }
        this.dsc_comp = dsp_comp;

        try {
            URL dsl_url_login_page = m_detect_login_url( dsp_url );
            m_send_login_post( dsl_url_login_page, dsp_url );
        } catch( Exception dsl_e ) {
            throw new c_runtimeexception( dsl_e );
        }
    }

    /**
     * The lazy first group stops at the first backslash, so "A\B\C" gives realm "A" and user
     * "B\C"; no match returns an empty array, not null.
     */
    protected static String[] detect_realm( String strp_text ) {
        Pattern ds_pattern = Pattern.compile( "(.*?)\\\\(.*)" );
        Matcher ds_matcher = ds_pattern.matcher( strp_text );
        if( ds_matcher.matches() ) {
            return new String[] { ds_matcher.group( 1 ), ds_matcher.group( 2 ) };
        }
        return new String[] {};
    }

    public String m_get_cookie_string() {
        return strg_cookie;
    }

    // Form-encodes a value; null stays null
    private static String m_encode_form( String strp_value ) throws Exception {
        if( strp_value == null ) {
            return null;
        }
        // Spaces become '+' and reserved characters are percent-escaped, e.g. "p&q" becomes
        // "p%26q".
        return URLEncoder.encode( strp_value, "UTF-8" );
    }

    /**
     * dsp_url is the login page and dsp_rooturl the portal entry used for a relogin; passing null
     * for the root turns a missing session into an error instead of another attempt.
     */
    private void m_send_login_post( URL dsp_url, URL dsp_rooturl ) throws Exception {
        C_hob_ssl_socket_factory ds_hob_ssl_socket_factory = new C_hob_ssl_socket_factory( dsc_comp );
        SSLSocketFactory ds_socketfactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The wrapper keeps the current default so it can put it back while it creates layered
        // sockets.
        ds_hob_ssl_socket_factory.m_set_original_factory( ds_socketfactory );
        HttpsURLConnection.setDefaultSSLSocketFactory( ds_hob_ssl_socket_factory );

        URLConnection.setDefaultAllowUserInteraction(true);
        HttpURLConnection dsl_connect = ((HttpURLConnection)dsp_url.openConnection());
        dsl_connect.setRequestMethod( "POST" );
        // Redirects are not followed so that the 302 status, its Location and its Set-Cookie
        // header are read here.
        dsl_connect.setInstanceFollowRedirects( false );

        StringBuilder dsl_sb = new StringBuilder( 256 );
        // With user "a b", password "p&q" and realm "D" the body is
        // "username=a+b&password=p%26q&domain=D".
        dsl_sb.append( "username=" ).append( m_encode_form( strc_user ) ).append( "&password=" ).append( m_encode_form( strc_password ) );
        if( strc_realm != null && strc_realm.length() > 0 ) {
            dsl_sb.append( "&domain=" ).append( m_encode_form( strc_realm ) );
        }
        // After form encoding the body is plain ASCII, so the byte count sent as Content-Length
        // equals the character count.
        byte[] chrl_request = dsl_sb.toString().getBytes();
        dsl_connect.setRequestProperty( "Content-Length", Integer.toString( chrl_request.length ) );

        // Sends the cookie picked up by m_detect_login_url so the server ties the login to that
        // session.
        if( strg_cookie != null && strg_cookie.length() > 0 ) {
            dsl_connect.setRequestProperty( "Cookie", strg_cookie );
        }

        dsl_connect.setDoOutput( true );
        DataOutputStream dsl_out = new DataOutputStream( dsl_connect.getOutputStream() );
        dsl_out.write(  chrl_request);
        dsl_out.flush();
        dsl_out.close();

        int inl_response_code = dsl_connect.getResponseCode();
        Log.ds_log.m_log( null, 400, "Response Code: " + inl_response_code, null, null );
        // The cookie is taken before the status is checked, so m_do_kickout and the redirect
        // branch already see the new value.
        String str_set_cookie = dsl_connect.getHeaderField( "Set-Cookie" );
        if( str_set_cookie != null ) {
            strg_cookie = m_parse_set_cookie( str_set_cookie );
            Log.ds_log.m_log( null, 400, "Cookie=" + ( strg_cookie == null ? "null" : "***" ), null, null );
        }

        switch( inl_response_code ) {
        case HttpURLConnection.HTTP_OK:
            // A 200 is followed by a second POST to the same URL, which must answer 302 with a
            // fresh cookie or the login fails.
            m_do_kickout( dsp_url );
            break;

        case HttpURLConnection.HTTP_MOVED_TEMP:
            String str_location = dsl_connect.getHeaderField( "Location" );
            // When a Set-Cookie header came with the redirect, the cookie stored above is kept and
            // nothing more is done.
            if( str_set_cookie == null ) {
                // Check if we already have an HOBSID - otherwise we need to relogin !
                int in_pos = str_location.indexOf( "/(HOB" );
                if( in_pos == -1 ) {
                    // Relogin
                    if( dsp_rooturl != null ) {
                        // Logs out at the root, finds the login page again and posts once more
                        // with a null root, so a second miss ends in err_no_cookie instead of
                        // looping.
                        boolean bol_logout = m_do_logout( dsp_rooturl );
                        if( bol_logout ) {
                            URL dsl_url_login_page = m_detect_login_url( dsp_rooturl );
                            m_send_login_post( dsl_url_login_page, null );
                        } else {
                            // A logout that does not answer 302 is treated as an existing session
                            // that cannot be replaced.
                            throw new Exception( c_abresources.m_get( "err_already_logged_in" ) + inl_response_code );
                        }
                    } else {
                        throw new Exception( c_abresources.m_get( "err_no_cookie" ) );
                    }
                } else {
                    // Skips the five-character marker; the session id runs up to the next ')'.
                    String str_tmp = str_location.substring( in_pos + 5 );
                    in_pos = str_tmp.indexOf( ')' );
                    if( in_pos == -1 ) {
                        throw new Exception( c_abresources.m_get( "err_no_end_char" ) );
                    }
                    str_tmp = str_tmp.substring( 0, in_pos );
                    // The bare id, not a "name=value" pair, becomes the value sent in later Cookie
                    // headers.
                    this.strg_cookie = str_tmp;
                }
            }
            break;

        default:
            // Any other status, such as 401 or 500, fails with the code appended to the message.
            throw new Exception( c_abresources.m_get( "err_unknown" ) + inl_response_code );
        }
    }

    public boolean m_do_logout( URL dsp_url ) throws Exception {
        URL dsl_url = new URL( dsp_url, "public/login.hsl" );
        HttpURLConnection dsl_connect = ( HttpURLConnection )dsl_url.openConnection();
        dsl_connect.setInstanceFollowRedirects( true );
        dsl_connect.setRequestMethod( "POST" );
        byte[] byr_data = "logoff=Logout".getBytes();
        dsl_connect.setRequestProperty( "Content-Length", Integer.toString( byr_data.length ) );

        if( this.strg_cookie != null && this.strg_cookie.length() > 0 ) {
            dsl_connect.setRequestProperty( "Cookie", this.strg_cookie );
        }

        dsl_connect.setDoOutput( true );
        DataOutputStream dsl_out = new DataOutputStream( dsl_connect.getOutputStream() );
        dsl_out.write( byr_data );
        dsl_out.flush();
        dsl_out.close();

        int inl_response_code = dsl_connect.getResponseCode();
        Log.ds_log.m_log( null, 400, "Response Code: " + inl_response_code, null, null );
        String str_set_cookie = dsl_connect.getHeaderField( "Set-Cookie" );
        // The cookie is updated whatever the status, so a failed logout can still change the
        // session sent later.
        if( str_set_cookie != null ) {
            this.strg_cookie = m_parse_set_cookie( str_set_cookie );
            Log.ds_log.m_log( null, 400, "Cookie=" + ( this.strg_cookie == null ? "null" : "***" ), null, null );
        }

        // Only a 302 counts as logged out; any other code, including 200, returns false.
        switch( inl_response_code ) {
        case HttpURLConnection.HTTP_MOVED_TEMP:
            return true;
        }
        return false;
    }

    // Keeps the name=value part of a Set-Cookie header; null if the session cookie was deleted
    private static String m_parse_set_cookie( String str_set_cookie ) {
        // "SID=abc; Path=/; Secure" splits to "SID=abc" as the first field.
        String[] strr_fields = str_set_cookie.split( ";\\s*" );
        String str_cookie_val = strr_fields[0];
        // The comparison ignores case, so the deletion value in any letter case clears the cookie.
        if( str_cookie_val.equalsIgnoreCase( "HOBWSP_SID=delete" ) ) {
            return null;
        }
        return str_cookie_val;
    }

    /**
     * Expects the portal to answer a plain GET with a 302 to its login page; the Location must be
     * an absolute URL, since new URL(String) rejects relative text.
     */
    private URL m_detect_login_url( URL dsl_url ) throws Exception {
        C_hob_ssl_socket_factory ds_hob_ssl_socket_factory = new C_hob_ssl_socket_factory( dsc_comp );
        SSLSocketFactory ds_socketfactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        ds_hob_ssl_socket_factory.m_set_original_factory( ds_socketfactory );
        HttpsURLConnection.setDefaultSSLSocketFactory( ds_hob_ssl_socket_factory );

        URLConnection.setDefaultAllowUserInteraction(true);
        HttpURLConnection dsl_connect = (HttpURLConnection)dsl_url.openConnection();

        dsl_connect.setRequestMethod( "GET" );
        dsl_connect.setInstanceFollowRedirects( false );
        int in_ret_code = dsl_connect.getResponseCode();
        if( in_ret_code == HttpURLConnection.HTTP_MOVED_TEMP ) {
            String str_location = dsl_connect.getHeaderField( "Location" );
            if( str_location == null ) {
                throw new Exception( c_abresources.m_get( "err_missing_redirect" ) );
            }
            String str_set_cookie = dsl_connect.getHeaderField( "Set-Cookie" );
            if( str_set_cookie != null ) {
                // This cookie is the one m_send_login_post sends with the credentials.
                this.strg_cookie = m_parse_set_cookie( str_set_cookie );
            }
            return new URL( str_location );
        }
        // Any non-302 status, including 200, means no login page was found.
        throw new Exception( c_abresources.m_get( "err_redirect_expected" ) );
    }

    /**
     * Posts a fixed form field to the login URL with the current cookie and requires a 302 answer
     * carrying a new Set-Cookie header.
     */
    private void m_do_kickout( URL dsl_url ) throws Exception {
        HttpURLConnection dsl_connect = (HttpURLConnection)dsl_url.openConnection();
        dsl_connect.setInstanceFollowRedirects( false );
        dsl_connect.setRequestMethod( "POST" );
        byte[] byr_data = "create-new=4711".getBytes();
        dsl_connect.setRequestProperty( "Content-Length", Integer.toString( byr_data.length ) );

        if ( this.strg_cookie != null && this.strg_cookie.length() > 0 ) {
            dsl_connect.setRequestProperty( "Cookie", this.strg_cookie );
        }

        dsl_connect.setDoOutput( true );
        DataOutputStream dsl_out = new DataOutputStream( dsl_connect.getOutputStream() );
        dsl_out.write( byr_data );
        dsl_out.flush();
        dsl_out.close();

        // The status is checked before the cookie is read, so a failure leaves strg_cookie
        // unchanged.
        int inl_response_code = dsl_connect.getResponseCode();
        if( inl_response_code == HttpURLConnection.HTTP_MOVED_TEMP ) {
            Log.ds_log.m_log( null, 400, "Forwarded to welcome page (all fine!str_msg, ds_id, ds_thrown)", null, null );
        } else {
            throw new Exception( c_abresources.m_get( "err_kickout_failed" ) );
        }
        String str_set_cookie = dsl_connect.getHeaderField( "Set-Cookie" );
        if( str_set_cookie == null ) {
            throw new Exception( c_abresources.m_get( "err_nocookie" ) );
        }
        // May become null if the server answers with the deletion value.
        this.strg_cookie = m_parse_set_cookie( str_set_cookie );
    }

}
