/*
 * Static console and logging helpers built on top of java.util.logging. err and out build a block
 * of text from a running sequence number, a timestamp, a source name and the caller's file and
 * line, then write it to System.err or System.out; out drops any level past INFO. The
 * m_writetolog* and m_writesipmessage methods first ask Log.ds_log whether an int level is
 * loggable, convert it to a java.util.logging Level and pass the text to the default logger from
 * Log14. Every member is static and the constructor is private.
 */
package hob.phone.common;

import hob.tools.logging.Log;
import hob.tools.logging.Log14;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;


public final class c_debug {
	
	/**
	 * Severity levels for <code>out()</code>.<br>
	 * Levels above <code>INFO</code> are not printed.
	 */
	public static enum c_level {
		
		
		EXCEPTION,
		
		
		WARNING,
		
		
		INFO,
		
		
		DETAIL
	}

	
	
	/**
	 * Maps the int values of the old logging package onto Levels of the Java
	 * logging package.
	 * 
	 * @param in_level
	 *            in <code>hob.tools.logging.Log</code> levels were defined with
	 *            ints
	 * @return best matching <code>Level</code> for <code>in_level</code>
	 *         <code>Level.ALL</code> will be returned on default.
	 */
	private static Level m_convert_level(int in_level) {

		Level dsl_level;
		// The int codes equal the intValue of the matching java.util.logging levels, so 900 gives
		// WARNING; any other code, such as 700, falls through to Level.ALL.
		switch (in_level) {

		// FINEST
		case 300:
			dsl_level = Level.FINEST;
			break;

		// FINER
		case 400:
			dsl_level = Level.FINER;
			break;

		// FINE
		case 500:
			dsl_level = Level.FINE;
			break;

		// INFO
		case 800:
			dsl_level = Level.INFO;
			break;

		// WARNING
		case 900:
			dsl_level = Level.WARNING;
			break;

		// SEVERE
		case 1000:
			dsl_level = Level.SEVERE;
			break;

		// ALL
		default:
			dsl_level = Level.ALL;
		}

		return dsl_level;

	}
	
		
	
	/**
	 * Fixed threshold for out: INFO has ordinal 2, so only DETAIL (ordinal 3) is skipped.
	 */
	private final static c_level ds_level = c_level.INFO;
	private final static String LINE = System.getProperty("line.separator");
	/**
	 * Running sequence number shared by all output methods; it is only changed through get_ticket.
	 */
	private static int im_count = 0;
	private final static SimpleDateFormat sdf_eu = new SimpleDateFormat(
			"dd.MM.yyyy 'at' HH:mm:ss,SSS");
	
	/**
	 * Prints the message, the throwable's localized message, the caller's file and line, and the
	 * full stack trace; dsp_src and dsp_throwable must not be null.
	 */
	public static void err(Object dsp_src, String strp_message,
			Throwable dsp_throwable) {
		StringBuilder ds_builder = new StringBuilder(256);
		ds_builder.append(LINE);

		// When a Class object is passed, its own toString is used; for any other object the name
		// of its runtime class is used.
		String str_src = Class.class == dsp_src.getClass() ? dsp_src.toString()
				: dsp_src.getClass().toString();

		ds_builder.append(get_ticket()).append(" [").append(str_src).append(']')
				.append(LINE);

		ds_builder.append(strp_message).append(": ").append(dsp_throwable.getLocalizedMessage());
		ds_builder.append(get_line());

		
		StringWriter ds_stringwriter = new StringWriter();
		BufferedWriter ds_writer = new BufferedWriter(ds_stringwriter);
		PrintWriter ds_pwriter = new PrintWriter(ds_writer);
		
		ds_pwriter.write(ds_builder.toString());

		// The stack trace goes into the same in-memory writer as the header, so the whole report
		// reaches System.err in a single println.
		dsp_throwable.printStackTrace(ds_pwriter);
		ds_pwriter.flush();

		System.err.println(ds_stringwriter.toString());
		ds_pwriter.close();
	}

	
	/**
	 * Same report as the three-argument err, but with no message text and no source line.
	 */
	static public void err(Object dsp_src, Throwable dsp_throwable) {
		StringBuilder ds_builder = new StringBuilder(256);
		String str_src = Class.class == dsp_src.getClass() ? dsp_src.toString()
				: dsp_src.getClass().toString();
		ds_builder.append(LINE);
		ds_builder.append(get_ticket()).append(" [").append(str_src).append(']')
				.append(LINE);
		
		StringWriter ds_stringwriter = new StringWriter(1024);
		BufferedWriter ds_writer = new BufferedWriter(ds_stringwriter);
		PrintWriter ds_pwriter = new PrintWriter(ds_writer);
		
		ds_pwriter.write(ds_builder.toString());

		dsp_throwable.printStackTrace(ds_pwriter);
		ds_pwriter.flush();
		System.err.println(ds_stringwriter.toString());
		ds_pwriter.close();
	}
	
