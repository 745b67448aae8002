package hob.phone.core;

import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.ca_gendevice;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.media.c_defaultmediafactory;
import hob.phone.core.modules.c_videodummy;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.direct.c_udpphonemanager;
import hob.phone.direct.transport.c_directtransportfactory;
import hob.tools.CHM;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DIRECT mode phone for tests, put together the way c_phonemain does it
 * (c_udpphonemanager, c_directtransportfactory, c_defaultprotocolfactory),
 * with this class standing in for the main window: it records the line
 * states and call states the phone manager shows.
 */
public final class c_sipptestphone extends ca_phonegui2 {

    /** line states (ci_line.c_registration) and call states (ci_call.c_callstate) in the order shown */
    private final List<Object> ds_states = new ArrayList<>();
    /**
     * Paired with ds_states by index; line states are paired with null.
     */
    private final List<ci_call> ds_calls = new ArrayList<>();

    private c_sipptestphone(ca_phonemanager dsp_phoneengine) {
        super(ci_phoneengine.c_ops_mode.DIRECT, null, dsp_phoneengine);
    }

    /**
     * Starts a DIRECT phone on the given lines.xml (a class path resource),
     * with its home folder (CHM.m_OurHome) in a new temporary folder. Lines
     * with auto-register=YES register at once.
     */
    public static c_sipptestphone m_start(String strp_lines) throws Exception {
        Path dsl_home = Files.createTempDirectory("hobphone");
        // deleteOnExit removes the folder only if it is empty at exit.
        dsl_home.toFile().deleteOnExit();
        CHM.m_OurHome = dsl_home.toString();
        Path dsl_lines = Paths.get(c_sipptestphone.class.getResource(strp_lines).toURI());

        // The steps follow c_phonemain's order: DIRECT mode is set before the config is loaded,
        // the GUI before init_configuration, and the audio manager before start.
        ca_phonemanager dsl_engine = new c_udpphonemanager();
        ci_transportfactory dsl_transfac = new c_directtransportfactory();
        dsl_engine.ds_configurationhandler.get_addressbookconfiguration().set_operation_mode(ci_phoneengine.c_ops_mode.DIRECT);
        dsl_engine.m_loadconfig(dsl_lines.toString());
        c_manager.m_initialiseconfig(dsl_engine.m_get_settingsconfig());

        ci_protocolfactory dsl_protfac = new c_defaultprotocolfactory();
        dsl_protfac.set_mediafactory(new c_defaultmediafactory());
        dsl_protfac.set_transportfactory(dsl_transfac);
        dsl_engine.set_protocolfactory(dsl_protfac);
        // The engine also serves as the protocol factory's task queue.
        dsl_protfac.set_taskqueue(dsl_engine);
        dsl_engine.init_phone();
        dsl_engine.set_video_modul(new c_videodummy());

        c_sipptestphone dsl_gui = new c_sipptestphone(dsl_engine);
        dsl_engine.set_gui(dsl_gui);
        dsl_engine.init_configuration();
        // creates the audio manager, which enables the configured codecs
        c_manager.get_instance().set_config(dsl_engine.ds_configurationhandler.load_audioconfiguration());
        dsl_engine.start();
        return dsl_gui;
    }

    public ca_phonemanager get_engine() {
        return ds_phoneengine;
    }

    /** the first line, the one lines.xml configures */
    public ci_line<ci_settingsconfig> get_line() {
        return ds_phoneengine.get_lines()[0];
    }

    /** the local SIP port of the first line */
    public int get_sipport() {
        return Integer.parseInt(get_line().get_protocoltransport().get_local_listener().get_secondary());
    }

    /**
     * Waits until the first line has shown the given states in this order
     * (other states may come between them).
     */
    public synchronized void m_await_line(long ilp_timeout, ci_line.c_registration... dsrp_states)
            throws InterruptedException {
        // Synchronized because m_await calls wait, which needs this object's monitor.
        m_await(ilp_timeout, (Object[]) dsrp_states);
    }

    /**
     * Waits until calls have shown the given states in this order (other
     * states may come between them).
     *
     * @return the call that showed the last state
     */
    public synchronized ci_call m_await_call(long ilp_timeout, ci_call.c_callstate... dsrp_states)
            throws InterruptedException {
        // The index of the last matched state is also that call's index in ds_calls.
        return ds_calls.get(m_await(ilp_timeout, (Object[]) dsrp_states));
    }

    /** all states shown so far */
    public synchronized List<Object> get_states() {
        return new ArrayList<>(ds_states);
    }

    /**
     * Looks for the states as an ordered subsequence, always scanning from the first state shown.
     * For example, shown [PENDING, X, READY] matches (PENDING, READY) at position 2. States are
     * compared by identity.
     */
    private int m_await(long ilp_timeout, Object... dsrp_states) throws InterruptedException {
        long il_end = System.currentTimeMillis() + ilp_timeout;
        while (true) {
            int im_found = 0;
            int im_pos = -1;
            for (int im_i = 0; im_i < ds_states.size() && im_found < dsrp_states.length; im_i++) {
                if (ds_states.get(im_i) == dsrp_states[im_found]) {
                    im_found++;
                    im_pos = im_i;
                }
            }
            if (im_found == dsrp_states.length) {
                return im_pos;
            }
            long il_wait = il_end - System.currentTimeMillis();
            if (il_wait <= 0) {
                throw new AssertionError("states " + Arrays.toString(dsrp_states)
                        + " not shown; shown: " + ds_states);
            }
            // wait releases the monitor so m_add can append; each wake-up, spurious or not,
            // rescans the list.
            wait(il_wait);
        }
    }

    private synchronized void m_add(Object dsp_state, ci_call dsp_call) {
        // Both lists grow under one lock, so their indices always stay paired.
        ds_states.add(dsp_state);
        ds_calls.add(dsp_call);
        notifyAll();
    }

    @Override
    public void show_linestatus(ci_line<ci_settingsconfig> dsp_line) {
        // Only the first line's states are recorded.
        if (dsp_line.get_index() == 0) {
            m_add(dsp_line.get_state(), null);
        }
    }

    @Override
    public void show_call_status(ci_call dsp_call) {
        m_add(dsp_call.get_state(), dsp_call);
    }

    @Override
    public void show_call_status(ci_call dsp_call, String strp_statusline) {
        m_add(dsp_call.get_state(), dsp_call);
    }

    /**
     * This class has no window, so the window callbacks below do nothing.
     */
    @Override
    protected void set_visible(boolean bop_yn) {
    }

    @Override
    public void request_focus() {
    }

    @Override
    public Component get_component() {
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void delete_call(ci_call dsp_call) {
    }

    @Override
    public void show_info(String... strrp_info) {
    }

    @Override
    public void show_devconfig() {
    }

    @Override
    public void set_conferencing_enabled(boolean bop_enabled) {
    }

    @Override
    public void select(ci_line<ci_settingsconfig> dsp_line) {
    }

    @Override
    public void changedconf(ci_line<ci_settingsconfig> dsp_line) {
    }

    @Override
    public void configure(List<ci_lineconfiguration> dsp_lines, boolean bop_aec, int imp_lineindex) {
    }

    @Override
    public void set_audio_devices(List<? extends ca_gendevice> dsp_rec, c_audio dsp_config) {
    }

    @Override
    public void set_aec(boolean bop_state) {
    }

    @Override
    public void set_udp_gate_state(boolean bop_registered) {
    }

    @Override
    public void m_set_dialnumber(String strp_number) {
    }

    @Override
    public void set_addressbook_gui(ci_gui<?, ?> dsp_addressbook) {
    }
}
