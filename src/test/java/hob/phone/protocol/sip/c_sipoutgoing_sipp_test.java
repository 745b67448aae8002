/*
 * Drives outgoing calls from a c_sipptestphone to 2000 against sipp scenarios: answer and BYE,
 * hold and resume by re-INVITE, CANCEL, transfer by REFER, and a keypad digit sent as an RTP
 * telephone event. A loopback UDP socket is opened before each test so the called party's media
 * can be read directly. Each test waits for the phone's call states in order, then checks sipp's
 * result and what sipp recorded.
 */
package hob.phone.protocol.sip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_call.c_callstate;
import hob.phone.common.protocol.ci_line.c_registration;
import hob.phone.core.c_sipp;
import hob.phone.core.c_sipptestphone;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Outgoing calls of a DIRECT phone against sipp as registrar and called party.
 */
class c_sipoutgoing_sipp_test {

    /**
     * Milliseconds each wait may take; the RTP loop below also uses it as its deadline.
     */
    private static final long ILC_WAIT = 5000;

    /** where uas.xml points the called party's media */
    private DatagramSocket ds_rtpsink;

    @BeforeEach
    void open_rtpsink() throws Exception {
        // Port 0 takes any free port; its number is handed to uas.xml through the rtpport key.
        ds_rtpsink = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A short receive timeout lets the RTP loop recheck its deadline instead of blocking.
        ds_rtpsink.setSoTimeout(200);
    }

    @AfterEach
    void stop() throws Exception {
        ds_rtpsink.close();
        c_sipp.m_stop_all();
    }

    /** starts the phone and dials 2000 once it is registered */
    private static c_sipptestphone dial() throws Exception {
        c_sipptestphone dsl_phone = c_sipptestphone.m_start("/sipp/lines.xml");
        dsl_phone.m_await_line(ILC_WAIT, c_registration.PENDING, c_registration.READY);
        // dial() is static, so only the phone's own state is used; the line must be READY first or
        // the INVITE would go out unregistered.
        dsl_phone.get_line().dial("2000", dsl_phone.get_engine().get_configuration_handler().m_get_codecsconfig());
        return dsl_phone;
    }

    private c_sipp start_uas() throws Exception {
        // -m 2 covers the phone's REGISTER and the call, each one sipp call.
        return c_sipp.m_start("/sipp/uas.xml", "-m", "2", "-key", "rtpport", String.valueOf(ds_rtpsink.getLocalPort()));
    }

    @Test
    void answered_call_is_ended_with_bye() throws Exception {
        c_sipp dsl_sipp = start_uas();
        c_sipptestphone dsl_phone = dial();
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.RINGING, c_callstate.ACTIVE);
        dsl_call.hangup();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE, c_callstate.TERMINATED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        // The request line proves the phone addressed 2000 at the registrar's host.
        assertTrue(dsl_sipp.get_messages().contains("INVITE sip:2000@127.0.0.1 SIP/2.0"), dsl_sipp.m_report());
    }

    @Test
    void call_is_held_and_resumed_by_reinvite() throws Exception {
        c_sipp dsl_sipp = start_uas();
        c_sipptestphone dsl_phone = dial();
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE);
        dsl_call.hold();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE, c_callstate.HOLD);
        dsl_call.unhold();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE, c_callstate.HOLD, c_callstate.ACTIVE);
        dsl_call.hangup();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.TERMINATED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        String str_messages = dsl_sipp.get_messages();
        // The hold re-INVITE's SDP holds a=sendonly; the resume must bring a=sendrecv somewhere
        // after it.
        int im_hold = str_messages.indexOf("a=sendonly");
        // Both indexes must be above 0, so a missing line (-1) fails the test.
        assertTrue(im_hold > 0 && str_messages.indexOf("a=sendrecv", im_hold) > 0, dsl_sipp.m_report());
    }

    @Test
    void outgoing_call_is_cancelled() throws Exception {
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/uas_cancel.xml", "-m", "2");
        c_sipptestphone dsl_phone = dial();
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.RINGING);
        dsl_call.cancel();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.RINGING, c_callstate.CANCELLED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
    }

    @Test
    void transfer_by_refer_ends_the_call_after_notify() throws Exception {
        // Like the cancel scenario, it takes two sipp calls, the REGISTER and the INVITE.
        c_sipp dsl_sipp = c_sipp.m_start("/sipp/uas_refer.xml", "-m", "2");
        c_sipptestphone dsl_phone = dial();
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE);
        // as the main window does it: mark (and hold) the call, then transfer it to the number entered
        dsl_call.transfer();
        // The first transfer() only marks the call and puts it on hold.
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE, c_callstate.HOLD);
        // With a number, transfer sends the REFER; the call ends once sipp's NOTIFY arrives.
        dsl_call.transfer("3000");
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.HOLD, c_callstate.TERMINATED);

        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
        assertTrue(dsl_sipp.get_messages().contains("Refer-To: <sip:3000@127.0.0.1"), dsl_sipp.m_report());
        assertFalse(c_sipp.DSC_TWOTAGS.matcher(dsl_sipp.get_messages()).find(), dsl_sipp.m_report());
        // The last ACTIVE has to come before the first HOLD: with states RINGING, ACTIVE, HOLD,
        // TERMINATED, 1 < 2 passes, but an extra ACTIVE after HOLD gives index 3 and fails.
        assertTrue(dsl_phone.get_states().lastIndexOf(c_callstate.ACTIVE) < dsl_phone.get_states().indexOf(c_callstate.HOLD),
                "call resumed after the transfer: " + dsl_phone.get_states());
    }

    @Test
    void keypad_digit_is_sent_as_rfc2833_event() throws Exception {
        c_sipp dsl_sipp = start_uas();
        c_sipptestphone dsl_phone = dial();
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE);
        // The digit is pressed through the engine as the keypad does, not sent on the call
        // directly.
        dsl_phone.get_engine().button_pressed('5');

        // telephone-events (payload type 101) for digit 5, the last ones with the end bit
        List<String> dsl_events = new ArrayList<>();
        DatagramPacket dsl_packet = new DatagramPacket(new byte[2048], 2048);
        long il_end = System.currentTimeMillis() + ILC_WAIT;
        // Stops at the first end-marked 5 or when the deadline passes; timeouts only send the loop
        // back to this check.
        while (!dsl_events.contains("5 end") && System.currentTimeMillis() < il_end) {
            try {
                ds_rtpsink.receive(dsl_packet);
            } catch (java.net.SocketTimeoutException e) {
                continue;
            }
            byte[] byrl_data = dsl_packet.getData();
            // 16 bytes are the 12-byte RTP header plus the 4-byte event; the low 7 bits of byte 1
            // are the payload type, compared with 101.
            if (dsl_packet.getLength() >= 16 && (byrl_data[1] & 0x7f) == 101) {
                // Byte 12 is the event number and the top bit of byte 13 the end flag, so event 5
                // with byte 13 at 0x8a gives "5 end".
                dsl_events.add(byrl_data[12] + ((byrl_data[13] & 0x80) != 0 ? " end" : ""));
            }
        }
        // The call is hung up before the assertion, so it ends even when no event arrived.
        dsl_call.hangup();

        assertTrue(dsl_events.contains("5 end"), "telephone-events received: " + dsl_events);
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.TERMINATED);
        assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
    }
}
