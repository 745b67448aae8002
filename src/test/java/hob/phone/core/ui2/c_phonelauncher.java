package hob.phone.core.ui2;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.c_phonemain;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JLabel;

/**
 * Starts the program through its own main (c_phonemain.main, same arguments)
 * in a JVM of its own, and stands in for the user and the window manager,
 * which Xvfb lacks: prints "LAUNCHER online" once the first account's label
 * in the main window shows online, and on the line "close" on standard input
 * sends the main window the WINDOW_CLOSING event a window manager sends when
 * its close button is pressed.
 */
public final class c_phonelauncher {

    public static final String STRC_ONLINE = "LAUNCHER online";

    private c_phonelauncher() {
    }

    public static void main(String[] strrp_args) throws Exception {
        Thread dsl_control = new Thread(c_phonelauncher::m_control, "launcher");
        // A daemon thread, so that its wait on standard input never keeps the JVM alive once the
        // program has ended after "close".
        dsl_control.setDaemon(true);
        dsl_control.start();
        c_phonemain.main(strrp_args);
    }

    private static void m_control() {
        try {
            // Polls every 100 ms for up to 30 s. After that it reports once either way, so a
            // caller reading the output sees an outcome rather than silence.
            long il_end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < il_end && !m_online()) {
                Thread.sleep(100);
            }
            // Asked again because the loop also ends when the 30 s run out.
            System.out.println(m_online() ? STRC_ONLINE : "LAUNCHER not online");
            BufferedReader dsl_in = new BufferedReader(new InputStreamReader(System.in));
            // Reads standard input until end of input, so any number of "close" lines can come; a
            // null line ends the thread.
            for (String str_line = dsl_in.readLine(); str_line != null; str_line = dsl_in.readLine()) {
                if (str_line.trim().equals("close")) {
                    // The event goes in on the event thread, and the reader waits until it has
                    // been dispatched.
                    EventQueue.invokeAndWait(() -> {
                        Frame dsl_frame = m_frame();
                        dsl_frame.dispatchEvent(new WindowEvent(dsl_frame, WindowEvent.WINDOW_CLOSING));
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** the shown main window, or null */
    private static Frame m_frame() {
        for (Frame dsl_frame : Frame.getFrames()) {
            if ("HOBPhone".equals(dsl_frame.getTitle()) && dsl_frame.isShowing()) {
                return dsl_frame;
            }
        }
        return null;
    }

    /** whether the first account's label shows the online icon */
    private static boolean m_online() throws Exception {
        Frame dsl_frame = m_frame();
        if (dsl_frame == null) {
            return false;
        }
        JLabel dsl_label = c_guidriver.get_linelabel(dsl_frame, 0);
        // The icon is compared by identity, so this holds only while get_icon returns the same
        // instance on every call.
        return c_guidriver.m_onedt(() -> dsl_label.getIcon() == c_resourcemanager.get_icon("account_online"));
    }
}
