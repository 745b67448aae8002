/*
 * Checks the SRTP suites against published and recorded data and against each other. It runs the
 * RFC 3711 keystream and key-derivation vectors through the static m_keystream and m_prf. Packets
 * protected by libsrtp are decoded by a receiver keyed from an SDP crypto line, and two suites
 * keyed from each other's base64 masters exchange packets across the 16-bit sequence wrap in both
 * directions. Single-bit changes must fail authentication, and a last test checks where
 * c_rtppacket places the payload behind a header extension. Outgoing packets come from m_packet
 * with a fixed payload type and SSRC and a timestamp tied to the sequence number.
 */
package hob.phone.core.crypto.aes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hob.phone.core.rtp.c_rtppacket;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

// ca_aesxxsuite: RFC 3711 vectors, libsrtp packets, round trips with a sequence wrap, tampering
class c_srtp_test
{
  private static final HexFormat DS_HEX = HexFormat.of();
  // RFC 3711 B.3 master key||salt, also libsrtp's test key
  private static final String STR_MASTER = "e1f97a0d3e018be0d64fa32c06de41390ec675ad498afeebb6960b3aabe6";
  /**
   * Sixteen bytes of 0xab, the payload each libsrtp packet must yield once unprotected.
   */
  private static final byte[] BYR_PLAIN = new byte[16];
  static { Arrays.fill(BYR_PLAIN, (byte) 0xab); }

  @Test
  void rfc3711_keystream_and_key_derivation() throws Exception
  {
    // B.2: AES-CM keystream, blocks 0..2 and FEFF..FF01
    byte[] byrl_ks = ca_aesxxsuite.m_keystream(DS_HEX.parseHex("2b7e151628aed2a6abf7158809cf4f3c"),
        DS_HEX.parseHex("f0f1f2f3f4f5f6f7f8f9fafbfcfd0000"), 0xff02 * 16);
    // The first 48 bytes are keystream blocks 0, 1 and 2; the length requested above, 0xff02
    // blocks of 16 bytes, is just enough to reach block 0xff01.
    assertEquals("e03ead0935c95e80e166b16dd92b4eb4d23513162b02d0f72a43a2fe4a5f97ab41e95b3bb0a2e8dd477901e4fca894c0",
        DS_HEX.formatHex(byrl_ks, 0, 48));
    // Bytes from 0xfeff*16 up to 0xff02*16 are the three blocks FEFF, FF00 and FF01, the last ones
    // generated.
    assertEquals("ec8cdf7398607cb0f2d21675ea9ea1e4362b7c3c6773516318a077d7fc5073ae6a2cc3787889374fbeb4c81b17ba6c44",
        DS_HEX.formatHex(byrl_ks, 0xfeff * 16, 0xff02 * 16));
    // B.3: session key (label 0), salt (label 2), auth key (label 1)
    byte[] byrl_master = DS_HEX.parseHex(STR_MASTER);
    // The 30-byte master splits into a 16-byte AES-128 master key and a 14-byte master salt.
    byte[] byrl_mkey = Arrays.copyOf(byrl_master, 16);
    byte[] byrl_msalt = Arrays.copyOfRange(byrl_master, 16, 30);
    // m_prf takes the label and the number of output bytes: 16 for the cipher key, 14 for the
    // salt, 20 for the authentication key.
    assertEquals("c61e7a93744f39ee10734afe3ff7a087", DS_HEX.formatHex(ca_aesxxsuite.m_prf(byrl_mkey, byrl_msalt, 0, 16)));
    assertEquals("30cbbc08863d8c85d49db34a9ae1", DS_HEX.formatHex(ca_aesxxsuite.m_prf(byrl_mkey, byrl_msalt, 2, 14)));
    assertEquals("cebe321f6ff7716b6fd4ab49af256a156d38baa4", DS_HEX.formatHex(ca_aesxxsuite.m_prf(byrl_mkey, byrl_msalt, 1, 20)));
  }

