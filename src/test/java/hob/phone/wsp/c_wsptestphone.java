package hob.phone.wsp;

import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_call;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.core.ca_phonegui2;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.ci_phoneengine;
import hob.phone.core.ci_protocolfactory;
import hob.phone.core.audio.c_manager;
import hob.phone.core.audio.ca_gendevice;
import hob.phone.core.configuration.c_audio;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.phone.core.media.c_defaultmediafactory;
import hob.phone.core.modules.c_videodummy;
import hob.phone.core.abstractions.ci_videomodule;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.standin.c_wspserver;
import hob.tools.CHM;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WSP-mode phone for tests: c_wspphonemanager put together in the order c_phonemain's constructor
 * uses for WSP (core/c_phonemain.java:179-330), connected to the WebSecureProxy stand-in
 * hob.standin.c_wspserver, with this class standing in for the main window. It records what the phone
 * manager shows: "line READY", "call CALLING", "name Carol Caller", "info ...", "gate true", "version ...".
 */
final class c_wsptestphone extends ca_phonegui2 implements AutoCloseable {

	/** sipp (registrar, UAS, UAC) and its media port; other tests use 5060 and 6000 */
	static final int IMC_SIPP = 5064, IMC_SIPP_MEDIA = 6064;

	/** the phone's home folder (CHM.m_OurHome), empty: WSP mode keeps nothing there */
	private static final String STRC_HOME = System.getProperty("java.io.tmpdir") + File.separator + "hobphone-wsp-test";

	/** the stand-in server of this phone */
	final c_wspserver ds_server;
	/**
	 * There is one process per m_sipp call. m_end_peers destroys them all, both on close and when
	 * the start fails.
	 */
	private final List<Process> ds_sipps = new ArrayList<>();
	/**
	 * This list is index-aligned with ds_calls: ds_calls holds the call (or null) of the event at
	 * the same index. Both lists change only in m_add, under this object's lock.
	 */
	private final List<String> ds_events = new ArrayList<>();
	private final List<ci_call> ds_calls = new ArrayList<>();

	private c_wsptestphone(ca_phonemanager dsp_engine, c_wspserver dsp_server) {
		super(ci_phoneengine.c_ops_mode.WSP, null, dsp_engine);
		ds_server = dsp_server;
	}

	/** a path of a test resource in src/test/resources/wsp */
	static String m_resource(String strp_name) throws URISyntaxException {
		return Paths.get(c_wsptestphone.class.getResource("/wsp/" + strp_name).toURI()).toString();
	}

	/** starts sipp on 127.0.0.1:5064, media 6064; close() stops it */
	Process m_sipp(String strp_scenario, String... strrp_args) throws Exception {
		// sipp binds the fixed ports 5064 and 6064 on the loopback, so a second sipp running at
		// the same time cannot bind them.
		List<String> dsl_cmd = new ArrayList<>(List.of("sipp", "-sf", m_resource(strp_scenario), "-i", "127.0.0.1",
				"-p", String.valueOf(IMC_SIPP), "-mp", String.valueOf(IMC_SIPP_MEDIA), "-nostdin", "-timeout", "30s"));
		dsl_cmd.addAll(List.of(strrp_args));
		// The output is discarded so sipp never stalls on a pipe nobody reads. Its exit status is
		// not checked.
		Process dsl_sipp = new ProcessBuilder(dsl_cmd).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		ds_sipps.add(dsl_sipp);
		// sipp gives no signal when it is ready; the 300 ms give it time to bind before the phone
		// registers or is called.
		Thread.sleep(300);
		return dsl_sipp;
	}

	/**
	 * Starts the stand-in with the test configuration and directory, then the phone in WSP mode as c_phonemain
	 * does it, with this class as main window.
	 *
	 * @param imp_pong the stand-in's PONG interval after CONFIG, 0 = none
	 * @param bop_gate whether the stand-in offers the UDP gate
	 * @param strp_sipp null, or a sipp scenario to start first as registrar/UAS, with strrp_args
	 */
	static c_wsptestphone m_start(int imp_pong, boolean bop_gate, String strp_sipp, String... strrp_args)
			throws Exception {
		c_wspserver dsl_server = new c_wspserver(0, m_resource("wsp_config.txt"),
				m_resource("wsp_directory.properties"), imp_pong, bop_gate);
		dsl_server.m_start();
		CHM.m_OurHome = STRC_HOME;
		// the server list c_phonemain reads from -Dhob.wsp.servers (CHM caches it, so it is set here directly)
		CHM.vRD_VPN = new Vector<Object>(List.of("127.0.0.1", dsl_server.get_port()));
		// WSP_Auth reads the server list set above: element 0 must be the host as a String and
		// element 1 the port as an Integer. A list of fewer than two gives no connection.
		c_wsptestphone dsl_phone = new c_wsptestphone((ca_phonemanager) Class.forName("hob.phone.wsp.c_wspphonemanager")
				.getDeclaredConstructor().newInstance(), dsl_server);
		try {
			if (strp_sipp != null) {
				dsl_phone.m_sipp(strp_sipp, strrp_args);
			}
			dsl_phone.m_join();
			// the address book is set up on its own thread once the configuration has arrived (c_wspphonemanager
			// :281): a call before it would reach c_addressbook.m_getcontactname ahead of its m_init
			dsl_phone.m_await(5000, "addressbook");
		} catch (Exception | Error ds_e) {
			dsl_phone.m_end_peers();
			throw ds_e;
		}
		return dsl_phone;
	}

