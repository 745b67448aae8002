package hob.phone.core.audio;

import hob.phone.common.utils.c_limitedlinkedlist;
import hob.phone.core.audio.pcmprocessors.c_passby;

import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * A <code>ca_device</code> that mirrors a Speaker / Headphones. The data is
 * written to the sound card via a <code>SourceDataLine</code>.
 *
 *
 */
final class c_playbackdevice extends ca_device<SourceDataLine> {

  /**
   * Buffer of packets for playback.
   */
  ConcurrentLinkedQueue<c_packet> dsc_playbackbuffer = new ConcurrentLinkedQueue();
  /**
   * Playback interval.
   */
  int im_interval = 20;
  boolean bo_playbackcancelled = false;

  /**
   * True when the sending thread is ready to send a new packet to the receiver.
   */
  boolean bo_sendbufferready = false;
  /**
   * Last packet that was send.
   */
  c_packet dsc_lastpacket = null;
  /**
   * Timer to repeatedly fetch audio frames.
   */
  Timer dsc_playbacktimer = null;
  /**
   * Buffer holding the data to play back.
   */
  private final Queue<c_packet> ds_queue;

  /**
   * Initializes the audio device.
   *
   * @param dsp_mixerinfo the mixer information (name)
   * @param strp_name the name to give to the audio line.
   */
  c_playbackdevice(Mixer.Info dsp_mixerinfo, String strp_name) {
    super(dsp_mixerinfo, strp_name, false);
    // The queue is created with a limit of 100 packets.
    ds_queue = new c_limitedlinkedlist(100);
  }

  /**
   * Connects the mixer to the source data lines.
   *
   * @return true when at least one line was opened.
   */
  @Override
  public boolean connect() throws c_audioexception {
    // Once a line has been obtained, further calls do nothing.
    if (ds_line != null) {
      return true;
    }
    try {
      Mixer ds_mixer = AudioSystem.getMixer(ds_mixerinfo);
      Line.Info ds_lineinfo = new DataLine.Info(SourceDataLine.class, c_manager.m_internalaudioformat());

      if (!ds_mixer.isLineSupported(ds_lineinfo)) {
        // The mixer does not offer the internal format directly, so find_line is given every
        // source line this mixer supports.
        return find_line(ds_mixer, SourceDataLine.class, ds_mixer.getSourceLineInfo());
      } else {
        try {
          ds_line = (SourceDataLine) ds_mixer.getLine(ds_lineinfo);
          // The line uses the internal format itself, so samples pass through unconverted.
          ds_converter = new c_passby();
          return true;
        } catch (LineUnavailableException e) {
          throw new c_audioexception(e);
        }
      }
    } catch (IllegalArgumentException e) {
      // AudioSystem.getMixer throws this for mixer info it does not know, and that is reported as
      // not connected.
      return false;
    }
  }

  @Override
  protected synchronized void start(String strp_role) throws c_audioexception {
    super.start(strp_role);
  }

  @Override
  protected synchronized void stop(String strp_role) {
    super.stop(strp_role);
  }

  @Override
  protected int process() {
    // Blocks until at least one packet is queued; an interrupt returns 0 without playing anything.
    synchronized (ds_queue) {
      try {
        while (ds_queue.isEmpty()) {
          ds_queue.wait();
                }
            } catch (InterruptedException e) {
                return 0;
            }
        }
    c_packet ds_packet;
    do {

      // The lock is taken per packet, so write can keep queueing while a packet plays.
      synchronized (ds_queue) {
        ds_packet = ds_queue.poll();
      }
      if (!ds_packet.is_empty()) {
        ds_attentuator.process(ds_packet);
        ds_converter.process(ds_packet);
        if (ds_line != null) {
          ds_line.write(ds_packet.get_bytes(), 0, ds_packet.get_length_bytes());
        }

      } else if (ds_line != null && ds_line.available() == ds_line.getBufferSize()) {
        ds_line.flush();
      }
      // The meter is updated for empty packets too.
      ds_levelmeter.set_level(ds_packet.get_level());
      synchronized (ds_queue) {
        if (ds_queue.isEmpty()) {
          break;
        }
      }
    } while (true);
    return 1;
  }

  /**
   * Pushes the <code>ds_packet</code> onto the internal queue.
   *
   * @param dsp_packet
   */
  void write(c_packet dsp_packet) {
    // Packets for a device that is not open are dropped. notifyAll wakes process waiting on the
    // queue.
    synchronized (ds_queue) {
                if (!is_open()) {
                    return;
                }
                ds_queue.add(dsp_packet);
                ds_queue.notifyAll();
            }
  }
}
