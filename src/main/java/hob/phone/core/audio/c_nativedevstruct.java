package hob.phone.core.audio;

/**
 * Holds the index and name of a native audio device.
 */
public class c_nativedevstruct
{
	/**
	 * Plain holder; the fields are public and unchecked.
	 */
	public int imc_devindex;
	public String strc_devname;
};
