package hob.phone.core.media.formats;

import hob.phone.core.media.ca_payloadformat;

/**
 * Represents a payload format for video data.
 */
public abstract class ca_videopayloadformat extends ca_payloadformat
{
	/**
	 * Adds nothing to the base class. It groups video payload formats under one type.
	 */
	protected ca_videopayloadformat()
	{
	}
}
