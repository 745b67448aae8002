package hob.phone.phone_book.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.core.ci_phoneengine;
import hob.phone.direct.configuration.c_localconfigurationhandler;
import hob.phone.phone_book.res.c_abresources;
import hob.standin.c_exchangeserver;
import hob.tools.CHM;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * The address book's Kerberos log-in: authentication-mode SPNEGO in WSP mode, so the local C_gateway_thread
 * answers the server's "401 Negotiate" with a token from C_kerb_token (hob.comm.jswspkrb5ts101: the JDK's Krb5
 * against the loopback KDC of .ci/kdc, named in its kdc.properties). The server is the Exchange stand-in's TLS
 * side on localhost:443, which takes Kerberos only; the run trusts the certificate .ci/kdc made.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD) // a broken chain leaves the client waiting for ever
class c_addressbook_spnego_test {

    /**
     * Keys read from kdc.properties: truststore, keystore, storepass, keytab, principal, kdc, user
     * and password. They are loaded once for the whole class.
     */
    private static final Properties DS_KDC = new Properties();
    /**
     * This is the JVM's default context from before this class replaced it. It is put back after
     * all tests, so later classes in the same JVM do not keep trusting only this certificate.
     */
    private static SSLContext dsc_oldtls;

    private c_exchangeserver ds_server;
    private c_abtesthost ds_host;
    /**
     * The listener adds entries on the event thread while m_await reads them from the test thread,
     * so a copy-on-write list is used.
     */
    private final List<String> dsc_comments = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void kdc_and_trust() throws Exception {
        // The directory is /tmp/hobphone-kdc unless -Dhobphone.kdc names another one.
        Path dsl_props = Paths.get(System.getProperty("hobphone.kdc", "/tmp/hobphone-kdc"), "kdc.properties");
        // Failing here with a hint is clearer than a later NullPointerException on a missing
        // property.
        assertTrue(Files.exists(dsl_props), "no KDC: run bash .ci/kdc first (" + dsl_props + " is missing)");
        try (InputStream dsl_in = Files.newInputStream(dsl_props)) {
            DS_KDC.load(dsl_in);
        }
        // CHM.getSSLsock (C_gateway_thread) uses the JVM's default SSL context
        KeyStore dsl_trust = KeyStore.getInstance("PKCS12");
        try (InputStream dsl_in = Files.newInputStream(Paths.get(DS_KDC.getProperty("truststore")))) {
            dsl_trust.load(dsl_in, DS_KDC.getProperty("storepass").toCharArray());
        }
        TrustManagerFactory dsl_tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        dsl_tmf.init(dsl_trust);
        SSLContext dsl_tls = SSLContext.getInstance("TLS");
        // The key managers are null because the client presents no certificate; only trust
        // changes.
        dsl_tls.init(null, dsl_tmf.getTrustManagers(), null);
        // The old default is saved before it is replaced, so untrust can restore it.
        dsc_oldtls = SSLContext.getDefault();
        SSLContext.setDefault(dsl_tls);
    }

    @AfterAll
    static void untrust() {
        SSLContext.setDefault(dsc_oldtls);
    }

