/*
 * Reads one HTTP message from the incoming socket, forwards every byte unchanged to the outgoing
 * socket, and returns a copy of what it forwarded. call() runs each byte of the first read through
 * a small state machine that cuts header lines at CR LF and passes each line to
 * m_parse_http_header, which reports the header end and any Content-Length. The body length left
 * in remaining_body decides how many further reads follow. The result holds each header line as
 * its own array, CR LF included, then the rest of the first read, then each later read.
 */
package hob.phone.phone_book.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Callable;

class C_client_to_server implements Callable<Vector<byte[]>> {

    // Variables
    private final Socket ds_incoming;
    private final Socket ds_outgoing;
    private final String str_operating_mode;
    private final Vector<String> ds_v_hf_www_authenticate = new Vector<String>();
    /**
     * Scanner state: 0 waits for CR, 1 expects LF after CR, 2 counts body bytes.
     */
    private int state;
    /**
     * Body bytes still owed according to the last Content-Length; it drives the follow-up reads.
     */
    private int remaining_body;
    private int line_start;

    // Constructor
    C_client_to_server(final Socket incoming,
                       final Socket ds_ssl_socket_outgoing,
                       final String operating_mode) {

        ds_incoming = incoming;
        ds_outgoing = ds_ssl_socket_outgoing;
        str_operating_mode = operating_mode;
    }


    @Override
    public Vector<byte[]> call() {
        Vector<byte[]> ds_ret_byte_buffer = new Vector<byte[]>();
        byte[] byr_buffer = new byte[1024];
        int in_number_read = 0;
        try {
            OutputStream ds_to_client = ds_outgoing.getOutputStream();
            InputStream ds_from_client = ds_incoming.getInputStream();
            // Only this first read, at most 1000 bytes, is scanned for header lines; later reads
            // are only forwarded and counted.
            in_number_read = ds_from_client.read(byr_buffer, 0, 1000);

            // At end of stream both streams are closed and the thrown exception is caught below,
            // so an empty vector is returned.
            if (in_number_read == -1) {
                ds_to_client.close();
                ds_from_client.close();
                throw new Exception();
            }
            state = 0; /* start state */
            remaining_body = 0;
            line_start = 0;
            for (int i = 0; i < in_number_read; i++) {
                switch (state) {
                    case 0:
                        /* wait for CR */
                        if (byr_buffer[i] == '\r') {
                            state = 1;
                        }
                        break;
                    // For "Host: a" starting at line_start 20, CR sits at 27 and LF at 28, giving
                    // an element of 28 - 20 + 1 = 9 bytes.
                    case 1:
                        /* CR followed by LF ends a line */
                        if (byr_buffer[i] == '\n') {
                            /* this is the end of a  line */
                            ds_ret_byte_buffer.add(m_get_sub_byte_buffer(byr_buffer, line_start,
                                (i - line_start) + 1));
                            // parse HTTP header
                            final int in_content_length = m_parse_http_header(byr_buffer,
                                line_start, i);
                            line_start = i + 1;
                            if (in_content_length == 0) {
                                /*
                                 * this is the end of HTTP header, rest is
                                 * content, switch to state 2
                                 */
                                state = 2;
                                // Leaving the switch here skips the reset to state 0 below, so the
                                // following bytes are counted as body.
                                break; /* break switch */
                            }
                            if (in_content_length > 0) {
                                remaining_body = in_content_length;
                            }
                        }
                        // Reached after a full line and also when CR is followed by some other
                        // byte.
                        state = 0; /* read other characters of the HTTP header */
                        break;
                    case 2:
                        remaining_body--;
                        // With Content-Length 5 and the empty line ending at index 99, bytes 100
                        // to 104 bring remaining_body to 0 and scanning returns to header mode.
                        if (remaining_body == 0) {
                            /* we are at the end of content according to the HTTP header */
                            state = 0;
                        }
                        break;
                }
            }
            /* we used what we wanted to use, and send complete buffer received */
            ds_to_client.write(byr_buffer, 0, in_number_read);
            // Holds whatever follows the last complete line: the body bytes of this read, a
            // partial line, or nothing.
            ds_ret_byte_buffer.
                add(m_get_sub_byte_buffer(byr_buffer, line_start,
                    (in_number_read - line_start)));

            // Each read lowers remaining_body by the bytes read; if more arrive than announced it
            // drops below zero, which also ends the loop.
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
                    ds_to_client.write(byr_buffer, 0, in_number_read);
                    ds_ret_byte_buffer.add(m_get_sub_byte_buffer(byr_buffer, 0, in_number_read));
                }
            }
        } catch (Exception e) {
        }
        // Any exception, including end of stream and a Content-Length that is not a number, ends
        // the transfer; the lines collected so far are still returned.
        return ds_ret_byte_buffer;
    }

    private static byte[] m_get_sub_byte_buffer(final byte[] byr_buf, final int in_start,
        final int in_count) {
        final byte[] byr_return_buffer = new byte[in_count];
        System.arraycopy(byr_buf, in_start, byr_return_buffer, 0, in_count);
        return byr_return_buffer;
    }

    /**
     * Parses one HTTP header line.
     *
     * @return 0 for the empty line ending the header, the value of a Content-Length
     *         header, -1 otherwise
     */
    private int m_parse_http_header(final byte[] byr_buffer, final int in_str, final int in_lst) {

        String str_hstr_value = "";
        // in_str is the line start and in_lst the index of its LF, so the span counts CR LF and a
        // span of 2 is a bare CR LF.
        if ((in_lst - in_str + 1) == 2) { /* empty line, end of header */
            return (0);
        }
        /* the line without its trailing CR LF */
        final String str_http_hdr_compare = new String(byr_buffer, in_str, (in_lst - in_str + 1) - 2);
        /* if a content length header is found we return the value of the header */
        if (str_http_hdr_compare.startsWith("Content-Length")) {
            final int in_colon = str_http_hdr_compare.indexOf(':');
            if (in_colon < 0) {
                return -1;
            }
            // Everything after the first colon is trimmed and parsed, so "Content-Length: 42"
            // yields 42.
            final int in_length = Integer.parseInt(str_http_hdr_compare.substring(in_colon + 1).trim());
            return in_length == 0 ? -1 : in_length; // zero must not read as end of header
        } else if (str_operating_mode != null && str_operating_mode.contentEquals("FROMSERVER")) {
            // Offset 18 skips the 16-character name plus colon and one space, so
            // "WWW-Authenticate: Negotiate" gives "Negotiate"; the length check keeps substring in
            // range.
            if (str_http_hdr_compare.startsWith("WWW-Authenticate") && str_http_hdr_compare.length() >= 18) {
                str_hstr_value = str_http_hdr_compare.substring(18);
                if (str_hstr_value.startsWith("Negotiate")) {
                    ds_v_hf_www_authenticate.insertElementAt(str_hstr_value, 0);
                } else if (str_hstr_value.startsWith("Basic")) {
                    ds_v_hf_www_authenticate.add(str_hstr_value);
                } else {
                    // indexOf compares with equals, so only an element that is exactly "Basic" is
                    // found.
                    final int in_pos = ds_v_hf_www_authenticate.indexOf("Basic");
                    if (in_pos == -1) {
                        ds_v_hf_www_authenticate.add(str_hstr_value);
                    } else {
                        ds_v_hf_www_authenticate.insertElementAt(str_hstr_value, in_pos);
                    }
                }
            }
        }
        return -1;
    }

}