	/** the rest of c_phonemain's WSP start, from the address book settings to the phone manager's start */
	private void m_join() throws Exception {
		ca_phonemanager dsl_engine = ds_phoneengine;
		ca_configurationhandler dsl_config = dsl_engine.get_configuration_handler();
		dsl_config.get_addressbookconfiguration().set_username("alice");
		dsl_config.get_addressbookconfiguration().set_gateusername("alice");
		dsl_config.get_addressbookconfiguration().set_operation_mode(ci_phoneengine.c_ops_mode.WSP);
		dsl_engine.m_loadconfig(null);
		c_manager.m_initialiseconfig(dsl_engine.m_get_settingsconfig());
		Constructor<?> dsl_factory = Class.forName("hob.phone.core.c_defaultprotocolfactory").getDeclaredConstructor();
		// The factory class is reached only by reflection. setAccessible lets its constructor be
		// called even if it is not public.
		dsl_factory.setAccessible(true);
		ci_protocolfactory dsl_protfac = (ci_protocolfactory) dsl_factory.newInstance();
		dsl_protfac.set_mediafactory(new c_defaultmediafactory());
		dsl_protfac.set_transportfactory((ci_transportfactory) dsl_engine);
		dsl_engine.set_protocolfactory(dsl_protfac);
		dsl_protfac.set_taskqueue(dsl_engine);
		dsl_config.set_username("alice");
		dsl_config.set_password(null);
		dsl_engine.init_phone();
		m_invoke(dsl_engine, "set_video_modul", ci_videomodule.class, new c_videodummy());
		m_invoke(dsl_engine, "set_gui", ca_phonegui2.class, this);
		dsl_engine.get_version();
		dsl_engine.init_configuration();
		c_manager.get_instance().set_config(dsl_config.load_audioconfiguration());
		m_invoke(dsl_engine, "start", null, null);
	}

	/** calls a method of ca_phonemanager that c_phonemain reaches from its package (hob.phone.core) */
	private static void m_invoke(ca_phonemanager dsp_engine, String strp_name, Class<?> dsp_type, Object dsp_arg)
			throws Exception {
		// getDeclaredMethod finds only methods declared in ca_phonemanager itself, of any access.
		// A null dsp_type means a method without parameters, and dsp_arg is then ignored.
		Method dsl_method = dsp_type == null ? ca_phonemanager.class.getDeclaredMethod(strp_name)
				: ca_phonemanager.class.getDeclaredMethod(strp_name, dsp_type);
		dsl_method.setAccessible(true);
		if (dsp_type == null) {
			dsl_method.invoke(dsp_engine);
		} else {
			dsl_method.invoke(dsp_engine, dsp_arg);
		}
	}

	c_wspphonemanager get_engine() {
		return (c_wspphonemanager) ds_phoneengine;
	}

	ci_line<ci_settingsconfig> get_line() {
		return ds_phoneengine.get_lines()[0];
	}

	/** dials on the first line, as the main window does */
	void m_dial(String strp_number) {
		get_line().dial(strp_number, ds_phoneengine.get_configuration_handler().m_get_codecsconfig());
	}

	/** hangs up the remaining calls, ends the phone's WSP connection (SHUTDOWN), sipp and the stand-in */
	@Override
	public void close() throws Exception {
		try {
			// get_calls may give null, which is taken as no calls. Every remaining call is hung up
			// before the WSP connection ends.
			for (ci_call dsl_call : get_line().get_calls() == null ? List.<ci_call>of() : get_line().get_calls()) {
				dsl_call.hangup();
			}
			// The 100 ms give the hangups time to go out before shutdown_local ends the
			// connection.
			Thread.sleep(100);
			get_engine().shutdown_local();
		} finally {
			m_end_peers();
		}
	}

	private void m_end_peers() throws IOException {
		for (Process dsl_sipp : ds_sipps) {
			// destroy returns without waiting for sipp to exit.
			dsl_sipp.destroy();
		}
		ds_server.m_close();
	}

