package hob.phone.core;

import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.core.util.c_statuslogger;
import hob.tools.CHM;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;

/**
 * The whole phone with its main window, started inside the test JVM the way
 * c_phonemain.main starts it (DIRECT mode, a lines.xml path as argument),
 * except that it does not wait for the end and never calls System.exit:
 * {@link #m_stop()} shuts it down the way the window's exit does, without
 * the exit. Only one phone can run at a time (c_phonemain refuses a second).
 * Its home folder (CHM.m_OurHome, where the account dialog saves lines.xml)
 * is a new temporary folder.
 */
public final class c_guiphone {

    private final Path ds_dir;
    private final Path ds_home;
    private final Thread.UncaughtExceptionHandler ds_handler;

    private c_guiphone(Path dsp_dir, Path dsp_home, Thread.UncaughtExceptionHandler dsp_handler) {
        ds_dir = dsp_dir;
        ds_home = dsp_home;
        ds_handler = dsp_handler;
    }

    /**
     * Starts the phone on a copy of the lines.xml class path resource, kept
     * outside the home folder's hobphone/ (so that a lines.xml found there
     * was written by the phone).
     */
    public static c_guiphone m_start(String strp_lines) throws Exception {
        Path dsl_dir = Files.createTempDirectory("hobphone-gui");
        Path dsl_home = Files.createDirectories(dsl_dir.resolve("home"));
        Path dsl_lines = dsl_dir.resolve("lines.xml");
        try (InputStream dsl_in = c_guiphone.class.getResourceAsStream(strp_lines)) {
            Files.copy(dsl_in, dsl_lines);
        }
        // Set before the phone is built, so that everything it saves goes under the temporary
        // home.
        CHM.m_OurHome = dsl_home.toString();
        // Saved before construction, because c_phonemain replaces the default handler.
        Thread.UncaughtExceptionHandler dsl_handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // as c_phonemain.main does it
            c_phonemain.ds_instance = new c_phonemain(null, new CPhonemainClosure(), ci_phoneengine.c_ops_mode.DIRECT,
                    System.getProperty("username"), System.getProperty("hpw"), c_phonemain.c_gui_mode.DEFAULT, null,
                    System.getProperty("cookie"), dsl_lines.toString());
        } catch (Exception | Error e) {
            // a half-built phone would refuse every later start
            c_phonemain.ds_phoneengine = null;
            // After a failed start the JVM's handler is put back as well, as m_stop does.
            Thread.setDefaultUncaughtExceptionHandler(dsl_handler);
            throw e;
        }
        c_statuslogger.hide_status();
        c_phonemain.request_focus();
        return new c_guiphone(dsl_dir, dsl_home, dsl_handler);
    }

    /** the home folder (CHM.m_OurHome) */
    public Path get_home() {
        return ds_home;
    }

    /** the main window */
    public JFrame get_frame() {
        // Needs a running phone; ds_phoneengine is null after a failed start.
        return (JFrame) c_phonemain.ds_phoneengine.get_gui().get_component();
    }

    /** the first line, the one lines.xml configures */
    public ci_line<ci_settingsconfig> get_line() {
        return c_phonemain.ds_phoneengine.get_lines()[0];
    }

    /** the local SIP port of the first line (the line is replaced when its account is saved) */
    public int get_sipport() {
        // The listener's secondary field holds the port as text.
        return Integer.parseInt(get_line().get_protocoltransport().get_local_listener().get_secondary());
    }

    /**
     * Shuts the phone down as the window's exit does (hang up, un-register,
     * dispose) but without System.exit, and puts back the JVM's default
     * uncaught-exception handler, which c_phonemain replaced; removes the
     * temporary folder.
     */
    public void m_stop() throws IOException {
        try {
            if (c_phonemain.ds_instance != null) {
                c_phonemain.ds_instance.shutdown(null);
            }
        } finally {
            // Cleared and restored even when shutdown throws, so the next test starts from a clean
            // state.
            c_phonemain.ds_instance = null;
            Thread.setDefaultUncaughtExceptionHandler(ds_handler);
        }
        try (Stream<Path> dsl_files = Files.walk(ds_dir)) {
            // Reverse order puts a folder's files before the folder itself, so every folder is
            // empty when it is deleted.
            for (Path dsl_file : dsl_files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(dsl_file);
            }
        }
    }
}
