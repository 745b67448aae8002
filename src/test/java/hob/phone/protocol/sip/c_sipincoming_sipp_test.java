/*
 * Runs a real phone (c_sipptestphone) against two sipp processes: one as registrar, then one that
 * calls the phone's SIP port. Each test waits for the phone's call states in order, acts on the
 * call where needed, then checks that the calling sipp's scenario passed. m_stop_all after each
 * test ends any sipp still running.
 */
package hob.phone.protocol.sip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_call.c_callstate;
import hob.phone.common.protocol.ci_line.c_registration;
import hob.phone.core.c_sipp;
import hob.phone.core.c_sipptestphone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Incoming calls: the phone registers at sipp (uas.xml), then a second sipp,
 * on the gateway address the phone answers to, calls the phone's SIP port.
 */
class c_sipincoming_sipp_test {

    /**
     * Milliseconds each wait may take, both for phone states and for a sipp process.
     */
    private static final long ILC_WAIT = 5000;

    private c_sipptestphone ds_phone;

    @AfterEach
    void stop_sipp() throws Exception {
        c_sipp.m_stop_all();
    }

    /** starts the phone, lets it register, then starts the caller */
    private c_sipp call_phone(String strp_scenario) throws Exception {
        // -m 1 ends the registrar after a single call, which is the phone's one REGISTER.
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/uas.xml", "-m", "1", "-key", "rtpport", "6000");
        ds_phone = c_sipptestphone.m_start("/sipp/lines.xml");
        // The registration must pass through PENDING and then READY before anyone calls.
        ds_phone.m_await_line(ILC_WAIT, c_registration.PENDING, c_registration.READY);
        // The registrar has to be finished with a result of 0 before the caller starts; m_report
        // gives the failure text.
        assertEquals(0, dsl_registrar.m_await(ILC_WAIT), dsl_registrar.m_report());
        // -s 1001 puts 1001 in the request URI, and the target is the port the phone actually
        // bound.
        return c_sipp.m_start(strp_scenario, "-m", "1", "-s", "1001", "127.0.0.1:" + ds_phone.get_sipport());
    }

    @Test
    void incoming_call_is_accepted() throws Exception {
        c_sipp dsl_sipp = call_phone("/sipp/uac_in.xml");
        // Returns the call once it shows CALLING, so the test can answer it.
        ci_call dsl_call = ds_phone.m_await_call(ILC_WAIT, c_callstate.CALLING);
        dsl_call.accept();
        ds_phone.m_await_call(ILC_WAIT, c_callstate.CALLING, c_callstate.ACTIVE, c_callstate.TERMINATED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        // The pattern DSC_TWOTAGS must match nowhere in the messages sipp exchanged.
        assertFalse(c_sipp.DSC_TWOTAGS.matcher(dsl_sipp.get_messages()).find(), dsl_sipp.m_report());
    }

    @Test
    void incoming_call_is_declined() throws Exception {
        c_sipp dsl_sipp = call_phone("/sipp/uac_in.xml");
        ci_call dsl_call = ds_phone.m_await_call(ILC_WAIT, c_callstate.CALLING);
        dsl_call.decline();
        ds_phone.m_await_call(ILC_WAIT, c_callstate.CALLING, c_callstate.MISSED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        // The recorded states show the declined call never became ACTIVE.
        assertFalse(ds_phone.get_states().contains(c_callstate.ACTIVE), ds_phone.get_states().toString());
    }

    @Test
    void incoming_call_is_cancelled_by_caller() throws Exception {
        c_sipp dsl_sipp = call_phone("/sipp/uac_cancel.xml");
        // No action on the phone: the caller's CANCEL alone must take the call from CALLING to
        // MISSED.
        ds_phone.m_await_call(ILC_WAIT, c_callstate.CALLING, c_callstate.MISSED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
    }
}