	private static String get_line() {
		// Frame 0 is getStackTrace, 1 is get_line and 2 is err or out, so frame 3 is their caller;
		// called from anywhere else it would report the wrong frame.
		StackTraceElement ds_element = Thread.currentThread().getStackTrace()[3];
		return String.format("Source: %s; Line: %s%s",
				ds_element.getFileName(), ds_element.getLineNumber(), LINE);
	}

	private static String get_ticket() {
		// After reaching Integer.MAX_VALUE the counter restarts at 1 instead of overflowing to a
		// negative number.
		if (im_count < Integer.MAX_VALUE) {
			im_count++;
		} else {
			System.err.println("RESETTING TICKET NR");
			im_count = 1;
		}
		return String.format("%d : %s", im_count, sdf_eu.format(new Date()));
	}
	
	
	public static void out(c_level dsp_level, Object dsp_src, String... strrp_message) {
		
		// Lower ordinals are more severe, so a DETAIL call returns here before any text is built.
		if (dsp_level.ordinal() > ds_level.ordinal()) {
			//skip
			return;
		}
		
		String str_src = Class.class == dsp_src.getClass() ? dsp_src.toString()
				: dsp_src.getClass().toString();

		StringBuilder ds_builder = new StringBuilder(1024);
		ds_builder.append(LINE);
		ds_builder.append(get_ticket()).append(" [").append(str_src).append(']')
				.append(LINE);
		ds_builder.append(dsp_level).append(": ");
		for (String str_part : strrp_message) {
			ds_builder.append(str_part).append(LINE);
		}
		
		ds_builder.append(get_line());
		
		
		// Only EXCEPTION goes to System.err; WARNING and INFO go to System.out.
		switch (dsp_level) {
		case EXCEPTION:
			System.err.println(ds_builder);
			break;

		default:
			System.out.println(ds_builder);
			break;
		}

	}

	public static void m_writetolog(final int imp_level, final String strp_message) {
		if (Log.ds_log
				.m_is_loggable(null ,imp_level)) {
			Logger dsl_logger = Log14.getDss_default_logger();
			// A null logger object makes m_log use the default logger, with no id and no
			// throwable.
			m_log(dsl_logger, null , imp_level, strp_message, null,
					null);
		}
	}
	
	
	/**
	 * returns the current loglevel in representation of the old logging
	 * package (int values)
	 * @return the loglevel as int
	 */
	public static int m_getloglevel() {
		Logger dsl_logger = Log14.getDss_default_logger();
		Level dsl_level = dsl_logger.getLevel(); // Level of the logger
		// A logger with no level of its own falls back to its parent's level.
		if (dsl_level == null) {
			Logger dsl_parent = dsl_logger.getParent(); // Parent Logger
			if (dsl_parent != null)
				dsl_level = dsl_parent.getLevel(); // no own level, use the parent's level
		}
		// Returns 0 when neither the logger nor its parent has a level set.
		if (dsl_level == null) {
			assert false;
			return 0;
		}
		else {
			return dsl_level.intValue();
		}
	}
	
	// writes a message to the log (without tagging)
	// used to log a message line by line
	public static void m_writetolog_simple(final int imp_level, final String strp_message) {
		if (Log.ds_log
				.m_is_loggable(null ,imp_level)) {
			Logger dsl_logger = Log14.getDss_default_logger();
			sip_log(dsl_logger, imp_level, strp_message);
		}
	}
	
