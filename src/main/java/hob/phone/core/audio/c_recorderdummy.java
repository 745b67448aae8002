/*
 * Produces a steady packet stream from held audio instead of a live device, and uses either a
 * supplied audio stream or a generated sine wave. get_packet sleeps 20 ms and then fills one
 * packet from a cyclic read position. With play-once set, it pads the last packet with zeros and
 * then hangs up the call on the next request. When a music stream is given, each packet passes
 * through a converter to the internal format.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.protocol.ci_call;
import hob.phone.core.audio.pcmprocessors.c_converter;
import hob.phone.core.audio.signalgenerator.c_signalgenerator;
import hob.phone.core.media.ci_audiorecordingchannel;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * A fake audio recorder.
 *
 */

public final class c_recorderdummy implements ci_sink, ci_audiorecordingchannel {

	/**
	 * The music data.
	 */
	private byte[]  byrc_music_data;

	/**
	 * Packet converter.
	 */
	private c_converter dsc_processor;

	/**
	 * File size.
	 */
	private final long ilc_file_size;

	/**
	 * The read position for <i>byrc_music_data</i>.
	 */
	private int imc_read_pos;
	/**
	 * When false, get_packet blocks on the queue's monitor and returns null instead of producing
	 * audio.
	 */
	private final boolean boc_play;
	private final Queue<c_packet> dsc_outqueue = new LinkedList<c_packet>();

	private boolean boc_playonce;
	/**
	 * Becomes true after a play-once pass reaches the end; every later get_packet hangs up the
	 * call and returns a zero-filled packet.
	 */
	public boolean boc_sendsilence;
	private ci_call dsc_call;
	private AudioFormat dsc_musicformat;

	/**
	 * Constructs a <i>c_recorderdummy</i>.
	 * 
	 * @param bop_play			boolean indicating whether data will be sent
	 * @param isp_music		an optional music stream 
	 * <br>(may be &lt;NULL&gt; to use a generated sine wave)
	 * @param bop_playonce	play file once (terminate call)?
	 * @param dsp_call		the call to hang up after playing once
	 * 
	 * @throws c_audioexception
	 */
	c_recorderdummy(boolean bop_play, AudioInputStream isp_music, boolean bop_playonce, ci_call dsp_call) throws c_audioexception {

		boc_play = bop_play;
		boc_playonce = bop_playonce;
		boc_sendsilence = false;
		dsc_call = dsp_call;

		if (isp_music == null) {
			// Without a stream the data already uses the internal format, so no converter is set.
			byrc_music_data = c_signalgenerator.m_getsinewave(250, 60, 1000, c_manager.m_internal_samplerate());
			dsc_processor = null;
			dsc_musicformat = c_manager.m_internalaudioformat();
		}
		else
		{
			dsc_processor = new c_converter(isp_music.getFormat(), c_manager.m_internalaudioformat());
			dsc_musicformat = isp_music.getFormat();
			try {
				// The buffer is sized by available() and filled by one read call, so only what the
				// stream reports as available is kept.
				byrc_music_data = new byte[isp_music.available()];
				isp_music.read(byrc_music_data);
			}
			catch (IOException ioe) {
				throw new c_audioexception( c_resourcemanager.get( "hob.phone.core.resource.base", "cannot_read_hold_music" ) );
			}
			finally {
				try {
					if ( isp_music != null ) isp_music.close();
				}
				catch ( IOException e ) {
					c_debug.m_writetolog( 900, "Error closing audio file for auto response" );
				}
			}
		}
		
		// A zero-length result from either source is rejected, so get_packet can rely on at least
		// one byte of data.
		ilc_file_size = byrc_music_data.length;
		if ( this.ilc_file_size < 1 ) {
			throw new c_audioexception( c_resourcemanager.get( "hob.phone.core.resource.base", "input_file_empty" ) );
		}

		imc_read_pos = 0;
	}

	/* (non-Javadoc)
	 * @see hob.phone.core.media.ci_audiorecordingchannel#close()
	 */
	@Override
	public void close() {
		byrc_music_data = null;
		c_debug.out(c_debug.c_level.INFO, this.getClass().toString(), "close()");
	}

	/* (non-Javadoc)
	 * @see hob.phone.core.media.ci_audiorecordingchannel#get_packet()
	 */
	@Override
	public c_packet get_packet() {
		if (!boc_play) {
			synchronized (dsc_outqueue) {
				try {
					// Returns null once woken, either by a notify on this queue or by an
					// interrupt.
					dsc_outqueue.wait();
				} catch (InterruptedException e) {
				}
			}
			return null;
		}
		try {
			// The sleep paces the output at roughly one packet per 20 ms call.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		// Frames in 20 ms times two bytes per frame; at a frame rate of 8000 that is 160 frames,
		// or 320 bytes.
		final int im_samplebytesize = (int)(((dsc_musicformat.getFrameRate() * 20f / 1000f))*2);
		byte[] byr_data = new byte[im_samplebytesize];
		try{
			// close nulls the data, so packets requested after closing come back as null.
			if (byrc_music_data == null) return null;
			int im_write_pos = 0;
			if (!boc_sendsilence) {
				
				// Copies in wrapping chunks. With 500 bytes of data, a 320-byte packet and the
				// read position at 400, the first chunk copies 100 bytes and reaches the end. It
				// then either rewinds and copies 220 more from the start, or in play-once mode
				// stops with the rest left as zeros.
				while (im_write_pos < byr_data.length) {
					int im_read_avail = byrc_music_data.length - imc_read_pos;
					int im_write_avail = byr_data.length - im_write_pos;
					int im_count;
					if (im_write_avail < im_read_avail) im_count = im_write_avail;
					else im_count = im_read_avail;
					System.arraycopy(byrc_music_data, imc_read_pos, byr_data, im_write_pos, im_count);
					imc_read_pos += im_count;
					im_write_pos += im_count;
					if (imc_read_pos == byrc_music_data.length) {
						if (boc_playonce) {// terminate call
							boc_sendsilence = true;
							// Jumping the write position to the end exits the loop, leaving the
							// tail of this packet as silence.
							im_write_pos = byr_data.length;
						}
						else {
							imc_read_pos = 0;
						}
					}
				}				
			}
			else {
				// Hang-up is requested on every call after play-once finished; the packet returned
				// stays all zeros.
				if (dsc_call != null) dsc_call.hangup();
			}

		}
		catch (Exception ioe) {
			c_debug.out( c_debug.c_level.EXCEPTION, this.getClass().toString() , " - read failed" );
			ioe.printStackTrace();
		}

		c_packet dsl_packet = new c_packet(byr_data, 0, im_samplebytesize, "hold",0);
		// Only a packet built from a supplied stream is converted; the size above comes from that
		// stream's own frame rate.
		if (dsc_processor != null) dsl_packet = dsc_processor.process(dsl_packet);

		return dsl_packet;
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean open() {
		return true;
	}

	/**
	 * Dummy.
	 */
	@Override
	public void push(c_packet dsp_packet) {
		//not supported
	}
	@Override
	public void set_statelistener(ci_sinkstatelistener dsp_state_listener) {
		//not needed
	}
	
	/**
	 * Dummy.
	 */
	@Override
	public void source_removed(String strp_tag) {
		// not needed
	}

	/**
	 * Dummy.
	 */
	@Override
	public void source_started(String strp_tag) {
		// not needed
		
	}

	@Override
	public void start() {
		c_debug.out(c_debug.c_level.INFO, this.getClass().toString(), "start()");
	}
}
