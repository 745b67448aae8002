package hob.phone.core.media.formats;

import hob.phone.core.media.ca_payloadformat;

import javax.sound.sampled.AudioFormat;

/**
 * Represents a payload format for audio data, independent of the format of this audio data under its internal
 * representation in the audio record and playback streams.
 */
abstract class ca_audiopayloadformat extends ca_payloadformat
{
	/**
	 * Holds the audio format for this payload format.
	 */
	protected AudioFormat ds_format;
	
	
	/**
	 * Returns an AudioFormat representing the advertised format for this payload.
	 */
	protected abstract AudioFormat get_interfaceformat();
	
	/**
	 * Every audio payload format gets media type 2 here. Subclass constructors run after this and
	 * set their own fields.
	 */
	protected ca_audiopayloadformat()
	{
		// audio media
		ds_media = 2;
	}
}
