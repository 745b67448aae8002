/*
 * Starts the phone against a sipp registrar in two ways. In the first test the phone runs inside
 * the test JVM, and the test checks its main window and the icons of its account lines. In the
 * second test the phone runs as a child JVM that is told to close through its standard input; that
 * JVM must then un-register and exit with code 0. Each test starts sipp before the phone, so the
 * registrar is already listening when the first REGISTER arrives, and the sipp call limit given
 * with -m is the number of REGISTER exchanges the test expects.
 */
package hob.phone.core.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.c_guiphone;
import hob.phone.core.c_sipp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start and end of the program under a display (Xvfb), against sipp as a
 * registrar that asks for a digest (reg401.xml, one call per REGISTER).
 */
class c_phonestart_sipp_test {

    /**
     * Limit in milliseconds for each single wait: window, icon, sipp end and process exit.
     */
    private static final long ILC_WAIT = 10000;

    /** a REGISTER with expiry 0 (un-register) in sipp's message trace */
    private static final Pattern DSC_UNREGISTER = Pattern.compile(
            "REGISTER sip:[^\\n]*\\n(?:[^\\n]+\\n)*?(?:Expires: *0\\s*\\n|Contact:[^\\n]*expires=0)",
            Pattern.CASE_INSENSITIVE);

    private c_guiphone ds_phone;
    /**
     * Set only by the second test, so it is still null after the first test, hence the null check
     * on teardown.
     */
    private Process ds_process;

    @AfterEach
    void stop() throws Exception {
        // Teardown order: the in-process phone first, then the child JVM (given up to 5 s to die
        // after the forced kill), and finally every sipp that was started.
        c_guidriver.m_stopphone(ds_phone, ILC_WAIT);
        if (ds_process != null) {
            ds_process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        c_sipp.m_stop_all();
    }

    @Test
    void window_comes_up_and_account_registers() throws Exception {
        // -m 1 lets sipp end after one call, which is the single REGISTER the phone sends at
        // start; -key sets the scenario's expires value to 3600.
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/reg401.xml", "-m", "1", "-key", "expires", "3600");
        ds_phone = c_guiphone.m_start("/sipp/lines.xml");
        JFrame dsl_frame = ds_phone.get_frame();
        JLabel dsl_line = c_guidriver.get_linelabel(dsl_frame, 0);

        c_guidriver.m_await("main window shown", ILC_WAIT, () -> dsl_frame.isShowing());
        assertEquals("HOBPhone", dsl_frame.getTitle());
        // Icons are compared by identity, so the label must carry the very object that the
        // resource manager hands out for that name.
        c_guidriver.m_await("first account shown online", ILC_WAIT,
                () -> dsl_line.getIcon() == c_resourcemanager.get_icon("account_online"));
        // sipp's exit code must be 0; its report becomes the failure message.
        assertEquals(0, dsl_registrar.m_await(ILC_WAIT), dsl_registrar.m_report());
        // the other four accounts of DIRECT mode, which lines.xml leaves empty, show "not set"
        for (int im_index = 1; im_index < 5; im_index++) {
            JLabel dsl_other = c_guidriver.get_linelabel(dsl_frame, im_index);
            c_guidriver.m_await("account " + im_index + " shown not set", ILC_WAIT,
                    () -> dsl_other.getIcon() == c_resourcemanager.get_icon("account_not_set"));
        }
    }

    @Test
    void closing_the_window_unregisters_and_ends_the_program(@TempDir Path dsl_dir) throws Exception {
        // -m 2: one call for the REGISTER at start-up and one for the un-registering REGISTER on
        // close.
        c_sipp dsl_registrar = c_sipp.m_start("/sipp/reg401.xml", "-m", "2", "-key", "expires", "3600");
        Path dsl_lines = dsl_dir.resolve("lines.xml");
        // The resource is copied to a real file because the child JVM is given a file path, not a
        // classpath resource.
        try (InputStream dsl_in = getClass().getResourceAsStream("/sipp/lines.xml")) {
            Files.copy(dsl_in, dsl_lines);
        }
        Path dsl_out = dsl_dir.resolve("phone.out");
        // Same java binary as the test and the classpath from c_sipp; user.home points into the
        // temp folder, so the child keeps its own settings there.
        List<String> dsl_cmd = Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", c_sipp.m_classpath(),
                "-Duser.home=" + dsl_dir.resolve("home"),
                c_phonelauncher.class.getName(), "DIRECT", dsl_lines.toString());
        // stderr is merged into stdout and written to phone.out, which is the only place the test
        // can look for the online marker.
        ds_process = new ProcessBuilder(dsl_cmd).redirectErrorStream(true).redirectOutput(dsl_out.toFile()).start();

        long il_end = System.currentTimeMillis() + 20000;
        // The loop stops on the marker, on the child's death or after 20 s; the assertion below
        // then tells these cases apart.
        while (!m_read(dsl_out).contains(c_phonelauncher.STRC_ONLINE) && ds_process.isAlive()
                && System.currentTimeMillis() < il_end) {
            Thread.sleep(100);
        }
        assertTrue(m_read(dsl_out).contains(c_phonelauncher.STRC_ONLINE), m_tail(dsl_out));

        OutputStream dsl_stdin = ds_process.getOutputStream();
        // The command is a full line ending in a newline, and the flush pushes it through the pipe
        // at once.
        dsl_stdin.write("close\n".getBytes(StandardCharsets.US_ASCII));
        dsl_stdin.flush();
        // waitFor returns false if the child is still alive after ILC_WAIT milliseconds.
        assertTrue(ds_process.waitFor(ILC_WAIT, TimeUnit.MILLISECONDS), "still running after close\n" + m_tail(dsl_out));
        assertEquals(0, ds_process.exitValue(), m_tail(dsl_out));

        assertEquals(0, dsl_registrar.m_await(ILC_WAIT), dsl_registrar.m_report());
        // Carriage returns are stripped so that the pattern's \n-based lines match SIP's CRLF
        // lines, e.g. "Expires: 0\r\n" becomes "Expires: 0\n".
        assertTrue(DSC_UNREGISTER.matcher(dsl_registrar.get_messages().replace("\r", "")).find(),
                dsl_registrar.m_report());
    }

    private static String m_read(Path dsp_file) throws Exception {
        // An empty string is returned while the output file does not exist, so polling never fails
        // on a missing file.
        return Files.exists(dsp_file) ? new String(Files.readAllBytes(dsp_file), StandardCharsets.UTF_8) : "";
    }

    private static String m_tail(Path dsp_file) throws Exception {
        String str_text = m_read(dsp_file);
        // Only the last 4000 characters are kept: 10000 characters of output give substring(6000),
        // and shorter output is returned whole.
        return "phone output:\n" + str_text.substring(Math.max(0, str_text.length() - 4000));
    }
}
