/*
 * Defines a javax.sound AudioFormat.Encoding named OPUS, shared as one constant instance.
 */
package hob.phone.core.media.formats;

import javax.sound.sampled.AudioFormat;

public class c_opusencoding extends AudioFormat.Encoding
{

	/**An opus Encoding
	 * 
	 * @param str_name
	 */
	public c_opusencoding (final String str_name)
	{
		super (str_name);
	}


	public static final c_opusencoding OPUS = new c_opusencoding ("OPUS");

}
