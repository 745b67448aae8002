package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hob.phone.common.protocol.ci_line;
import hob.phone.core.c_phonemain;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.ci_phoneengine;
import hob.standin.c_wspserver;
import hob.tools.CHM;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * J1-J4, J10, J11 through c_phonemain itself, with its main window (needs a display, e.g. Xvfb): the server list
 * from -Dhob.wsp.servers, the configuration, the line's registration, a server EXCEPTION in the window, SHUTDOWN.
 */
class c_wspphonemain_test {

	@Test
	void phonemain_in_wsp_mode_registers_shows_exception_and_shuts_down() throws Exception {
		// Without a display the test is skipped, not failed.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Kept so the finally block can put back the default handler after c_phonemain has run.
		Thread.UncaughtExceptionHandler ds_handler = Thread.getDefaultUncaughtExceptionHandler();
		// The same configuration and directory as c_wsptestphone, with no PONG and no UDP gate;
		// get_port below gives the port it bound.
		c_wspserver ds_server = new c_wspserver(0, c_wsptestphone.m_resource("wsp_config.txt"),
				c_wsptestphone.m_resource("wsp_directory.properties"), 0, false);
		ds_server.m_start();
		// sipp runs as registrar on c_wsptestphone's port; its output is discarded and -m 1 ends
		// it after one call.
		Process ds_sipp = new ProcessBuilder("sipp", "-sf", c_wsptestphone.m_resource("uas_reg.xml"), "-i", "127.0.0.1",
				"-p", String.valueOf(c_wsptestphone.IMC_SIPP), "-nostdin", "-m", "1")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		c_phonemain ds_main = null;
		try {
			System.setProperty("hob.wsp.servers", "127.0.0.1:" + ds_server.get_port());
			CHM.vRD_VPN = null; // c_phonemain reads the list only when none is known
			ds_main = new c_phonemain(null, null, ci_phoneengine.c_ops_mode.WSP, "alice", null, null, null, null, null);
			// The engine is read from c_phonemain's static accessor and cast to reach get_lines.
			ca_phonemanager ds_engine = (ca_phonemanager) c_phonemain.get_phoneengine();
			assertTrue(m_poll(() -> ds_engine.get_lines()[0].get_state() == ci_line.c_registration.READY),
					"line not registered");
			assertEquals("alice", ds_engine.get_lines()[0].get_configuration().get_sipident());
			ds_server.m_send_control("EXCEPTION\r\nerr:100\r\nmessage:Server maintenance");
			assertTrue(m_poll(() -> m_shows("100-Server maintenance")), "exception not shown");
			// Cleared after the shutdown so the finally block does not shut down a second time.
			ds_main.shutdown(null);
			ds_main = null;
			assertTrue(ds_server.m_await("phone> SHUTDOWN", 5000), "no SHUTDOWN");
		} finally {
			if (ds_main != null) {
				ds_main.shutdown(null);
			}
			Thread.setDefaultUncaughtExceptionHandler(ds_handler);
			// destroy is called in any case, since sipp may still be waiting when the test fails
			// early.
			ds_sipp.destroy();
			ds_server.m_close();
		}
	}

	/**
	 * Calls the check at least once, then every 50 ms until it returns true or 5 s have passed; an
	 * exception from the check ends the poll.
	 */
	private static boolean m_poll(Callable<Boolean> dsp_check) throws Exception {
		for (long il_end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < il_end; Thread.sleep(50)) {
			if (dsp_check.call()) {
				return true;
			}
		}
		return false;
	}

	/** a text field of a window shows the text */
	private static boolean m_shows(String strp_text) {
		// Every window the application created is searched, shown or not.
		for (Window ds_window : Window.getWindows()) {
			if (m_contains(ds_window, strp_text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first: a text component whose text contains the string counts, otherwise each child of
	 * a container is searched in turn.
	 */
	private static boolean m_contains(Component dsp_component, String strp_text) {
		if (dsp_component instanceof JTextComponent && ((JTextComponent) dsp_component).getText().contains(strp_text)) {
			return true;
		}
		if (dsp_component instanceof Container) {
			for (Component ds_child : ((Container) dsp_component).getComponents()) {
				if (m_contains(ds_child, strp_text)) {
					return true;
				}
			}
		}
		return false;
	}
}
