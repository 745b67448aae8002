package hob.phone.protocol.sip;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

// c_digest's response against the worked example of RFC 2617, section 3.5
class c_digest_test
{
  @Test
  void response_matches_rfc2617_example()
  {
    Map<c_sipconstants.c_digestkey, byte[]> dsl_keys = new EnumMap<>(c_sipconstants.c_digestkey.class);
    dsl_keys.put(c_sipconstants.c_digestkey.URI, "/dir/index.html".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.REALM, "testrealm@host.com".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.NONCE, "dcd98b7102dd2f0e8b11d0f600bfb0c093".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.METHODNAME, "GET".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.QOP, "auth".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.NC, "00000001".getBytes());
    dsl_keys.put(c_sipconstants.c_digestkey.CNONCE, "0a4f113b".getBytes());
    String strl_header = c_digest.m_create_header("Mufasa", "Circle Of Life", dsl_keys, null, 0);
    assertTrue(strl_header.contains("response=\"6629fae49393a05397450978507c4ef1\""), strl_header);
    // without qop: MD5(HA1:nonce:HA2)
    dsl_keys.remove(c_sipconstants.c_digestkey.QOP);
    strl_header = c_digest.m_create_header("Mufasa", "Circle Of Life", dsl_keys, null, 0);
    assertTrue(strl_header.contains("response=\"670fd8c2df070c60b045671b8b24ff02\""), strl_header);
  }
}
