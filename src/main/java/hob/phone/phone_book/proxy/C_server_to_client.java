/*
 * Relays bytes from one socket's input to another socket's output on its own thread. A CR LF line
 * scanner follows HTTP framing as it goes, so header lines and Content-Length bodies are found
 * even when a read splits them. As headers pass, m_parse_http_header records the status line and,
 * in FROMSERVER mode, the WWW-Authenticate values. A 401 response is held back instead of
 * forwarded; once its header and body are in, each Negotiate challenge triggers a C_control SPNEGO
 * attempt. On success the shared message buffer gets a new Authorization: Negotiate line and is
 * written back over the socket the response came from, otherwise the held 401 goes to the client.
 */
package hob.phone.phone_book.proxy;

import hob.phone.core.phone_book.gui.ci_gui;
import hob.tools.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * Parsing state (state, remaining_body, line_start and the partial line) is kept in fields so it
 * survives from one read to the next; the loop in run leaves only through an exception, which it
 * logs.
 */
class C_server_to_client extends Thread {

    // Variables
    private final Socket ds_incoming;
    private final Socket ds_outgoing;
    private final String str_operating_mode;
    /**
     * Challenge values from the WWW-Authenticate lines of the current response, ordered by
     * m_parse_http_header with Negotiate values first; cleared after each 401 is handled.
     */
    private final Vector<String> ds_v_hf_www_authenticate = new Vector<String>();
    /**
     * Status code of the last HTTP/ status line seen; it stays set across reads until another
     * status line replaces it.
     */
    private int in_status_code;
    private boolean bo_unauthorized;
    private boolean bo_send_optimistic_token;
    private final ci_gui<?, ?> dsg_gui;
    /**
     * Static, so the last SPNEGO token made by any instance of this class is shared by all of
     * them.
     */
    private static String str_used_spnego_token = null;
    /**
     * The caller's buffer of message pieces; this thread removes and inserts Authorization lines
     * in it and writes its entries out in order after a successful SPNEGO step.
     */
    private final Vector<byte[]> dsg_v_byr_prev_msg;

    private final String [] strrg_user_pass;
    /**
     * Scanner state: 0 looks for CR, 1 expects the LF that ends a line, 2 is past the blank line
     * that ends the header.
     */
    private int state;
    /**
     * Body bytes still due according to the last nonzero Content-Length.
     */
    private int remaining_body;
    /**
     * Index in the current read buffer where the not yet parsed header line begins.
     */
    private int line_start;
    /**
     * Set when the blank line is seen; the next read resets the scanner for a new response.
     */
    private boolean bo_header_complete;
    /* the start of a header line that a read ended within */
    private final ByteArrayOutputStream ds_partial_line = new ByteArrayOutputStream();
    private final int ing_krb_port;
    private final String strg_krb_host;

    // Constructor
    C_server_to_client(ci_gui<?, ?> dsp_gui,
                       final Socket incoming,
                       final Socket ds_ssl_socket_outgoing,
                       final String operating_mode,
                       final Vector<byte[]> ds_v_byr_buffer,
                       final String[] strr_user_pass,
                       final String strp_krb_host,
                       final int inp_krb_port) {
        dsg_gui = dsp_gui;
        strg_krb_host = strp_krb_host;
        ing_krb_port = inp_krb_port;
        strrg_user_pass = strr_user_pass;
        ds_incoming = incoming;
        ds_outgoing = ds_ssl_socket_outgoing;
        str_operating_mode = operating_mode;
        dsg_v_byr_prev_msg = ds_v_byr_buffer;
    }

