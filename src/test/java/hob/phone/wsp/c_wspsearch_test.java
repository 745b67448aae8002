package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hob.phone.common.protocol.ci_call;

import org.junit.jupiter.api.Test;

/**
 * J9: for an incoming call the address book asks the server for the caller's name (SEARCH NUMBER, through
 * c_addressbook.m_getcontactname and the phone's m_contactupdater); the answer names the caller.
 */
class c_wspsearch_test {

	@Test
	void search_number_answer_names_the_caller() throws Exception {
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(0, false, "uas_reg.xml", "-m", "1")) {
			ds_phone.m_await(5000, "line READY");
			ds_phone.m_sipp("uac_cancel.xml", "-m", "1", "-s", "alice", "127.0.0.1:5075");
			// sipp calls the phone as UAC; the call must be shown in state CALLING before the name
			// from the search answer, with other events allowed between them.
			ci_call ds_call = ds_phone.m_await(5000, "call CALLING", "name Carol Caller");
			assertEquals("2002", ds_call.get_number());
			c_wsptestphone.m_assert_order(ds_phone.ds_server.get_log(), "phone> SEARCH NUMBER", "wsp> NUMBER SEARCH");
		}
	}
}
