/*
 * A single test plays two roles in two JVMs. The test JVM starts the contact server and a UDP
 * thread acting as SIP gateway, writes a home folder with both ports filled in, and launches a
 * child JVM whose main class is this class. In the child, main starts the phone, logs in the
 * address book through its login panel, and double-clicks a number in the contact tree with a real
 * mouse. The INVITE that results reaches the gateway thread through the queue, and the test checks
 * its request line.
 */
package hob.phone.phone_book.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hob.phone.core.c_phonemain;
import hob.phone.core.c_sipp;
import hob.phone.phone_book.res.c_abresources;
import hob.standin.c_exchangeserver;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The whole phone (c_phonemain, DIRECT, in a JVM of its own with its home folder as user.home) on the display it is
 * given: a number double-clicked in the address book tab is dialled on the selected line. This test plays the SIP
 * gateway on a UDP port (200 OK to REGISTER, recording the INVITE); main() below drives the phone's window.
 */
class c_addressbook_dial_test {

    @Test
    void number_double_clicked_in_the_tree_is_dialled() throws Exception {
        c_exchangeserver dsl_server = c_abtesthost.m_server();
        // Hands each INVITE from the gateway thread to the test thread.
        BlockingQueue<String> dsl_invites = new LinkedBlockingQueue<>();
        Process dsl_phone = null;
        // Port 0 lets the system pick a free loopback port; closing the socket at the end of the
        // try ends the gateway thread's blocking receive.
        try (DatagramSocket dsl_gateway = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread dsl_sip = new Thread(() -> m_gateway(dsl_gateway, dsl_invites), "SIP gateway");
            // A daemon thread, so it cannot keep the test JVM alive.
            dsl_sip.setDaemon(true);
            dsl_sip.start();
            // The gateway's port goes into lines.xml and the server's port into addressbook.xml,
            // so the child phone talks only to these two.
            Path dsl_home = c_abtesthost.m_home(dsl_server,
                    c_abtesthost.m_addressbook("http://127.0.0.1:@PORT@/EWS/Exchange.asmx", ""), dsl_gateway.getLocalPort());
            Path dsl_log = dsl_home.resolve("phone.log");
            // user.home is the folder above "hobphone", where the phone looks for its files, and
            // the main class is this test class, so the child runs main below.
            dsl_phone = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", c_sipp.m_classpath(), "-Duser.home=" + dsl_home, c_addressbook_dial_test.class.getName())
                    .redirectErrorStream(true).redirectOutput(dsl_log.toFile()).start();
            // 60 s covers the child JVM's start, the address book log-in, loading the tree and the
            // click.
            String str_invite = dsl_invites.poll(60, TimeUnit.SECONDS);
            // The supplier reads the log only when the assertion fails.
            assertNotNull(str_invite, () -> "no INVITE; the phone wrote:\n" + m_tail(dsl_log));
            // +49 30 1001; the simple mode (on by default) keeps only letters and digits
            assertEquals("INVITE sip:49301001@127.0.0.1 SIP/2.0", str_invite.substring(0, str_invite.indexOf('\r')));
        } finally {
            if (dsl_phone != null) {
                // The child is killed whatever the outcome, since the phone never exits by itself
                // here.
                dsl_phone.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
            dsl_server.m_stop();
        }
    }

    /**
     * Never throws: a read error becomes the text of the message, because this result is used
     * inside an assertion message.
     */
    private static String m_tail(Path dsp_log) {
        try {
            String str_log = Files.readString(dsp_log, StandardCharsets.UTF_8);
            return str_log.substring(Math.max(0, str_log.length() - 4000));
        } catch (Exception dsl_e) {
            return dsl_e.toString();
        }
    }

    /** The SIP gateway: 200 OK to each REGISTER, each INVITE into the queue. */
    private static void m_gateway(DatagramSocket dsp_socket, BlockingQueue<String> dsp_invites) {
        // No UDP datagram exceeds 65535 bytes, so none is cut off.
        byte[] byr_buf = new byte[65536];
        try {
            while (true) {
                // A fresh packet each time, because receive shrinks a packet's length to the last
                // datagram, and a reused one would cut off longer messages.
                DatagramPacket dsl_p = new DatagramPacket(byr_buf, byr_buf.length);
                dsp_socket.receive(dsl_p);
                String str_msg = new String(dsl_p.getData(), 0, dsl_p.getLength(), StandardCharsets.UTF_8);
                // An INVITE gets no reply; only its text is kept.
                if (str_msg.startsWith("INVITE ")) {
                    dsp_invites.add(str_msg);
                } else if (str_msg.startsWith("REGISTER ")) {
                    StringBuilder dsl_ok = new StringBuilder("SIP/2.0 200 OK\r\n");
                    for (String str_line : str_msg.split("\r\n")) {
                        // The header name is the text before the first colon, trimmed and
                        // lower-cased: "Call-ID: x" gives "call-id". The request line gives
                        // "register sip", which matches nothing.
                        String str_name = str_line.contains(":") ? str_line.substring(0, str_line.indexOf(':')).trim().toLowerCase() : "";
                        // matches() covers the whole name, so both long and compact forms are
                        // copied (e.g. "via" and "v") but nothing longer.
                        if (str_name.matches("via|v|from|f|call-id|i|cseq|contact|m")) dsl_ok.append(str_line).append("\r\n");
                        // The To line is copied with a tag added: "To: <sip:x>" becomes "To:
                        // <sip:x>;tag=gw1".
                        if (str_name.matches("to|t")) dsl_ok.append(str_line).append(";tag=gw1\r\n");
                    }
                    dsl_ok.append("Expires: 3600\r\nContent-Length: 0\r\n\r\n");
                    byte[] byr_ok = dsl_ok.toString().getBytes(StandardCharsets.UTF_8);
                    // The reply goes back to the address the REGISTER came from.
                    dsp_socket.send(new DatagramPacket(byr_ok, byr_ok.length, dsl_p.getSocketAddress()));
                }
            }
        } catch (Exception dsl_e) {
            // socket closed: the test is over
        }
    }

    /**
     * In the phone's JVM: starts the phone as its main does, logs the address book in through the login panel of
     * its tab, and double-clicks Alice Adams's business number with the mouse.
     */
    public static void main(String[] strrp_args) throws Exception {
        // The phone's main runs on its own thread, because this main goes on to drive the window.
        Thread dsl_main = new Thread(() -> {
            try {
                c_phonemain.main(new String[] { "DIRECT" });
            } catch (InterruptedException dsl_e) {
                // ends with the JVM
            }
        }, "phone main");
        dsl_main.start();
        // A one-element array, so the lambdas below can set the tab they find.
        Component[] dsrl_tab = new Component[1];
        c_abtesthost.m_await(() -> {
            for (Frame dsl_f : Frame.getFrames()) {
                // Only showing frames are searched, and the parent of the login panel is taken as
                // the address book tab.
                c_default_authentication_gui dsl_login = dsl_f.isShowing() ? c_abtesthost.m_find(dsl_f, c_default_authentication_gui.class, dsp_c -> true) : null;
                if (dsl_login != null) dsrl_tab[0] = dsl_login.getParent();
            }
            return dsrl_tab[0] != null;
        }, () -> "the login panel of the address book tab");
        c_abtesthost.m_on_edt(() -> {
            ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, dsrl_tab[0])).setSelectedComponent(dsrl_tab[0]);
            c_abtesthost.m_field(dsrl_tab[0], "password").setText("secret");
            c_abtesthost.m_find(dsrl_tab[0], javax.swing.AbstractButton.class, dsp_b -> c_abresources.m_get("connect").equals(dsp_b.getText())).doClick();
            return null;
        });
        String str_number = "Contacts/Adams, Alice/+49 30 1001";
        c_abtesthost.m_await(() -> c_abtesthost.m_node(dsrl_tab[0], str_number) != null, () -> "the contact tree");
        // The screen point is the tree's screen origin plus the centre of the row: a tree at
        // (100,200) with a row at x 20, y 40, size 80×16 gives (160,248).
        Point dsl_point = c_abtesthost.m_on_edt(() -> {
            JTree dsl_tree = c_abtesthost.m_find(dsrl_tab[0], JTree.class, dsp_t -> true);
            TreePath dsl_path = new TreePath(c_abtesthost.m_node(dsrl_tab[0], str_number).getPath());
            // makeVisible expands the parents, and scrolling is needed before getPathBounds gives
            // a row that is actually on screen.
            dsl_tree.makeVisible(dsl_path);
            dsl_tree.scrollPathToVisible(dsl_path);
            Rectangle dsl_row = dsl_tree.getPathBounds(dsl_path);
            Point dsl_p = dsl_tree.getLocationOnScreen();
            return new Point(dsl_p.x + dsl_row.x + dsl_row.width / 2, dsl_p.y + dsl_row.y + dsl_row.height / 2);
        });
        Robot dsl_robot = new Robot();
        // A 30 ms pause after each generated event.
        dsl_robot.setAutoDelay(30);
        dsl_robot.mouseMove(dsl_point.x, dsl_point.y);
        // Two press/release pairs at the same point, which the tree sees as a double-click.
        for (int im_i = 0; im_i < 2; im_i++) {
            dsl_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            dsl_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        // This line lands in phone.log, which the test prints if no INVITE comes.
        System.out.println("double-clicked " + str_number);
    }
}