    @Override
    public void run() {
        final byte[] byr_buffer = new byte[1024];
        final ByteArrayOutputStream ds_held_response = new ByteArrayOutputStream();
        int in_number_read = 0;
        try {
            OutputStream ds_to_client = ds_outgoing.getOutputStream();
            InputStream ds_from_client = ds_incoming.getInputStream();

            while (true) {

                // Reads at most 1000 bytes even though the buffer holds 1024.
                in_number_read = ds_from_client.read(byr_buffer, 0, 1000);

                // End of stream closes both streams and throws a bare Exception, whose null
                // message the catch logs; this is how the loop ends.
                if (in_number_read == -1) {
                    ds_to_client.close();
                    ds_from_client.close();
                    throw new Exception();
                }
                if (bo_header_complete) {
                    /* the previous response is complete: a new one starts */
                    state = 0; /* start state */
                    remaining_body = 0;
                    bo_header_complete = false;
                }
                line_start = 0;
                for (int i = 0; i < in_number_read; i++) {
                    switch (state) {
                        case 0:
                            /* wait for CR */
                            if (byr_buffer[i] == '\r') {
                                state = 1;
                            }
                            break;
                        case 1:
                            /* CR followed by LF ends a line */
                            if (byr_buffer[i] == '\n') {
                                /* this is the end of a  line */
                                // parse HTTP header
                                ds_partial_line.write(byr_buffer, line_start, i + 1 - line_start);
                                // The accumulated line, possibly begun in an earlier read, is
                                // parsed up to and including its LF; 0 means the blank line, a
                                // positive value a Content-Length, -1 anything else.
                                final int in_content_length = this.m_parse_http_header(ds_partial_line.toByteArray(), 0, ds_partial_line.size() - 1);
                                ds_partial_line.reset();
                                line_start = i + 1;
                                if (in_content_length == 0) {
                                    /*
                                     * this is the end of HTTP header, rest is
                                     * content, switch to state 2
                                     */
                                    state = 2;
                                    bo_header_complete = true;
                                    break; /* break switch */
                                }
                                if (in_content_length > 0) {
                                    remaining_body = in_content_length;
                                }
                            }
                            // Reached after an ordinary header line, or when the byte after a CR
                            // is not LF, so scanning goes back to looking for CR.
                            state = 0; /* read other characters of the HTTP header */
                            break;
                        case 2:
                            // With no Content-Length, remaining_body drops below zero here and
                            // never reaches 0, so the rest of this read stays in state 2 until the
                            // next read resets the scanner.
                            remaining_body--;
                            if (remaining_body == 0) {
                                /*
                                 * we are at the end of content according to the
                                 * HTTP header
                                 */
                                state = 0;
                                line_start = i + 1;
                            }
                            break;
                    }
                }
                // A header line cut off by the end of the read is kept in ds_partial_line and
                // finished on a later read; body bytes read in state 2 are not kept.
                if (state != 2) {
                    ds_partial_line.write(byr_buffer, line_start, in_number_read - line_start);
                }

                /* we used what we wanted to use, and send complete buffer received */
                bo_unauthorized = in_status_code == 401; //Unauthorized
                if (!bo_unauthorized)
                    ds_to_client.write(byr_buffer, 0, in_number_read);
                else
                    ds_held_response.write(byr_buffer, 0, in_number_read);

                // Drains the part of a body that did not fit in this read, counting each byte off
                // remaining_body; for example, Content-Length 3000 with 600 body bytes in the
                // first read leaves 2400 to read here.
                while (remaining_body > 0) {
                    if (remaining_body > 0) {
                        in_number_read = ds_from_client.read(byr_buffer, 0, 1000);
                        if (in_number_read == -1) {
                            ds_to_client.close();
                            ds_from_client.close();
                            throw new Exception();
                        }
                        for (int i= 0; i < in_number_read; i++) {
                                remaining_body--;
                        }
                        if (!bo_unauthorized)
                            ds_to_client.write(byr_buffer, 0, in_number_read);
                        else
                            ds_held_response.write(byr_buffer, 0, in_number_read);
                    }
                }

                // Handled only once the blank line has arrived, so every WWW-Authenticate value of
                // the response has been collected.
                if (bo_unauthorized && bo_header_complete) {
                    boolean bol_token_added = false;
                    for( String str_hstr_value : ds_v_hf_www_authenticate ) {
                        if (str_hstr_value.startsWith("Negotiate")) {

                            bo_send_optimistic_token = true;

                            final C_control ds_control = new C_control();
                            ds_control.m_set_credentials(strrg_user_pass);
                            ds_control.m_set_krb_host_port(strg_krb_host, ing_krb_port);

                            // A positive return means the Negotiate step failed; the GUI is told
                            // and the next challenge value is tried.
                            final int inl_ret = ds_control.m_auth_negotiate(bo_send_optimistic_token);
                            if (inl_ret > 0) {
                                Log.ds_log.m_log(null, 1000, "SPNEGO Authentication failed", null, null);
                                //To do: refer http rfc for correct error message on kerberos authentication failure
                                m_fire_contacts_update_failure(dsg_gui, "SPNEGO Authentication failed");
                                continue; // try the next header value
                            } else {
                            	Log.ds_log.m_log(null, 400, "Spnego token created", null, null);

                            	// Stored in the static field, so every instance sees it.
                            	str_used_spnego_token = ds_control.m_get_spnego_encoded_token();
                            	bol_token_added = true;

                            	// remove a previous "Authorization: Basic" or "Authorization: Negotiate" header line
                            	for (int j = 0; j < dsg_v_byr_prev_msg.size(); j++) {
                            		// Index 15 is the first byte after the 15-character prefix
                            		// "Authorization: ", so this matches the Basic or Negotiate
                            		// lines named above; j steps back after a removal so the
                            		// element shifted into j is not skipped.
                            		if (dsg_v_byr_prev_msg.get(j).length > 16 && dsg_v_byr_prev_msg.get(j)[0] == 65 && (dsg_v_byr_prev_msg.get(j)[15] == 66 || dsg_v_byr_prev_msg.get(j)[15] == 78)) {
                            			dsg_v_byr_prev_msg.remove(j);
                            			j--;
                            		}
                            	}
                            	// Inserted at index 3, or at the end if the buffer has fewer than
                            	// 3 entries; a later successful Negotiate value removes this line
                            	// again, so only the last token remains. getBytes uses the
                            	// platform default charset.
                            	dsg_v_byr_prev_msg.add(Math.min(3, dsg_v_byr_prev_msg.size()), new String("Authorization: Negotiate " + str_used_spnego_token + "\r\n").getBytes());

							}
                        }
                    }
                    // Cleared so challenges from this response do not carry over to the next one.
                    ds_v_hf_www_authenticate.clear();
                    if (!bol_token_added) {
                        // No token was made, so the client gets the held 401 unchanged.
                        ds_to_client.write(ds_held_response.toByteArray());
                    } else {
            		// The edited buffer is written back over the incoming socket, the one the 401
            		// was read from, and the 401 is not sent to the client.
            		OutputStream ds_to_webservice = ds_incoming.getOutputStream();
                    for (byte[] byr_holder : dsg_v_byr_prev_msg) {
                    	ds_to_webservice.write(byr_holder);
                    }
                    }
                    // The held bytes are dropped in both cases.
                    ds_held_response.reset();
                }
            }

        } catch (Exception e) {
            Log.ds_log.m_log(null, 1000, "Error in transfer thread: "
                    + e.getMessage(), null, null);
        }
    }

