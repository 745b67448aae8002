/*
 * Computes MD5 digest-authentication responses and builds the parameter list of a digest
 * authorization header. m_create_header reads challenge values from a map keyed by
 * c_sipconstants.c_digestkey and passes the same map to m_create for the response hash. It then
 * writes the values back out as name="value" pairs. m_create hashes A1 and A2 separately,
 * hex-encodes each through encode, and hashes them again with the nonce, plus nc, cnonce and qop
 * when a qop value is present. m_create_nonce supplies a client nonce, and no state is kept
 * between calls.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

final class c_digest
{

  /**
   * Private so the class is never instantiated; every member is static.
   */
  private c_digest()
  {
  }
  //skapar Digest
  private static String m_create(final String userName,
                                 final String password,
                                 Map<c_sipconstants.c_digestkey, byte[]> digestKeys,
                                 final byte[] entityBody,
                                 final int entityBodyLength) throws AuthenticationException, IOException
  {
    // The hash function is always MD5; the ALGORITHM entry only chooses how A1 is assembled below.
    final String digestAlgorithm = "MD5";


    // beräkna A1
    /*
     * A1 = unq(username-value) ":" unq(realm-value) ":" passwd
     */

    final byte[] uri = digestKeys.get(c_sipconstants.c_digestkey.URI);
    final byte[] realm = digestKeys.get(c_sipconstants.c_digestkey.REALM);
    final byte[] nonce = digestKeys.get(c_sipconstants.c_digestkey.NONCE);
    final byte[] nonceCount = digestKeys.get(c_sipconstants.c_digestkey.NC);
    final byte[] cnonce = digestKeys.get(c_sipconstants.c_digestkey.CNONCE);
    final byte[] qop = digestKeys.get(c_sipconstants.c_digestkey.QOP);
    final byte[] method = digestKeys.get(c_sipconstants.c_digestkey.METHODNAME);
    byte[] algorithmBytes = digestKeys.get(c_sipconstants.c_digestkey.ALGORITHM);
    byte[] qopType = digestKeys.get(c_sipconstants.c_digestkey.QOPTYPE);

    // A missing ALGORITHM entry counts as plain MD5, so A1 takes the first branch.
    if (algorithmBytes == null)
      algorithmBytes = "MD5".getBytes();

    final String algorithm = new String(algorithmBytes);


    MessageDigest md5Helper = null;
    try
    {
      md5Helper = MessageDigest.getInstance(digestAlgorithm);
    }
    catch (final NoSuchAlgorithmException ex)
    {
      // m_create_header catches this as a NamingException, logs it, and returns null.
      throw new javax.naming.AuthenticationException("Unsupported algorithm " + "in HTTP Digest authentication: " + digestAlgorithm);
    }


    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);

    // "MD5" and any unrecognised algorithm name give A1 = user:realm:password. realm, and for
    // MD5-sess also nonce and cnonce, must be non-null, since writing a null array throws
    // NullPointerException.
    if (algorithm.equals("MD5"))
    {
      buffer.write(userName.getBytes());
      buffer.write(':');
      buffer.write(realm);
      buffer.write(':');
      buffer.write(password.getBytes());
    }
    else if (algorithm.equals("MD5-sess"))
    {
      final ByteArrayOutputStream tmp = new ByteArrayOutputStream(128);

      tmp.write(userName.getBytes());
      tmp.write(':');
      tmp.write(realm);
      tmp.write(':');
      tmp.write(password.getBytes());

      // For MD5-sess, A1 becomes the 32-char hex hash of user:realm:password, then ":" nonce ":"
      // cnonce.
      final String s = encode(md5Helper.digest(tmp.toByteArray()));

      buffer.write(s.getBytes());
      buffer.write(':');
      buffer.write(nonce);
      buffer.write(':');
      buffer.write(cnonce);
    }
    else
    {
      buffer.write(userName.getBytes());
      buffer.write(':');
      buffer.write(realm);
      buffer.write(':');
      buffer.write(password.getBytes());
    }

    // digest() resets the MessageDigest after each call, so one instance can hash the inner A1,
    // A1, the body, A2 and the final string in turn.
    final String md5a1 = encode(md5Helper.digest(buffer.toByteArray()));


    // beräkna A2
    /*
     * A2 = Method ":" digest-uri-value
     */

    buffer.reset();
    // The buffer was reset, so A2 starts empty: method ":" uri, with ":" H(body) appended for
    // auth-int.
    buffer.write(method);
    buffer.write(':');
    buffer.write(uri);

    // qop-typ 2 = auth-int
    if (qopType != null && qopType[0] == 2)
    {
      //beräkna H(entityBody)
      String hEntity;

      // Only the first entityBodyLength bytes are hashed, and arraycopy throws if that exceeds
      // entityBody's length. A null or empty body hashes zero bytes.
      if (entityBodyLength > 0 && entityBody != null)
      {
        final byte[] tmpb = new byte[entityBodyLength];

        System.arraycopy(entityBody, 0, tmpb, 0, entityBodyLength);

        hEntity = encode(md5Helper.digest(tmpb));
      }
      else
        hEntity = encode(md5Helper.digest((new byte[0])));

      buffer.write(':');
      buffer.write(hEntity.getBytes());
    }

    final String md5a2 = encode(md5Helper.digest(buffer.toByteArray()));


    // beräkna Digest

    /*
     * Utan quality of protection:
     * request-digest = MD5(H(A1) ":" nonce-value ":" H(A2))
     *
     * Med quality of protection:
     *
     * request-digest =
     * MD5(H(A1) ":" nonce-value ":" nc-value ":" cnonce-value ":" qop-value
     * ":" H(A2))
     */

    buffer.reset();

    // Without qop the response is H(H(A1):nonce:H(A2)). With qop, nc, cnonce and qop are inserted
    // between nonce and H(A2), so all three must then be present.
    if (qop == null)
    {
      buffer.write(md5a1.getBytes());
      buffer.write(':');
      buffer.write(nonce);
      buffer.write(':');
      buffer.write(md5a2.getBytes());
    }
    else
    {
      buffer.write(md5a1.getBytes());
      buffer.write(':');
      buffer.write(nonce);
      buffer.write(':');
      buffer.write(nonceCount);
      buffer.write(':');
      buffer.write(cnonce);
      buffer.write(':');
      buffer.write(qop);
      buffer.write(':');
      buffer.write(md5a2.getBytes());
    }

    return encode(md5Helper.digest(buffer.toByteArray()));
  }
  // bygger umgivning runt Digest beroende på metod
  protected static String m_create_header(final String user, final String password, final Map<c_sipconstants.c_digestkey, byte[]> digestKeys, final byte[] entityBody, final int entityBodyLength)
  {


    final byte[] uri = digestKeys.get(c_sipconstants.c_digestkey.URI);
    final byte[] realm = digestKeys.get(c_sipconstants.c_digestkey.REALM);
    final byte[] nonce = digestKeys.get(c_sipconstants.c_digestkey.NONCE);
    final byte[] nonceCount = digestKeys.get(c_sipconstants.c_digestkey.NC);
    final byte[] cnonce = digestKeys.get(c_sipconstants.c_digestkey.CNONCE);
    final byte[] qop = digestKeys.get(c_sipconstants.c_digestkey.QOP);
    final byte[] algorithm = digestKeys.get(c_sipconstants.c_digestkey.ALGORITHM);


    String digest = null;
    try
    {
      digest = m_create(user, password, digestKeys, entityBody, entityBodyLength);
    }
    catch (IOException ex)
    {
      return null;
    }
    catch (NamingException ex)
    {
      // On this path digest stays null.
      c_debug.out(c_debug.c_level.EXCEPTION, c_digest.class.toString(), "Cannot create digest:" + ex.getExplanation());
    }

    // With assertions enabled a failed digest raises AssertionError; otherwise the check below
    // returns null.
    assert (digest != null);

    if (digest == null)
      return null;

    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);

    try
    {
      // Output looks like username="u",realm="r",nonce="n",uri="sip:x",response="<32 hex chars>"
      // with optional parameters appended.
      buffer.write("username=\"".getBytes());
      buffer.write(user.getBytes());
      buffer.write("\",".getBytes());
      buffer.write("realm=\"".getBytes());
      buffer.write(realm);
      buffer.write("\",".getBytes());
      buffer.write("nonce=\"".getBytes());
      buffer.write(nonce);
      buffer.write("\",".getBytes());
      buffer.write("uri=\"".getBytes());
      buffer.write(uri);
      buffer.write("\",".getBytes());
      buffer.write("response=\"".getBytes());
      buffer.write(digest.getBytes());
      buffer.write('\"');

      // algorithm is written without quotes, unlike cnonce, qop and nc.
      if (algorithm != null)
      {
        buffer.write(",algorithm=".getBytes());
        buffer.write(algorithm);
      }

      if (null != cnonce)
      {
        buffer.write(",cnonce=\"".getBytes());
        buffer.write(cnonce);
        buffer.write('\"');
      }

      if (qop != null)
      {
        buffer.write(",qop=\"".getBytes());
        buffer.write(qop);
        buffer.write("\",nc=\"".getBytes());
        // nonceCount must be non-null whenever qop is set.
        buffer.write(nonceCount);
        buffer.write('\"');
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }

    // Decodes the bytes with the platform default charset.
    return buffer.toString();


  }
