package hob.phone.phone_book.gui;

import hob.phone.common.protocol.ci_call;
import hob.phone.core.ci_phoneengine;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.interfacing.Ci_address_book_listener;
import hob.phone.direct.configuration.c_localconfigurationhandler;
import hob.phone.phone_book.res.c_abresources;
import hob.standin.c_exchangeserver;
import hob.tools.CHM;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The address book as ca_phonemanager joins it (init_addressbook, set_addressbook): its configuration from
 * ~/hobphone/addressbook.xml, the tab component, the listener for "login ok" and "login error", then m_init;
 * against the Exchange stand-in with the data of /exchange/contacts.txt. Helpers find and work the Swing
 * components of the tab on the event thread.
 */
final class c_abtesthost implements Ci_address_book_listener {

    /**
     * Used for every wait here: the command queue, the tree and the event-thread polls.
     */
    static final long ILC_WAIT = 15000;

    final c_exchangeserver ds_server;
    final c_addressbook ds_book = new c_addressbook();
    final Component ds_tab;
    private final BlockingQueue<String> dsc_commands = new LinkedBlockingQueue<>();
    /**
     * CHM.m_OurHome is static. It is saved here and put back in m_stop, so two hosts must never be
     * alive at once.
     */
    private final String strc_oldhome = CHM.m_OurHome;

    /** a fresh stand-in and a home folder with lines.xml and addressbook.xml (@PORT@: the stand-in's port) */
    static Path m_home(c_exchangeserver dsp_server, String strp_addressbook, int imp_sipport) throws Exception {
        // The files go into a "hobphone" subfolder and its parent is returned as the home. For
        // example, /tmp/hobphone123/hobphone/lines.xml gives /tmp/hobphone123.
        Path dsl_dir = Files.createTempDirectory("hobphone").resolve("hobphone");
        Files.createDirectories(dsl_dir);
        try (InputStream dsl_in = c_abtesthost.class.getResourceAsStream("/exchange/lines.xml")) {
            Files.writeString(dsl_dir.resolve("lines.xml"),
                    new String(dsl_in.readAllBytes(), StandardCharsets.UTF_8).replace("@SIPPORT@", String.valueOf(imp_sipport)));
        }
        Files.writeString(dsl_dir.resolve("addressbook.xml"), strp_addressbook.replace("@PORT@", String.valueOf(dsp_server.m_get_port())));
        return dsl_dir.getParent();
    }

    static c_exchangeserver m_server() throws Exception {
        return new c_exchangeserver(0, Paths.get(c_abtesthost.class.getResource("/exchange/contacts.txt").toURI()));
    }

    /** An addressbook.xml: Basic authentication as alice, DIRECT, or through the gate with strp_connmode WSG. */
    static String m_addressbook(String strp_url, String strp_connmode) {
        // Any mode other than "WSG" (the tests pass "" for DIRECT) leaves out the gate elements.
        // The URL is put into the XML as it is.
        return "<addressbook><type>msexchange</type><url>" + strp_url + "</url><authentication-mode>Basic</authentication-mode>"
                + "<username>alice</username><connection-mode>" + strp_connmode + "</connection-mode>"
                + ("WSG".equals(strp_connmode) ? "<gate-url>http://127.0.0.1:@PORT@</gate-url><gate-username>alice</gate-username>" : "")
                + "</addressbook>";
    }

    c_abtesthost(String strp_addressbook) throws Exception {
        ds_server = m_server();
        // Set before the configuration is loaded, so it is read from the new home.
        CHM.m_OurHome = m_home(ds_server, strp_addressbook, 5060).toString();
        c_localconfigurationhandler dsl_handler = new c_localconfigurationhandler();
        dsl_handler.get_addressbookconfiguration().set_operation_mode(ci_phoneengine.c_ops_mode.DIRECT); // as c_phonemain
        dsl_handler.load_configuration(null);
        ds_tab = m_on_edt(() -> ds_book.get_gui().get_component()); // c_guiswing2012wlm.set_addressbook_gui
        // Registered before m_init, so the first log-in's "login error" is queued and not missed.
        ds_book.add_listener(this, List.of("login ok", "login error"));
        ds_book.m_init(dsl_handler.get_addressbookconfiguration());
        // the password is never saved: the first log-in fails and the login panel comes
        m_await_command("login error");
    }

