package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_call;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J5, J6: a call through the WSP gets its media channel created, set and removed, and its RTP is relayed both ways. */
class c_wspcall_test {

	@Test
	void call_gets_create_set_remove_channel_and_rtp_relayed_both_ways() throws Exception {
		// PONG interval 0 sends none and false offers no UDP gate; sipp starts with uas_reg.xml
		// and echoes the media it gets.
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(0, false, "uas_reg.xml", "-rtp_echo")) {
			ds_phone.m_await(5000, "line READY");
			ds_phone.m_dial("2001");
			ci_call ds_call = ds_phone.m_await(5000, "call ACTIVE");
			// Three digits, 250 ms apart, are pressed while the call is ACTIVE.
			for (char ch_key : "123".toCharArray()) {
				ds_phone.get_engine().button_pressed(ch_key);
				Thread.sleep(250);
			}
			ds_call.hangup();
			// Hangup is asynchronous, so the log is read only after the channel removal shows up.
			assertTrue(ds_phone.ds_server.m_await("wsp> CHANNEL REMOVED", 5000), "no CHANNEL REMOVED");
			List<String> ds_log = ds_phone.ds_server.get_log();
			// Other log lines may come between these; only their order is checked.
			c_wsptestphone.m_assert_order(ds_log, "phone> CREATE CHANNEL | channel-type:2 | call-id:",
					"wsp> CHANNEL CREATED", "phone> SET CHANNEL | channel-type:2", "wsp> CHANNEL SET",
					"phone> REMOVE CHANNEL | channel-type:2", "wsp> CHANNEL REMOVED");
			c_wsptestphone.m_assert_relayed_both_ways(ds_log);
		}
	}
}