	// Logs the message with the calling method as source; ds_object may name
	// or be a different logger to use.
	private static void m_log(Logger dsp_logger, Object ds_object, int in_level,
			String str_message, Object  str_id,
			Throwable ds_thrown) {

		Level dsl_level = m_convert_level(in_level);

		Logger ds_logger;
		// A String names a logger to look up, a Logger is used directly, and null or any other
		// object falls back to dsp_logger.
		if (ds_object == null) {
			ds_logger = dsp_logger;
		} else if (ds_object instanceof java.lang.String) {
			ds_logger = Logger.getLogger((String) ds_object);
		} else if (ds_object instanceof Logger) {
			ds_logger = (Logger) ds_object;
		} else {
			ds_logger = dsp_logger;
		}

		// Array of log record parameters: the id first, then the throwable; the third slot stays
		// null.
		Object[] arstr_trace = new Object[3];
		arstr_trace[0] = str_id;
		arstr_trace[1] = ds_thrown;
		// Frame 0 is m_log and frame 1 is m_writetolog, so frame 2 is the outside caller, whose
		// class and method become the record's source.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack != null && stack.length >= 3) {
			StackTraceElement frame = stack[2];
			String str_line = "";
			// Appends ":line" to the method name only when a line number is known, giving for
			// example "run:42".
			if (frame.getLineNumber() > 0)
				str_line = ":" + frame.getLineNumber();
			ds_logger.logp(dsl_level, frame.getClassName(), frame.getMethodName() + str_line, str_message, arstr_trace);
			
			// for an InvocationTargetException also log the wrapped target
			// exception in its place, as that is the meaningful one
			if (ds_thrown instanceof java.lang.reflect.InvocationTargetException) {
				// Logs a second record with the wrapped exception in place of the
				// InvocationTargetException, under the same source and message.
				Throwable ds_target = ((InvocationTargetException)ds_thrown).getTargetException();
				arstr_trace[1] = ds_target;
				ds_logger.logp(dsl_level, frame.getClassName(), frame.getMethodName() + str_line, str_message, arstr_trace);
			}
		} else {
			ds_logger.logp(dsl_level, "unknown", "unkown", str_message, arstr_trace);
		}

	}
	
	/**
	 * Plain log call with no source class, method or parameters, so that each line of a multi-line
	 * message stands on its own.
	 */
	private static void sip_log(Logger dsp_logger, int in_level,
			String str_message) {
		
		Level dsl_level = m_convert_level(in_level);

		Logger ds_logger = dsp_logger;
		ds_logger.log(dsl_level, str_message);
	}
	
	private c_debug() {
		// I am a helper class and I must not be initialized
	}
	
	
	
	public static void m_writesipmessage(final int im_level, final String str_notes, final String ds_string) {

		// Splits on CRLF or a bare LF, so a SIP message with either line ending becomes one log
		// record per line.
		final String[] str_sipmsg = ds_string.split("(\r\n)|(\n)");
		
		m_writesipmessage(im_level, str_notes, str_sipmsg);
}
	
	
	public static void m_writesipmessage(final int im_level, final String str_notes, final String[] strr_sipmessage) {
		
		// The notes header, each line and the closing newline are all written at level 800, which
		// maps to INFO.
		m_writetolog_simple(800, "\n\n" + str_notes + " \n");

		for (String str_line: strr_sipmessage){

			m_writetolog_simple (800, str_line);
									
		}

		m_writetolog_simple(800, "\n");
	}


	public static void m_writetolog(final int imp_level, final String achp_message, final byte[] chrp_other, final int imp_start,
			final int imp_len) {
		
		// Decodes imp_len bytes of chrp_other as UTF-8, starting at imp_start, and appends them to
		// the message after a space.
		m_writetolog( imp_level, achp_message + " " + new String (chrp_other,imp_start,imp_len, Charset.forName("UTF-8")));
		
	}

	public static void m_writesipmessage(final int imp_level, final String strp_extra, final byte[] byrc_request,
			final int imp_offset, final int imp_len) {
		
		// Decodes the bytes with the platform default charset before they are split into lines.
		m_writesipmessage(imp_level, strp_extra, new String( byrc_request, imp_offset, imp_len));
	}
	

	
}
