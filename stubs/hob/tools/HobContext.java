// Stand-in for HOB's hob.tools.HobContext (HOB library, not available): keeps the
// features the phone registers (e.g. "applet") in a static map.
package hob.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HobContext {

	private static final Map<String, Object> ds_features = Collections.synchronizedMap(new HashMap<>());

	public static void setFeature(String strp_key, Object dsp_value) {
		ds_features.put(strp_key, dsp_value);
	}
}
