package hob.phone.core.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_call.c_callstate;
import hob.phone.common.protocol.ci_line.c_registration;
import hob.phone.core.c_sipp;
import hob.phone.core.c_sipptestphone;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Speex settings saved in lines.xml (VBR off, quality 6) are in effect for the first call after a start,
 * before Preferences is ever opened: its Speex NB frames are all of one size. c_manager is one per JVM, so
 * main() below starts the phone in a JVM of its own, as the program does, and makes one call to sipp.
 */
class c_speexsettings_sipp_test {

    private static final long ILC_WAIT = 10000;

    @AfterEach
    void stop() throws Exception {
        c_sipp.m_stop_all();
    }

    @Test
    void first_call_sends_speex_frames_of_one_size(@TempDir Path dsl_dir) throws Exception {
        Path dsl_out = dsl_dir.resolve("phone.out");
        Set<Integer> dsl_sizes = new TreeSet<>();
        try (DatagramSocket dsl_rtpsink = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The short timeout lets the loop check often whether the phone process has ended.
            dsl_rtpsink.setSoTimeout(200);
            // The rtpport key gives the scenario the sink's port, so the call's RTP arrives at
            // dsl_rtpsink.
            c_sipp dsl_sipp = c_sipp.m_start("/sipp/uas_speex.xml", "-m", "2", "-key", "rtpport", String.valueOf(dsl_rtpsink.getLocalPort()));
            // A separate JVM with this one's java and class path runs main below, because
            // c_manager exists once per JVM.
            Process dsl_phone = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", c_sipp.m_classpath(), c_speexsettings_sipp_test.class.getName())
                    .redirectErrorStream(true).redirectOutput(dsl_out.toFile()).start();
            // the Speex NB payload sizes (payload type 97) of the call's RTP, until the phone has hung up and ended
            DatagramPacket dsl_packet = new DatagramPacket(new byte[2048], 2048);
            long il_end = System.currentTimeMillis() + 30000;
            while (dsl_phone.isAlive() && System.currentTimeMillis() < il_end) {
                try {
                    dsl_rtpsink.receive(dsl_packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // 12 is the fixed RTP header size; the low 7 bits of byte 1 are the payload type,
                // and the top bit is the marker.
                if (dsl_packet.getLength() > 12 && (dsl_packet.getData()[1] & 0x7f) == 97) {
                    dsl_sizes.add(dsl_packet.getLength() - 12);
                }
            }
            // If the phone is still running at the deadline it is killed, and its nonzero exit
            // value fails the next assertion with its output.
            dsl_phone.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            assertEquals(0, dsl_phone.exitValue(), Files.readString(dsl_out));
            assertEquals(0, dsl_sipp.m_await(ILC_WAIT), dsl_sipp.m_report());
            // The SDP must carry the saved Speex quality, 6.
            assertTrue(dsl_sipp.get_messages().contains("a=fmtp:97 mode=6,any"), dsl_sipp.m_report());
            // A single payload size means the frames were not variable bit rate.
            assertEquals(1, dsl_sizes.size(), "Speex NB frame sizes sent: " + dsl_sizes);
        }
    }

    /**
     * the phone: started on lines_speex.xml, dials 2000, holds the answered call (its audio is then the hold
     * tone, no microphone needed) and hangs up 2 s later
     */
    public static void main(String[] strrp_args) throws Exception {
        c_sipptestphone dsl_phone = c_sipptestphone.m_start("/sipp/lines_speex.xml");
        dsl_phone.m_await_line(ILC_WAIT, c_registration.PENDING, c_registration.READY);
        dsl_phone.get_line().dial("2000", dsl_phone.get_engine().get_configuration_handler().m_get_codecsconfig());
        ci_call dsl_call = dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE);
        dsl_call.hold();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.ACTIVE, c_callstate.HOLD);
        Thread.sleep(2000);
        dsl_call.hangup();
        dsl_phone.m_await_call(ILC_WAIT, c_callstate.TERMINATED);
        // Exits with 0 for the test's assertion, even if phone threads are still running.
        System.exit(0);
    }
}
