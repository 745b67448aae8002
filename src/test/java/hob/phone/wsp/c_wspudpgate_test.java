/*
 * Checks that a call's media runs over the UDP gate: it starts a test phone against the test
 * server, waits for the gate and the line, dials, presses three keys, hangs up, then checks the
 * server log. The log must show the keepalive answer, ENABLE UDP GATE, the channel steps in order,
 * master keys, relaying both ways and no gate errors, and System.err must not mention SRTP.
 */
package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_call;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J7: the server offers the UDP gate; the phone answers its keepalive, enables the gate, and a call's media then
 * goes over it as SRTP with the keys of SET CHANNEL, both ways.
 */
class c_wspudpgate_test {

	@Test
	void udp_gate_carries_call_media() throws Exception {
		PrintStream ds_err = System.err;
		ByteArrayOutputStream ds_copy = new ByteArrayOutputStream();
		// Copies every byte to the old System.err and to ds_copy, so the last check can search
		// what the phone reported; autoflush is on.
		System.setErr(new PrintStream(new OutputStream() { // the phone reports SRTP failures on System.err
			@Override
			public void write(int imp_byte) {
				// A single byte goes through the array overload, so both streams get it too.
				write(new byte[] { (byte) imp_byte }, 0, 1);
			}

			@Override
			public void write(byte[] byrp_data, int imp_off, int imp_len) {
				ds_err.write(byrp_data, imp_off, imp_len);
				ds_copy.write(byrp_data, imp_off, imp_len);
			}
		}, true));
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(0, true, "uas_reg.xml", "-rtp_echo")) {
			ds_phone.m_await(5000, "gate true");
			ds_phone.m_await(5000, "line READY");
			ds_phone.m_dial("2001");
			ci_call ds_call = ds_phone.m_await(5000, "call ACTIVE");
			// Keys 1, 2 and 3, sent 250 ms apart during the active call.
			for (char ch_key : "123".toCharArray()) {
				ds_phone.get_engine().button_pressed(ch_key);
				Thread.sleep(250);
			}
			ds_call.hangup();
			// Wait for CHANNEL REMOVED so the log read next holds the whole call.
			assertTrue(ds_phone.ds_server.m_await("wsp> CHANNEL REMOVED", 5000), "no CHANNEL REMOVED");
			List<String> ds_log = ds_phone.ds_server.get_log();
			c_wsptestphone.m_assert_order(ds_log, "wsp> BIND CLIENT WSP | ineta-WSP:127.0.0.1 | port-WSP:",
					"gate keepalive answered", "phone> ENABLE UDP GATE | enable:YES",
					"phone> CREATE CHANNEL | channel-type:3", "wsp> CHANNEL CREATED | channel-type:3",
					"phone> SET CHANNEL | channel-type:3", "phone> REMOVE CHANNEL | channel-type:3");
			// srtp:NO must be followed by exactly 80 Base64 characters of master keys.
			assertTrue(ds_log.stream().anyMatch(str_line -> str_line.matches(
					"phone> SET CHANNEL \\| channel-type:3 .*\\| srtp:NO \\| master:[A-Za-z0-9+/]{80}")), "no master keys");
			c_wsptestphone.m_assert_relayed_both_ways(ds_log);
			assertFalse(ds_log.stream().anyMatch(str_line -> str_line.startsWith("gate: ")), "gate errors");
			assertFalse(ds_copy.toString().contains("SRTP"), "the phone rejected the gate's SRTP");
		} finally {
			// Restored even when an assertion fails, so later tests don't write into the copy.
			System.setErr(ds_err);
		}
	}
}
