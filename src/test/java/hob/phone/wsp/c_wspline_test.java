package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** J1-J4: the phone connects, gets the server version and the configuration, and its line registers through the tunnel. */
class c_wspline_test {

	@Test
	void configuration_arrives_and_line_registers_through_tunnel() throws Exception {
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(0, false, "uas_reg.xml", "-m", "1")) {
			// Both the version and the line's state must appear in the events within 5 s.
			ds_phone.m_await(5000, "version 2.0.7000", "line READY");
			assertEquals("alice", ds_phone.get_line().get_configuration().get_sipident());
			c_wsptestphone.m_assert_order(ds_phone.ds_server.get_log(), "phone> GET CONFIG", "wsp> CONFIG",
					"sip A to gateway: REGISTER sip:", "sip A to phone: SIP/2.0 200 OK");
		}
	}
}
