/*
 * H264 format variant that replaces the native codec with files. m_newencoder opens
 * encoderoutput.data and encoderinput.data, and m_newdecoder opens decoderinput.data. write
 * appends each incoming packet to the decoder file behind an 8-byte header that holds its length.
 * read waits a random time, then reads one length record, a 16-byte header and the payload from
 * the encoder file. The streams are static, so every instance shares them, and m_newencoder or
 * m_newdecoder must run before read or write.
 */
package hob.phone.core.media.formats;

import hob.phone.core.c_mediamanager;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.video.ci_playbackchannel;
import hob.phone.core.video.ci_recordingchannel;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class c_h264null extends c_h264 {

	@Override
	public void write(final c_rtppacket ds_packet, final Object ds_key) throws c_rtpexception {
		final ci_playbackchannel ds_channel = c_mediamanager.get_playback_channel_video(ds_key);
		if (ds_channel == null) {
			return;
		}
		ds_channel.m_getdecoder();
		final byte[] byrl_data = ds_packet.get_data();
		final int iml_len = byrl_data.length;
		// Bytes 2 and 3 hold the length big-endian: 300 bytes gives 0x01, 0x2C. Lengths above
		// 65535 lose their high bits.
		final byte[] byrl_header = new byte[] { 0, 0, (byte) (iml_len >> 8 & 0xff), (byte) (iml_len & 0xff), 0, 0, 0, 0 };
		try {
			dsc_decin.write(byrl_header);
			dsc_decin.write(byrl_data);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared across instances and counts every read attempt, including those that return null.
	 */
	static int iml_count = 0;
	Random dsc_delayer = new Random();
	static FileOutputStream dsc_encout;
	static InputStream dsc_encin;
	static FileOutputStream dsc_decin;

	/**
	 * Returns a packet read from the encoder input file.
	 * 
	 * @param ds_key
	 * @param im_packet_time
	 * @return c_rtppacket
	 * @throws c_mediaexception
	 * @throws InterruptedException
	 */
	@Override
	public c_rtppacket read(final Object ds_key, final int im_packet_time) throws InterruptedException, c_mediaexception {
		// read data from encoder
		final ci_recordingchannel ds_channel = c_mediamanager.get_recording_channel_video(ds_key);
		if (ds_channel == null) {
			return null;
		}
		ds_channel.m_getencoder();

		// iml_next is 0 to 9, and i advances by 1 to 10 per step, so the busy loop runs up to
		// about 9,000,000 counts. A 0 draw means no delay.
		final int iml_next = dsc_delayer.nextInt(10);
		// this is a delay
		for (int i = 0; i < iml_next * 1000000; i += dsc_delayer.nextInt(10), i++) {
		}
		try {
			final byte[] byrl_len = new byte[4];
			int im_read = dsc_encin.read(byrl_len);
			iml_count++;
			// End of input or a short length record yields null instead of a packet.
			if (im_read == -1) {
				return null;
			}
			if (im_read != 4) {
				return null;
			}
			final byte[] byrl_header = new byte[16];
			im_read = dsc_encin.read(byrl_header);
			assert (im_read == 16);
			// Bytes 2 and 3 give the record length. For 0x01, 0x2C this is 300, and subtracting 12
			// leaves 288 payload bytes.
			int iml_len = byrl_len[2] << 8 | byrl_len[3] & 0xff;
			iml_len -= 12; // remove RTP header from length
			final byte[] byrl_data = new byte[iml_len];
			im_read = dsc_encin.read(byrl_data);
			final c_rtppacket ds_rtp_packet = new c_rtppacket(byrl_data);
			ds_rtp_packet.set_payload_type(imc_id); // ensure this is set to
													// video
			return ds_rtp_packet;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long m_newencoder() {
		try {
			dsc_encout = new FileOutputStream("encoderoutput.data");
			dsc_encin = new BufferedInputStream(new FileInputStream("encoderinput.data"));
			dsc_encin.mark(8 * 1024 * 1024);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			// -1 marks failure, and m_stopencoder ignores negative handles.
			return -1;
		}
		return 1;
	}

	@Override
	public long m_newdecoder() {
		try {
			dsc_decin = new FileOutputStream("decoderinput.data");
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			// -2 marks failure, and m_stopdecoder ignores negative handles.
			return -2;
		}
		return 2;
	}

	@Override
	public void m_stopencoder(final long ilp_encoder) {
		// A negative handle comes from a failed open, so there is nothing to close.
		if (ilp_encoder < 0) {
			return;
		}
		try {
			if (dsc_encin != null) {
				dsc_encin.close();
			}
			if (dsc_encout != null) {
				dsc_encout.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void m_stopdecoder(final long ilp_decoder) {
		if (ilp_decoder < 0) {
			return;
		}
		try {
			if (dsc_decin != null) {
				dsc_decin.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
