/*
 * Media factory whose only state is the audio manager singleton. The field initializer fetches it
 * once per factory, and the constructor adds nothing.
 */
package hob.phone.core.media;

import hob.phone.common.c_phoneexception;
import hob.phone.core.audio.c_manager;
import hob.phone.core.ci_mediafactory;

public class c_defaultmediafactory implements ci_mediafactory {

	final c_manager ds_audiomanager = c_manager.get_instance();

	public c_defaultmediafactory() throws c_phoneexception {

	}

}