    /** the stand-in, and the address book after its first log-in */
    private void start() throws Exception {
        ds_server = c_abtesthost.m_server();
        ds_server.m_serve_negotiate("localhost", 443, Paths.get(DS_KDC.getProperty("keystore")), DS_KDC.getProperty("storepass").toCharArray(),
                Paths.get(DS_KDC.getProperty("keytab")), DS_KDC.getProperty("principal"));
        // the host's first log-in is in DIRECT mode, which sends no token: it fails with the stand-in's 401
        ds_host = new c_abtesthost("<addressbook><type>msexchange</type><url>https://localhost/EWS/Exchange.asmx</url>"
                + "<authentication-mode>SPNEGO</authentication-mode>"
                + "<kdc-url>" + DS_KDC.getProperty("kdc") + "</kdc-url></addressbook>");
        // Waiting for the first log-in's error means the listener added below sees only the
        // messages that login() causes.
        c_abtesthost.m_await(() -> m_comment_area() != null && m_comment_area().getText().startsWith(c_abresources.m_get("errbinding")),
                () -> m_comment_area() == null ? "no login panel" : m_comment_area().getText());
        c_abtesthost.m_on_edt(() -> {
            JTextArea dsl_area = m_comment_area();
            // Each insert records the area's whole text, so the contains() checks compare a
            // complete message exactly, not a part of one.
            dsl_area.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent dsp_e) {
                    dsc_comments.add(dsl_area.getText());
                }

                public void removeUpdate(DocumentEvent dsp_e) {
                }

                public void changedUpdate(DocumentEvent dsp_e) {
                }
            });
            return null;
        });
    }

    /** the login panel's message; on the event thread */
    private JTextArea m_comment_area() {
        // The only non-editable text area on the tab is the message; the user name and password
        // are editable fields.
        return c_abtesthost.m_find(ds_host.ds_tab, JTextArea.class, dsp_a -> !dsp_a.isEditable());
    }

    @AfterEach
    void stop() {
        if (ds_host != null) ds_host.m_stop();
        if (ds_server != null) ds_server.m_stop();
    }

    /** the log-in as a user does it in WSP mode: the login panel, shown again, offers SPNEGO and has it selected
     *  (addressbook.xml names it); the Kerberos user and password typed in, then Connect */
    private void login(String strp_password) throws Exception {
        // This is set before show_login so that the panel is built for WSP mode.
        ds_host.ds_book.get_configuration().set_operation_mode(ci_phoneengine.c_ops_mode.WSP); // as c_phonemain in WSP mode
        ds_host.ds_book.show_login();
        // The fields are filled on the event thread, as Swing requires.
        c_abtesthost.m_on_edt(() -> {
            c_abtesthost.m_field(ds_host.ds_tab, "kdc_username").setText(DS_KDC.getProperty("user"));
            c_abtesthost.m_field(ds_host.ds_tab, "kdc_password").setText(strp_password);
            return null;
        });
        ds_host.m_click("connect");
    }

    @Test
    void spnego_login_lists_the_contacts() throws Exception {
        start();
        login(DS_KDC.getProperty("password"));
        ds_host.m_await_shown("Contacts/Adams, Alice/+49 30 1001", "Contacts/Dorn, Dan/+49 40 5005", "Team/Brown, Bob/+49 30 2002");
    }

    @Test
    void wrong_kerberos_password_shows_the_message() throws Exception {
        start();
        login("wrong");
        // This must equal the area's whole text, which the listener recorded in one insert.
        c_abtesthost.m_await(() -> dsc_comments.contains("SPNEGO Authentication failed"), dsc_comments::toString);
        // No contact may be shown after the failed log-in.
        assertFalse(c_abtesthost.m_on_edt(ds_host::m_shown).toString().contains("Adams"));
    }

    @Test
    void connect_keeps_the_kdc_url_in_addressbook_xml() throws Exception {
        start();
        login("wrong"); // Connect saves addressbook.xml before it logs in
        c_abtesthost.m_await(() -> dsc_comments.contains("SPNEGO Authentication failed"), dsc_comments::toString);
        c_localconfigurationhandler dsl_handler = new c_localconfigurationhandler();
        // This reads addressbook.xml afresh from disk, so the check sees what Connect saved, not a
        // value kept in memory.
        dsl_handler.load_configuration(null);
        // If the check fails, the message shows the saved file's contents.
        assertEquals(DS_KDC.getProperty("kdc"), dsl_handler.get_addressbookconfiguration().get_krbtkt_url(),
                Files.readString(Paths.get(CHM.m_OurHome, "hobphone", "addressbook.xml")));
    }
}
