package hob.phone.core.audio;

import hob.phone.common.c_debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.DataLine;

/**
 * Socket that connects sources to multiple players.
 *
 *
 */
final class c_playersocket extends ca_sourcesocket {

  /**
   * List of players configured for this socket.
   */
  private final List<c_playbackdevice> dsc_playerlist = new ArrayList();

  /**
   * List of ringers configured for this socket.
   */
  private final List<c_playbackdevice> dsc_ringerlist = new ArrayList();

  @Override
  synchronized void flush() {
    clear_replacequeue();
    for (c_playbackdevice ds_player : dsc_playerlist) {
      ds_player.flush();
    }
  }

  @Override
  public void push(c_packet ds_packet) {
    synchronized (dsc_playerlist) {
      // Each replace adds one skip, so the replacement takes the place of the next pushed packet.
      // The skip is used up even while muted.
      if (im_skipcount > 0) {
        im_skipcount--;
        return;
      }
      if (bo_mute) {
        return;
      }
      // The echo canceller receives the band-pass filtered data, which is what the players get.
      ds_bandpass.process(ds_packet);
      ds_aec.put_playdata(ds_packet);
      write(ds_packet);
    }
  }

  /**
   * Writes a replacement packet to the players and skips the next pushed
   * packet.
   *
   * @param ds_packet
   */
  @Override
  void replace(c_packet ds_packet) {
    // Uses the same lock as push, so the skip count and the writes stay in order.
    synchronized (dsc_playerlist) {
      im_skipcount++;
      write(ds_packet);
    }
  }

  /**
   * Starts each ringer and sends the packet to it.
   *
   * @param dsp_packet
   * @return true if the packet could be played.
   */
  @Override
  public boolean ring(c_packet dsp_packet) {
    boolean bo_errors = false;
    /* ringers may get disabled in case of errors, and changes for iteration */
    List<c_playbackdevice> ds_ringers = new LinkedList(dsc_ringerlist);

        // Iterates a copy, because ringers may get disabled and the list may change during the
        // loop.
        for (c_playbackdevice ds_ringer : ds_ringers) {
            try {
                ds_ringer.start("ring");
                ds_ringer.write(dsp_packet);
            } catch (c_audioexception e) {
                c_debug.m_writetolog(800, "Device " + ds_ringer.get_name() + " could not be opened");
                bo_errors = true;
            }
        }
    return !bo_errors;
  }

  /**
   * Replaces the list of players.
   *
   * @param dsp_playerlist
   * @return a list of black-listed devices that could not be opened.
   */
  List<ca_device<? extends DataLine>> set_playerlist(List<c_playbackdevice> dsp_playerlist) throws c_audioexception {
    /* devices that could not be opened */
    List<ca_device<? extends DataLine>> ds_blacklist = new ArrayList();

    synchronized (dsc_playerlist) {
      // Snapshot of the old players; whatever is still in it after the loop gets disabled.
      List<c_playbackdevice> ds_dirty_devices = new ArrayList(dsc_playerlist);

      dsc_playerlist.clear();
      dsc_playerlist.addAll(dsp_playerlist);
      for (c_playbackdevice ds_device : dsp_playerlist) {
        if (!ds_device.is_connected()) {
          // Only unconnected devices are connected and given their configured volume; an already
          // connected device keeps its current volume.
          if (ds_device.connect()) {
            int im_volume = c_manager.get_instance().get_audioconfiguration().get_playervolume(ds_device.get_name());
            ds_device.set_volume(im_volume);
          } else {
            /*
             * something went wrong -> blacklist
             */
            dsc_playerlist.remove(ds_device);
            ds_blacklist.add(ds_device);
          }
        }
        /* set meter */
        if (ds_levelmeterprovider != null) {
          ds_device.set_levelmeter(ds_levelmeterprovider.get_levelmeter(ds_device.str_name, 1));
        }
        /* does not contain dirty devices */
        ds_dirty_devices.remove(ds_device);
      }
      /* disable dirty devices */
      for (c_playbackdevice ds_device : ds_dirty_devices) {
        ds_device.disable("play");
      }
    }
    return ds_blacklist;
  }

  /**
   * Replaces the list of ringers.
   *
   * @param dsp_ringerlist
   * @return a list of black-listed devices that could not be opened.
   */
  List<ca_device<? extends DataLine>> set_ringerlist(List<c_playbackdevice> dsp_ringerlist) throws c_audioexception {
    List<ca_device<? extends DataLine>> ds_blacklist = new ArrayList();

    synchronized (dsc_ringerlist) {
      /* to be able to disable the devices that are no longer listed */
      List<c_playbackdevice> ds_dirty_devices = new ArrayList(dsc_ringerlist);

      dsc_ringerlist.clear();
      dsc_ringerlist.addAll(dsp_ringerlist);
      for (c_playbackdevice ds_device : dsp_ringerlist) {
        if (!ds_device.is_connected()) {
          if (ds_device.connect()) {
            int im_volume = c_manager.get_instance().get_audioconfiguration().get_ringervolume(ds_device.get_name());
            ds_device.set_volume(im_volume);
          } else {
            /* something went wrong. -> blacklist */
            dsc_ringerlist.remove(ds_device);
            ds_blacklist.add(ds_device);
          }
        }
        /* does not contain dirty devices */
        ds_dirty_devices.remove(ds_device);
      }
      /* disable dirty devices */
      for (c_playbackdevice ds_device : ds_dirty_devices) {
        // Ringers dropped from the list are disabled for the "ring" role only.
        ds_device.disable("ring");
      }
    }
    return ds_blacklist;
  }

  @Override
  public void source_removed(String str_tag) {
    ds_started_sources.remove(str_tag);
    ds_sources.remove(str_tag);
    // Only removing the active source causes a switch. With no started source left, the players
    // stop; with exactly one, it becomes active; with more, the active source stays null.
    if (str_tag.equals(str_active_source)) {
      str_active_source = null;
      switch (ds_started_sources.size()) {
        case 0:
          /* no source left */
          stop_players();
          break;
        case 1:
          /* there is one more source available */
          str_active_source = (String) ds_started_sources.iterator().next();
          break;
        default:
          c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "More than 1 started source");
          break;
      }
    }
  }

  /**
   * Stops the players.
   */
  @Override
  void stop_players() {
    for (c_playbackdevice ds_player : dsc_playerlist) {
      // Flushing before stopping discards queued audio instead of letting it play out.
      ds_player.flush();
      ds_player.stop("play");
      ds_player.get_levelmeter().reset();
    }
    clear_replacequeue();
  }

  /**
   * Stops the ringing.
   */
  @Override
  void stop_ring() {
    for (c_playbackdevice ds_ringer : dsc_ringerlist) {
      ds_ringer.stop("ring");
    }
  }

  /**
   * Writes the contents of the packet to the internal audio lines.
   *
   * @param dsp_packet
   */
  @Override
  protected void write(c_packet dsp_packet) {
    for (c_playbackdevice ds_player : dsc_playerlist) {
      try {
        // Start is tried on every packet, and a failure is ignored. The device's write drops the
        // packet while the device is not open.
        ds_player.start("play");
      } catch (c_audioexception e) {
      }
      ds_player.write(dsp_packet);
    }
  }
}