	/**
	 * Waits until the phone has shown events starting with the given texts, in this order (other events may
	 * come between them).
	 *
	 * @return the call of the last event (null for events without a call)
	 */
	synchronized ci_call m_await(long ilp_timeout, String... strrp_events) throws InterruptedException {
		long il_end = System.currentTimeMillis() + ilp_timeout;
		while (true) {
			int im_found = 0, im_pos = -1;
			// The texts are matched in order as a subsequence: each text is a prefix of the first
			// event after the previous match. The whole list is scanned again on every wakeup, so
			// events shown before this call count too. Example: with events shown [line READY,
			// call CALLING, name Carol Caller], asking for (call CALLING, name Carol) gives im_pos
			// 2 and that event's call.
			for (int im_i = 0; im_i < ds_events.size() && im_found < strrp_events.length; im_i++) {
				if (ds_events.get(im_i).startsWith(strrp_events[im_found])) {
					im_found++;
					im_pos = im_i;
				}
			}
			if (im_found == strrp_events.length) {
				// With no texts at all, im_pos stays -1 and get throws, so at least one text is
				// needed.
				return ds_calls.get(im_pos);
			}
			long il_wait = il_end - System.currentTimeMillis();
			if (il_wait <= 0) {
				throw new AssertionError("not shown: " + List.of(strrp_events) + "; shown: " + ds_events);
			}
			// wait releases the lock so m_add can add an event and call notifyAll. A wakeup
			// without the wanted events scans again with the time that is left.
			wait(il_wait);
		}
	}

	/** the server log has lines starting with these texts, in this order */
	static void m_assert_order(List<String> dsp_log, String... strrp_lines) {
		int im_next = 0;
		for (String str_line : dsp_log) {
			// Each log line advances at most one text. Lines that match nothing, or that match a
			// text out of turn, are skipped.
			if (im_next < strrp_lines.length && str_line.startsWith(strrp_lines[im_next])) {
				im_next++;
			}
		}
		if (im_next < strrp_lines.length) {
			throw new AssertionError("not in the server log in this order: " + strrp_lines[im_next] + "\n"
					+ String.join("\n", dsp_log));
		}
	}

	/** the server log says that a channel relayed datagrams in both directions */
	static void m_assert_relayed_both_ways(List<String> dsp_log) {
		// Only the first matching line is checked, and both of its counts must be above zero.
		Matcher dsl_relayed = Pattern.compile("relayed (\\d+) datagrams to the target and (\\d+) to the phone")
				.matcher(String.join("\n", dsp_log));
		if (!dsl_relayed.find() || Integer.parseInt(dsl_relayed.group(1)) == 0
				|| Integer.parseInt(dsl_relayed.group(2)) == 0) {
			throw new AssertionError("media not relayed both ways:\n" + String.join("\n", dsp_log));
		}
	}

	synchronized List<String> get_events() {
		// This returns a copy, so callers can read it while the phone keeps adding events.
		return new ArrayList<>(ds_events);
	}

	private synchronized void m_add(String strp_event, ci_call dsp_call) {
		ds_events.add(strp_event);
		ds_calls.add(dsp_call);
		notifyAll();
	}

	@Override
	public void show_linestatus(ci_line<ci_settingsconfig> dsp_line) {
		m_add("line " + dsp_line.get_state().name(), null);
	}

	@Override
	public void show_call_status(ci_call dsp_call) {
		m_add("call " + dsp_call.get_state().name(), dsp_call);
	}

	@Override
	public void show_call_status(ci_call dsp_call, String strp_statusline) {
		m_add("name " + strp_statusline, dsp_call);
	}

	@Override
	public void show_info(String... strrp_info) {
		m_add("info " + String.join("|", strrp_info), null);
	}

	@Override
	public void set_udp_gate_state(boolean bop_state) {
		m_add("gate " + bop_state, null);
	}

	@Override
	public void m_setsdhversion(String strp_version) {
		// The version is stored trimmed, so an awaited "version ..." matches regardless of
		// surrounding white space. A null version would throw here.
		m_add("version " + strp_version.trim(), null);
	}

	/**
	 * The window calls from here on have nothing to show in the test and do nothing.
	 */
	@Override
	protected void set_visible(boolean bop_yn) {
	}

	@Override
	public void request_focus() {
	}

	@Override
	public Component get_component() {
		// There is no window, so callers asking for the component get null.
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
	public void m_set_dialnumber(String strp_number) {
	}

	@Override
	public void set_addressbook_gui(ci_gui<?, ?> dsp_addressbook) {
		// This is the event m_start waits for before it returns the phone.
		m_add("addressbook", null);
	}
}
