// Stand-in for HOB's hob.tools.logging.Log (HOB library, not available): HOB's
// int-level logger, writing through java.util.logging (Log14's logger).
// Levels: 300 FINEST, 400 FINER, 500 FINE, 800 INFO, 900 WARNING, 1000 SEVERE.
package hob.tools.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	public static final Log ds_log = new Log();

	public boolean m_is_loggable(Object dsp_src, int imp_level) {
		return m_get_logger(dsp_src).isLoggable(Level.parse(Integer.toString(imp_level)));
	}

	/** dsp_id, if given, is put in front of the message */
	public void m_log(Object dsp_src, int imp_level, String strp_message, Object dsp_id, Throwable dsp_thrown) {
		String str_message = dsp_id == null ? strp_message : "[" + dsp_id + "] " + strp_message;
		m_write(m_get_logger(dsp_src), Level.parse(Integer.toString(imp_level)), str_message, dsp_thrown);
	}

	public void m_info(String strp_message) {
		m_write(Log14.getDss_default_logger(), Level.INFO, strp_message, null);
	}

	// logs with the first caller outside this package as the source
	private static void m_write(Logger dsp_logger, Level dsp_level, String strp_message, Throwable dsp_thrown) {
		StackWalker.StackFrame ds_frame = StackWalker.getInstance().walk(ds_s -> ds_s
				.filter(ds_f -> !ds_f.getClassName().startsWith("hob.tools.logging.")).findFirst().orElse(null));
		dsp_logger.logp(dsp_level, ds_frame == null ? null : ds_frame.getClassName(),
				ds_frame == null ? null : ds_frame.getMethodName(), strp_message, dsp_thrown);
	}

	// the source may name or be a logger; otherwise the default logger is used
	private static Logger m_get_logger(Object dsp_src) {
		if (dsp_src instanceof Logger) {
			return (Logger) dsp_src;
		}
		if (dsp_src instanceof String) {
			return Logger.getLogger((String) dsp_src);
		}
		return Log14.getDss_default_logger();
	}
}
