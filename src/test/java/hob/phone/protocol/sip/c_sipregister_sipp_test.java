package hob.phone.protocol.sip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hob.phone.common.protocol.ci_line.c_registration;
import hob.phone.core.c_sipp;
import hob.phone.core.c_sipptestphone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Registration of a DIRECT phone at sipp as a registrar that asks for a
 * digest (reg401.xml): each REGISTER (new Call-ID) is one sipp call.
 */
class c_sipregister_sipp_test {

    private static final long ILC_WAIT = 5000;

    @AfterEach
    void stop_sipp() throws Exception {
        c_sipp.m_stop_all();
    }

    @Test
    void udp_register_refresh_and_unregister() throws Exception {
        // 1: register, 2: refresh after the 3 s granted, 3: unregister
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/reg401.xml", "-m", "3", "-key", "expires", "3");
        c_sipptestphone dsl_phone = c_sipptestphone.m_start("/sipp/lines.xml");
        // The line goes through two rounds of PENDING and READY: the first registration, then the
        // refresh once the 3 s run out.
        dsl_phone.m_await_line(ILC_WAIT, c_registration.PENDING, c_registration.READY,
                c_registration.PENDING, c_registration.READY);
        dsl_phone.get_line().unregister();
        // Unregistering takes the line from READY to OFFLINE.
        dsl_phone.m_await_line(ILC_WAIT, c_registration.READY, c_registration.OFFLINE);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
    }

    @Test
    void tcp_register_and_unregister_after_peer_closed_connection() throws Exception {
        // With -t t1, sipp uses TCP on a single connection.
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/reg401.xml", "-t", "t1", "-m", "1", "-key", "expires", "60");
        c_sipptestphone dsl_phone = c_sipptestphone.m_start("/sipp/lines_tcp.xml");
        dsl_phone.m_await_line(ILC_WAIT, c_registration.PENDING, c_registration.READY);
        // sipp ends and closes the connection; the unregister needs a new one
        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        // A second sipp on the same port accepts the new connection that the unregister must open.
        dsl_sipp = c_sipp.m_start("/sipp/reg401.xml", "-t", "t1", "-m", "1", "-key", "expires", "60");
        dsl_phone.get_line().unregister();
        dsl_phone.m_await_line(ILC_WAIT, c_registration.READY, c_registration.OFFLINE);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
    }
}
