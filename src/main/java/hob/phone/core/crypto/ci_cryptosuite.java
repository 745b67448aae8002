/*
 * Contract for a cipher suite: it processes outgoing RTP packets before sending and incoming ones
 * on receipt, where authentication may fail. It also exports and imports masters as Base64 text or
 * bytes, under a suite name.
 */
package hob.phone.core.crypto;

import hob.phone.core.crypto.aes.c_authexception;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;

public interface ci_cryptosuite {

    public void m_for_send(c_rtppacket dsp_packet) throws c_rtpexception;

    public void m_to_receive(c_rtppacket packet)
            throws c_authexception, c_rtpexception;

    String m_encodebase64_masters();

    void m_decodebase64_masters(String encoded);
    void m_decodebase64_masters(byte [] encoded, int imp_pos, int imp_len);

    String m_get_name();

    byte[] m_encodebase64_masters_as_bytes();

    String get_remote_base64_masters();
}