  // packets protected by libsrtp 2.5 (pylibsrtp) with the test key, seq FFFE, FFFF, 0000 (ROC 1);
  // the key comes in as SDP bytes "KEY|2^20|1:4", the late FFFF needs ROC-1 (RFC 3711 Appendix A)
  @Test
  void unprotects_libsrtp_packets_across_wrap() throws Exception
  {
    String strl_key = "4fl6DT4Bi+DWT6MsBt5BOQ7Gda1Jiv7rtpYLOqvm"; // base64 of STR_MASTER
    byte[] byrl_sdp = ("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + strl_key + "|2^20|1:4\r\n").getBytes(StandardCharsets.US_ASCII);
    c_aescrypto80suite dsl_rx = new c_aescrypto80suite();
    // Offset 42 is the length of "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:", so the decoder sees
    // the key followed by the lifetime, the MKI field and CRLF; the next assertion shows that only
    // the base64 key is kept.
    dsl_rx.m_decodebase64_masters(byrl_sdp, 42, byrl_sdp.length - 42); // after "inline:" to the line end
    assertEquals(strl_key, dsl_rx.get_remote_base64_masters());

    // Array order is arrival order: FFFE, then 0000 after the wrap, then FFFF late, so one
    // receiver state must handle both a rollover and a packet from before it.
    String[] strrl_packets = {
      "800ffffedecafbadcafebabedae8b0de83c8b04e96f24a2425bce81efd162555e37f4389d3a4",
      "800f0000decafbadcafebabe24ecf92d9c97bf2ac679b796fdfd365a267beecdc56456590e62",
      "800fffffdecafbadcafebabef36e96fc87ac01758cea5f94ba171db81149c9c49efa93c1b483" };
    for (String strl_packet : strrl_packets)
    {
      byte[] byrl_data = DS_HEX.parseHex(strl_packet);
      // Each packet is parsed from its own bytes; m_to_receive leaves the plain payload in the
      // packet, or throws c_authexception when authentication fails.
      c_rtppacket dsl_packet = new c_rtppacket(byrl_data, byrl_data.length, 0);
      dsl_rx.m_to_receive(dsl_packet);
      // The hex packet is the failure message, so a failing case names itself.
      assertArrayEquals(BYR_PLAIN, dsl_packet.get_payload(), strl_packet);
    }
  }

  // A and B exchange keys as base64 masters and talk both ways across a sequence wrap;
  // a receiver that missed the wrap cannot authenticate (the sender's ROC moved on)
  @Test
  void round_trip_across_wrap_for_both_tag_lengths() throws Exception
  {
    // Tag lengths are in bytes: 10 for the 80-bit suite, 4 for the 32-bit one.
    round_trip(c_aescrypto80suite::new, 10);
    round_trip(c_aescrypto32suite::new, 4);
  }

  private static void round_trip(Supplier<ca_aesxxsuite> dsp_factory, int imp_taglen) throws Exception
  {
    ca_aesxxsuite dsl_a = dsp_factory.get();
    ca_aesxxsuite dsl_b = dsp_factory.get();
    // Each side decodes the other's encoded masters, so A's sending keys are B's receiving keys
    // and the other way round.
    dsl_b.m_decodebase64_masters(dsl_a.m_encodebase64_masters());
    dsl_a.m_decodebase64_masters(dsl_b.m_encodebase64_masters());
    ca_aesxxsuite dsl_late = dsp_factory.get();
    // dsl_late holds only A's masters, with an extra session parameter after them that the decoder
    // must accept, and it receives nothing until A's last packet.
    dsl_late.m_decodebase64_masters(dsl_a.m_encodebase64_masters() + " FEC_ORDER=FEC_SRTP");

    ca_aesxxsuite[][] dsrl_pairs = { { dsl_a, dsl_b }, { dsl_b, dsl_a } };
    for (ca_aesxxsuite[] dsrl_pair : dsrl_pairs)
    {
      // Sequence numbers 65530 to 65539 go out as 65530..65535 and then 0..3 after masking, so
      // each direction crosses the wrap once.
      for (int iml_seq = 65530; iml_seq < 65540; iml_seq++)
      {
        byte[] byrl_plain = ("payload " + iml_seq).getBytes(StandardCharsets.US_ASCII);
        c_rtppacket dsl_packet = m_packet(byrl_plain, iml_seq & 0xffff);
        dsrl_pair[0].m_for_send(dsl_packet);
        // The protected length is the 12-byte header, the payload (counter mode keeps its length)
        // and the tag; for seq 65530 with the 80-bit suite that is 12 + 13 + 10 = 35.
        assertEquals(12 + byrl_plain.length + imp_taglen, dsl_packet.get_length());
        // The payload must be encrypted in place and not left as plain text.
        assertFalse(Arrays.equals(byrl_plain, dsl_packet.get_payload()));
        byte[] byrl_wire = dsl_packet.get_bytes().clone();
        // This applies only to A's last packet (seq 3 after the wrap), which dsl_late sees without
        // any of the packets before it.
        if (iml_seq == 65539 && dsrl_pair[0] == dsl_a)
        {
          c_rtppacket dsl_copy = new c_rtppacket(byrl_wire, byrl_wire.length, 0);
          assertThrows(c_authexception.class, () -> dsl_late.m_to_receive(dsl_copy));
        }
        c_rtppacket dsl_received = new c_rtppacket(byrl_wire, byrl_wire.length, 0);
        dsrl_pair[1].m_to_receive(dsl_received);
        // The sequence number in the message shows where a failure happened around the wrap.
        assertArrayEquals(byrl_plain, dsl_received.get_payload(), "seq " + iml_seq);
      }
    }
  }

  @Test
  void tampered_packet_raises_authexception() throws Exception
  {
    c_aescrypto80suite dsl_a = new c_aescrypto80suite();
    c_aescrypto80suite dsl_b = new c_aescrypto80suite();
    dsl_b.m_decodebase64_masters(dsl_a.m_encodebase64_masters());
    c_rtppacket dsl_packet = m_packet(BYR_PLAIN, 1000);
    dsl_a.m_for_send(dsl_packet);
    // Byte 3 lies in the RTP sequence number, byte 17 is the sixth payload byte after the 12-byte
    // header, and the last byte belongs to the tag; each flip must be caught on its own.
    for (int iml_pos : new int[] { 3, 12 + 5, dsl_packet.get_length() - 1 }) // header, payload, tag
    {
      // A fresh copy for each position, so that only one bit differs from the packet as sent.
      byte[] byrl_wire = dsl_packet.get_bytes().clone();
      byrl_wire[iml_pos] ^= 0x01;
      c_rtppacket dsl_bad = new c_rtppacket(byrl_wire, byrl_wire.length, 0);
      assertThrows(c_authexception.class, () -> dsl_b.m_to_receive(dsl_bad), "byte " + iml_pos);
    }
  }

  // RFC 3550 5.3.1: the payload (and so the SRTP encrypted part) starts after the 4-byte extension header and its words
  @Test
  void payload_follows_the_header_extension() throws Exception
  {
    // The 22 bytes give the asserted offset 20 as the 12-byte fixed header, the 4-byte extension
    // header and 4 bytes of extension words, leaving 2 payload bytes.
    byte[] byrl_wire = DS_HEX.parseHex("90000001000000a012345678bede0001090909096162");
    c_rtppacket dsl_packet = new c_rtppacket(byrl_wire, byrl_wire.length, 0);
    assertEquals(20, dsl_packet.get_payload_offset());
    assertArrayEquals("ab".getBytes(StandardCharsets.US_ASCII), dsl_packet.get_payload());
  }

  private static c_rtppacket m_packet(byte[] byrp_payload, int imp_seq)
  {
    c_rtppacket dsl_packet = new c_rtppacket(byrp_payload);
    dsl_packet.set_payload_type(0);
    dsl_packet.set_sequence_number(imp_seq);
    // The timestamp grows by 160 per sequence step from the masked number, so after the wrap it
    // restarts as well: seq 3 gives 480.
    dsl_packet.set_timestamp(160L * imp_seq);
    dsl_packet.set_ssrc(0x12345678L);
    return dsl_packet;
  }
}