    void m_stop() {
        ds_server.m_stop();
        CHM.m_OurHome = strc_oldhome;
    }

    @Override
    public void m_ab_perform(ci_contact dsp_contact, String strp_property, String strp_command) {
        // The panel is switched before the command is queued. Once m_await_command returns, the
        // switch has therefore already been asked for.
        if (strp_command.startsWith("login ok")) {
            ds_book.show_contacts();
        } else if (strp_command.startsWith("login error")) {
            ds_book.show_login();
        }
        dsc_commands.add(strp_command);
    }

    @Override
    public void m_contactupdater(ci_contact dsp_contact, ci_call dsp_call) {
    }

    /** Forgets the commands fired so far (the failed first log-in of the gate fires "login error" twice). */
    void m_forget() {
        dsc_commands.clear();
    }

    /** Takes the commands fired until strp_command has come. */
    void m_await_command(String strp_command) throws InterruptedException {
        long il_end = System.currentTimeMillis() + ILC_WAIT;
        String str_command;
        do {
            // Waits at most the time left, but at least 1 ms. Commands before the awaited one are
            // taken and dropped; running out of time throws.
            str_command = dsc_commands.poll(Math.max(1, il_end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (str_command == null) throw new AssertionError("\"" + strp_command + "\" not fired");
        } while (!str_command.equals(strp_command));
    }

    static <T> T m_on_edt(Supplier<T> dsp_task) throws Exception {
        AtomicReference<T> dsl_result = new AtomicReference<>();
        // The AtomicReference carries the result back from the event thread. invokeAndWait throws
        // if called on the event thread itself, so these helpers must be called from elsewhere.
        SwingUtilities.invokeAndWait(() -> dsl_result.set(dsp_task.get()));
        return dsl_result.get();
    }

    /** Waits until the test holds on the event thread. */
    static void m_await(Supplier<Boolean> dsp_test, Supplier<String> dsp_shown) throws Exception {
        long il_end = System.currentTimeMillis() + ILC_WAIT;
        while (!m_on_edt(dsp_test)) {
            // The test always runs at least once before the deadline is checked. The failure
            // message shows what is on screen at that moment.
            if (System.currentTimeMillis() > il_end) throw new AssertionError("not shown in time; shown: " + m_on_edt(dsp_shown));
            Thread.sleep(50);
        }
    }

    /** the first component in the tree below dsp_root (depth first) that passes the test, or null */
    @SuppressWarnings("unchecked")
    static <T extends Component> T m_find(Component dsp_root, Class<T> dsp_class, Predicate<T> dsp_test) {
        // The root itself is tested first, then its children in order (pre-order).
        if (dsp_class.isInstance(dsp_root) && dsp_test.test((T) dsp_root)) return (T) dsp_root;
        if (dsp_root instanceof Container) {
            for (Component dsl_c : ((Container) dsp_root).getComponents()) {
                T dsl_found = m_find(dsl_c, dsp_class, dsp_test);
                if (dsl_found != null) return dsl_found;
            }
        }
        return null;
    }

    /** the login panel's field right after the label with the abook text strp_label */
    static JTextComponent m_field(Component dsp_root, String strp_label) {
        // The field is taken to be the component right after its label in the same parent.
        JLabel dsl_label = m_find(dsp_root, JLabel.class, dsp_l -> c_abresources.m_get(strp_label).equals(dsp_l.getText()));
        Container dsl_panel = dsl_label.getParent();
        for (int im_i = 0; im_i < dsl_panel.getComponentCount(); im_i++) {
            if (dsl_panel.getComponent(im_i) == dsl_label) return (JTextComponent) dsl_panel.getComponent(im_i + 1);
        }
        return null;
    }

    /** clicks the button with the abook text strp_text */
    void m_click(String strp_text) throws Exception {
        m_on_edt(() -> {
            m_find(ds_tab, AbstractButton.class, dsp_b -> c_abresources.m_get(strp_text).equals(dsp_b.getText())).doClick();
            return null;
        });
    }

    /** the message of the login panel (null while it is not shown) */
    String m_comment() throws Exception {
        return m_on_edt(() -> {
            // The message is the first non-editable text area. The visibility of its grandparent
            // decides whether the login panel counts as shown.
            JTextArea dsl_area = m_find(ds_tab, JTextArea.class, dsp_a -> !dsp_a.isEditable());
            return dsl_area == null || !dsl_area.getParent().getParent().isVisible() ? null : dsl_area.getText();
        });
    }

    /** types the password(s) into the login panel and presses Connect */
    void m_connect(String strp_password, String strp_gatepassword) throws Exception {
        m_on_edt(() -> {
            m_field(ds_tab, "password").setText(strp_password);
            m_field(ds_tab, "vpn_password").setText(strp_gatepassword);
            return null;
        });
        m_click("connect");
    }

    JTree m_tree() {
        return m_find(ds_tab, JTree.class, dsp_t -> true);
    }

    /** a node's path below the root: "folder/contact/number" */
    static String m_path(DefaultMutableTreeNode dsp_node) {
        Object[] dsrl_path = dsp_node.getUserObjectPath();
        StringBuilder dsl_text = new StringBuilder();
        // Index 0 is the root and is skipped. For example, root, Contacts, "Adams, Alice", "+49 30
        // 1001" gives "Contacts/Adams, Alice/+49 30 1001".
        for (int im_i = 1; im_i < dsrl_path.length; im_i++) dsl_text.append(im_i > 1 ? "/" : "").append(dsrl_path[im_i]);
        return dsl_text.toString();
    }

    /** the paths of the tree's leaves (numbers, and empty folders); on the event thread */
    List<String> m_shown() {
        List<String> dsl_shown = new ArrayList<>();
        // No tree (not logged in) gives an empty list.
        if (m_tree() == null) return dsl_shown;
        Enumeration<?> dsl_nodes = ((DefaultMutableTreeNode) m_tree().getModel().getRoot()).depthFirstEnumeration();
        while (dsl_nodes.hasMoreElements()) {
            DefaultMutableTreeNode dsl_node = (DefaultMutableTreeNode) dsl_nodes.nextElement();
            // Level 0 is left out, so an empty tree's root, itself a leaf, is not listed.
            if (dsl_node.isLeaf() && dsl_node.getLevel() > 0) dsl_shown.add(m_path(dsl_node));
        }
        return dsl_shown;
    }

    /** Waits until the tree shows all of these paths. */
    void m_await_shown(String... strrp_paths) throws Exception {
        // Other paths may show as well, and order does not count.
        m_await(() -> m_shown().containsAll(List.of(strrp_paths)), () -> m_shown().toString());
    }

    /** the tree node with this path ("folder/contact[/number]") in the tree below dsp_root, or null; on the event thread */
    static DefaultMutableTreeNode m_node(Component dsp_root, String strp_path) {
        JTree dsl_tree = m_find(dsp_root, JTree.class, dsp_t -> true);
        if (dsl_tree == null) return null;
        Enumeration<?> dsl_nodes = ((DefaultMutableTreeNode) dsl_tree.getModel().getRoot()).depthFirstEnumeration();
        while (dsl_nodes.hasMoreElements()) {
            DefaultMutableTreeNode dsl_node = (DefaultMutableTreeNode) dsl_nodes.nextElement();
            // If two nodes share a path, the first in the enumeration's order is returned.
            if (m_path(dsl_node).equals(strp_path)) return dsl_node;
        }
        return null;
    }
}
