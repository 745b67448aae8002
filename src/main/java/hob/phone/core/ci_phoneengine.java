package hob.phone.core;

import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.configuration.ci_lineconfiguration;

/**
 * Root class for all phone engines
 * Methods in this class are called by
 * the user interface element (based
 * off ca_phone_gui)
 *
 *
 */
public interface ci_phoneengine {
	
	/**
	 * name() yields WSP or DIRECT, which the unsupported-mode message in c_phonemain prints. The
	 * display text is read from the resource bundle when the enum is initialised.
	 */
	public static enum c_ops_mode 
	{
		// Operation mode for WSP
		WSP(c_resourcemanager.get("hob.phone.core.resource.base", "wsp_mode")),
		// Operation mode for Direct SIP Phone
		DIRECT(c_resourcemanager.get("hob.phone.core.resource.base", "direct_mode"));
	
		private final String str_name;
		
		c_ops_mode(String strp_name)
		{
			str_name = strp_name;
		}
	}
	
	
	
	// ====================
	// OPERATION METHODS
	// ====================
	
	/**
	 * Distributes a button press event
	 * @param chp_button
	 */
	
	void button_pressed(final char chp_button); 
		
	void configure();
	// Add waiting call to hold status
	void hold_conference();
	
	// Split conference between two
	// selected calls
	void split_conference();

	// Terminate conference
	void terminate_conference();
	
	// Removes a previously held call from hold.
	void unhold_conference();

	void mute_mics(final boolean bop_mute);
	
	void mute_speakers(final boolean bop_mute);

	void save(final ci_lineconfiguration dsp_conf);
	
	void register_all();
	
	void unregister_all();
	
	void set_ringdevice(final String strp_dev, final int ixp_used_ringers);

	void set_ringdevice(final String strp_ringdevice, final boolean bop_default);

	void set_talkdevice(final String strp_dev, final boolean bop_speak, final boolean bop_mic);

	void set_talkdevice(final String strp_dev, final int ixp_used_audio);

	ci_protocolfactory get_protocolfactory();

	/**
	 * The queue on which system tasks such as exit and restart are run.
	 */
	ci_taskqueue get_taskqueue();

	void m_restartphone();
}
