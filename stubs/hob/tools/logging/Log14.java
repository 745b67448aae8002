// Stand-in for HOB's hob.tools.logging.Log14 (HOB library, not available): gives
// the java.util.logging Logger that HOB's logging writes to.
package hob.tools.logging;

import java.util.logging.Logger;

public class Log14 {

	private static final Logger ds_logger = Logger.getLogger("hob");

	/** the default logger; never null */
	public static Logger getDss_default_logger() {
		return ds_logger;
	}
}
