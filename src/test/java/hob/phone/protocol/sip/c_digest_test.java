/*
 * Checks c_digest.m_create_header against fixed digest inputs, with and without a qop, and checks
 * that c_parsedmessage2 accepts a challenge whose quoted qop lists two values and finds a
 * Contact's expires that is not its first parameter. Each part passes hand-made inputs straight to
 * the class under test; no network or phone is started.
 */
package hob.phone.protocol.sip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

// c_digest's response against the worked example of RFC 2617, section 3.5
class c_digest_test
{
  @Test
  void response_matches_rfc2617_example()
  {
    // The digest inputs go in an EnumMap keyed by c_digestkey; the second call below reuses the
    // same map with one key taken out.
    Map<c_sipconstants.c_digestkey, byte[]> dsl_keys = new EnumMap<>(c_sipconstants.c_digestkey.class);
    dsl_keys.put(c_sipconstants.c_digestkey.URI, "/dir/index.html".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.REALM, "testrealm@host.com".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.NONCE, "dcd98b7102dd2f0e8b11d0f600bfb0c093".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.METHODNAME, "GET".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.QOP, "auth".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.NC, "00000001".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.CNONCE, "0a4f113b".getBytes());
    // The username and password are passed apart from the map; the result is the whole header, and
    // the assertion only looks for the response parameter inside it.
    String strl_header = c_digest.m_create_header("Mufasa", "Circle Of Life", dsl_keys, null, 0);
    assertTrue(strl_header.contains("response=\"6629fae49393a05397450978507c4ef1\""), strl_header);
    // without qop: MD5(HA1:nonce:HA2)
    dsl_keys.remove(c_sipconstants.c_digestkey.QOP);
    // With QOP gone from the map, the response must follow the shorter formula, so a different
    // hash is expected.
    strl_header = c_digest.m_create_header("Mufasa", "Circle Of Life", dsl_keys, null, 0);
    assertTrue(strl_header.contains("response=\"670fd8c2df070c60b045671b8b24ff02\""), strl_header);
  }

  // a challenge whose quoted qop lists auth and auth-int is taken, and a Contact's expires is found after other parameters
  @Test
  void challenge_with_qop_list_and_later_expires_parameter()
  {
    // The packet is plain ASCII encoded as ISO-8859-1, with CRLF line ends and an empty line after
    // the headers, as the parser gets it from the wire.
    byte[] byrl_packet = ("SIP/2.0 401 Unauthorized\r\n"
        + "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK1\r\n"
        + "From: <sip:1001@127.0.0.1>;tag=1\r\n"
        + "To: <sip:1001@127.0.0.1>;tag=2\r\n"
        + "Call-ID: 1@127.0.0.1\r\n"
        + "CSeq: 1 REGISTER\r\n"
        + "Contact: <sip:1001@127.0.0.1:5060>;q=0.5;expires=60\r\n"
        + "WWW-Authenticate: Digest realm=\"a\", nonce=\"b\", qop=\"auth,auth-int\"\r\n"
        + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    c_parsedmessage2 dsl_msg = c_parsedmessage2.m_parse(byrl_packet, 0, byrl_packet.length, true, false);
    assertTrue(dsl_msg.get_www_authenticate().boc_valid, "challenge rejected");
    // The Contact carries q=0.5 before expires=60, so 60 is only found if the parser reads past
    // the first parameter.
    assertEquals(60, dsl_msg.m_get_expires(dsl_msg.m_get_contact()));
  }
}
