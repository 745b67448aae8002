package hob.phone.core.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.transport.ci_transport;
import hob.phone.core.audio.c_manager;
import hob.phone.core.configuration.c_settingsconfig;
import hob.phone.core.media.ca_payloadformat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Codec negotiation as the SIP dialog drives it: an incoming INVITE's body goes through m_parsesdp
 * (c_parsedmessage2), then m_setsessioncontent (c_sipdialog.ring) writes the answer; an outgoing INVITE
 * gets create_default_session (c_sipdialog.prepareOutInv via create_sdpmanager).
 */
class c_sdpsession_test
{
	/**
	 * The peer offers PCMA with an explicit channel count "/1", plus telephone-event 101.
	 */
	private static final String STR_PEER_OFFER =
			"v=0\r\n"
			+ "o=peer 1 1 IN IP4 192.0.2.10\r\n"
			+ "s=-\r\n"
			+ "c=IN IP4 192.0.2.10\r\n"
			+ "t=0 0\r\n"
			+ "m=audio 30000 RTP/AVP 8 101\r\n"
			+ "a=rtpmap:8 PCMA/8000/1\r\n"
			+ "a=rtpmap:101 telephone-event/8000\r\n"
			+ "a=fmtp:101 0-15\r\n"
			+ "a=ptime:20\r\n";
	
	@BeforeAll
	static void m_registercodecs() throws Exception
	{
		// as c_phonemain does: settings first (8 kHz, PCMU, PCMA, GSM, Speex NB/WB), then the audio manager,
		// which registers and enables the codecs; headless there are no devices
		c_manager.m_initialiseconfig(new c_settingsconfig(true, true, true, false, true, true, true,
				c_settingsconfig.ied_quality.IM_MID, false, false, false, false, false, false, false, true, false, 60));
		// This call is made only for its side effect of creating the manager, and it must follow
		// m_initialiseconfig.
		c_manager.get_instance();
	}
	
	// the answer to a peer offering PCMA (with a channel count) and telephone-event takes PCMA
	@Test
	void answer_to_pcma_offer_takes_pcma()
	{
		c_sdpsession ds_session = m_answer(STR_PEER_OFFER);
		
		ca_payloadformat ds_out = ds_session.get_primary_outgoing_payload_format(2);
		ca_payloadformat ds_in = ds_session.get_primary_incoming_payload_format(2);
		assertNotNull(ds_out, "outgoing audio format");
		assertEquals(8, ds_out.imc_id);
		assertEquals("PCMA", ds_out.get_encoding());
		assertEquals(8, ds_in.imc_id);
		assertEquals(101, ds_session.get_telephone_event_payload_format().imc_id);
		String str_answer = m_written(ds_session);
		// The answer lists exactly the offered payload types, in the offer's order.
		assertTrue(str_answer.contains("m=audio 30000 RTP/AVP 8 101\r\n"), str_answer);
		// The offer's "/1" channel count is not written back.
		assertTrue(str_answer.contains("a=rtpmap:8 PCMA/8000\r\n"), str_answer);
	}
	
	// rules the written SDP rests on: no NUL byte in what goes on the wire, offer or answer
	@Test
	void offer_has_no_nul_byte()
	{
		c_sdpsession ds_offer = c_sdpsession.create_default_session("127.0.0.1".getBytes(), 40000, Set.of(2), 10, null, null);
		
		String str_offer = m_written(ds_offer);
		// NUL bytes in the failure message are shown as "<NUL>" so the text stays readable.
		assertFalse(str_offer.contains("\0"), str_offer.replace("\0", "<NUL>"));
		assertTrue(str_offer.contains("a=fmtp:101 0-15\r\n"), str_offer);
	}
	
	@Test
	void answer_has_no_nul_byte()
	{
		String str_answer = m_written(m_answer(STR_PEER_OFFER));
		
		assertFalse(str_answer.contains("\0"), str_answer.replace("\0", "<NUL>"));
		assertTrue(str_answer.contains("a=fmtp:101 0-15\r\n"), str_answer);
	}
	
	private static c_sdpsession m_answer(String strp_offer)
	{
		byte[] byrl_offer = strp_offer.getBytes(StandardCharsets.US_ASCII);
		c_sdpsession ds_session = c_sdpsession.m_parsesdp(byrl_offer, 0, byrl_offer.length, null);
		// An empty transport map.
		ds_session.m_setsessioncontent(new HashMap<Integer, ci_transport>(), "127.0.0.1".getBytes(), 10, null);
		return ds_session;
	}
	
	/** the bytes c_sipdialog.get_content()/get_content_len() put into the SIP message */
	private static String m_written(c_sdpsession dsp_session)
	{
		byte[] byrl_bytes = dsp_session.m_get_bytes();
		// Only the first m_get_length bytes count; ISO-8859-1 maps each byte to one char, so a NUL
		// or any other byte shows up unchanged.
		return new String(Arrays.copyOf(byrl_bytes, dsp_session.m_get_length()), StandardCharsets.ISO_8859_1);
	}
}