//kodar en 16 byte MD5-hash som hex, annars null
  protected static String encode(final byte[] binaryData)
  {

    // Only 16-byte input, the MD5 length, is encoded; anything else yields null.
    if (binaryData == null || binaryData.length != 16)
    {
      return null;
    }
    else
    {

      int i;

      final Formatter formatter = new Formatter();

      for (i = 0; i < 16; i++)
      {

        // %02x prints a negative byte as its unsigned value, e.g. -1 becomes "ff" and 10 becomes
        // "0a", so the output is always 32 lowercase hex chars.
        formatter.format("%02x", binaryData[i]);
      }

      return formatter.out().toString();
    }
  }
//skapar nonce för DigestHeader
  protected static byte[] m_create_nonce() throws c_phoneexception
  {
    
      final String digestAlgorithm = "MD5";


    final MessageDigest md5Helper;
    try
    {
      md5Helper = MessageDigest.getInstance(digestAlgorithm);
    }
    catch (final NoSuchAlgorithmException ex)
    {
      throw new c_phoneexception("Unsupported algorithm in HTTP Digest authentication: " + digestAlgorithm);
    }
    
    // A random long is written as 8 big-endian bytes, hashed with MD5 and hex-encoded, giving a
    // 32-byte ASCII nonce.
    byte[] cnonce = ByteBuffer.allocate(8).putLong(new SecureRandom().nextLong()).array();

    cnonce = encode(md5Helper.digest(cnonce)).getBytes();
    return cnonce;
  }

}
