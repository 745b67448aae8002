package hob.phone.core.audio;

import hob.phone.core.audio.pcmprocessors.c_meanfinder;
import hob.phone.core.audio.pcmprocessors.c_noisegate;
import hob.phone.core.media.ci_audioplaybackchannel;

import java.nio.IntBuffer;

/**
 * Playback channel that forwards audio packets of a source to a sink.
 */

final class c_playeradapter implements ci_audioplaybackchannel {

  /**
   * The sink to send the data to.
   */
  private ci_sink ds_sink;

  /**
   * Tag of the adapter.
   */
  private final String str_tag;

  /**
   * Buffer collecting samples until a full chunk is available.
   */
  private final IntBuffer ds_buffer = IntBuffer.allocate(1024);
  private final ci_pcmprocessor ds_preprocessor;
  private final ci_pcmprocessor ds_mean;

  /**
   * Initializes the object.
   *
   * @param strp_tag
   */
  c_playeradapter(String strp_tag) {
    str_tag = strp_tag;
    ds_preprocessor = new c_noisegate();
    ds_mean = new c_meanfinder();
  }

  void attach_sink(ci_sink dsp_sink) {
    ds_sink = dsp_sink;
  }

  @Override
  public void close() {
    // attach_sink must have been called before close or either write.
    ds_sink.source_removed(str_tag);
  }

  @Override
  public boolean open() {
    return true;
  }

  @Override
  public void start() {
    if (ds_sink != null) {
      ds_sink.source_started(str_tag);
    }
  }

  @Override
  public void write(byte[] byr_data, int im_off, int im_len, int imp_packet_id) {
    // Byte data skips chunking, the mean finder and the noise gate.
    ds_sink.push(new c_packet(byr_data, im_off, im_len, str_tag, imp_packet_id));
  }

  @Override
  public void write(c_packet dsp_packet) {
    // Samples gather until a full internal chunk exists, and the remainder waits for the next
    // packet. The leftover plus the incoming packet must fit in the 1024 ints, or put overflows.
    IntBuffer dsl_buffer = ds_buffer;

    dsl_buffer.put(dsp_packet.get_int());
    while (ds_buffer.position() >= c_manager.m_internal_samplesize()) {
      // flip to read the chunk; compact then moves the unread tail to the start for the next put.
      dsl_buffer.flip();
      int[] im_chunk = new int[c_manager.m_internal_samplesize()];
      dsl_buffer.get(im_chunk);
      dsl_buffer.compact();
      c_packet ds_playpacket = new c_packet(im_chunk, str_tag, 0);
      // The mean is found before the noise gate alters the chunk.
      ds_mean.process(ds_playpacket);
      ds_preprocessor.process(ds_playpacket);
      ds_sink.push(ds_playpacket);
    }
  }
}
