package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J8: the phone sends no PING until the server sends PONG with an interval; then it PINGs at that interval. */
class c_wspkeepalive_test {

	@Test
	void pings_follow_a_pong() throws Exception {
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(300, false, null)) {
			// The first argument sets the PONG interval, 300.
			assertTrue(ds_phone.ds_server.m_await("wsp> PONG | 300", 5000));
			// One second leaves room for three PINGs at an interval of 300.
			Thread.sleep(1000);
			List<String> ds_log = ds_phone.ds_server.get_log();
			c_wsptestphone.m_assert_order(ds_log, "wsp> PONG | 300", "phone> PING | 300", "phone> PING | 300",
					"phone> PING | 300");
			// m_assert_order alone would not rule out an earlier PING; the first PING must come
			// after the PONG.
			assertTrue(ds_log.indexOf("wsp> PONG | 300") < ds_log.indexOf("phone> PING | 300"), "PING before PONG");
		}
	}
}