    /**
     * Reads the bytes from in_str to in_lst, the index of the line's LF. Returns 0 for the blank
     * line, the value of a nonzero Content-Length, and -1 otherwise; status lines and, in
     * FROMSERVER mode, WWW-Authenticate lines update fields as a side effect.
     */
    private int m_parse_http_header(final byte[] byr_buffer, final int in_str, final int in_lst) {

        String str_hstr_value = "";
        // A length of 2 is a line holding only CR LF.
        if ((in_lst - in_str + 1) == 2) { // empty line
            return (0); // end of header
        }
        /* the line without its trailing CR LF */
        final String str_http_hdr_compare = new String(byr_buffer, in_str, (in_lst - in_str + 1) - 2);
        /* if a content length header is found we return the value of the header */
		if (str_http_hdr_compare.startsWith("Content-Length")) {
            final int in_colon = str_http_hdr_compare.indexOf(':');
            if (in_colon < 0) {
                return -1;
            }
            // For "Content-Length: 42" the colon is at index 14 and the trimmed rest parses to 42;
            // a non-numeric value throws NumberFormatException, which ends run through its catch.
            final int in_length = Integer.parseInt(str_http_hdr_compare.substring(in_colon + 1).trim());
            return in_length == 0 ? -1 : in_length; // zero must not read as end of header
        }
		else if (str_http_hdr_compare.startsWith("HTTP/")) {
            final String[] str_tokenized_header = str_http_hdr_compare.split("\\s+");
            if (str_tokenized_header.length > 1) {
                // For "HTTP/1.1 401 Unauthorized" the second token gives 401; a non-numeric token
                // throws and ends run.
                in_status_code = Integer.valueOf(str_tokenized_header[1]);
            }
        }
		if (str_operating_mode != null && str_operating_mode.contentEquals("FROMSERVER")) {
	        if (str_http_hdr_compare.startsWith("WWW-Authenticate") && str_http_hdr_compare.length() >= 18) {
	            // 18 is the length of "WWW-Authenticate: " including its space, so the value
	            // starts at the scheme name.
	            str_hstr_value = str_http_hdr_compare.substring(18);
	            if (str_hstr_value.startsWith("Negotiate")) {
	            	// Negotiate values go to the front so run tries them first, while Basic values
	            	// go to the end.
	            	ds_v_hf_www_authenticate.insertElementAt(str_hstr_value, 0);
	            }
	            else if (str_hstr_value.startsWith("Basic")) {
	            	ds_v_hf_www_authenticate.add(str_hstr_value);
	            }
	            else {
	            	// indexOf uses equals, so this finds only an element that is exactly "Basic";
	            	// other schemes go before it if one is present, else at the end.
	            	final int in_pos = ds_v_hf_www_authenticate.indexOf("Basic");
	            	if (in_pos == -1)
	            		ds_v_hf_www_authenticate.add(str_hstr_value);
	            	else
	            		ds_v_hf_www_authenticate.insertElementAt(str_hstr_value, in_pos);
	            }
	        }
		}
        return -1;
	}

    /**
     * Does nothing when no GUI was given.
     */
    private static void m_fire_contacts_update_failure(ci_gui<?, ?> dsGuiCaller, String strErrorLoadingContacts) {
        if (dsGuiCaller != null) {
            dsGuiCaller.m_update_contacts_display(strErrorLoadingContacts);
        }
    }
}
