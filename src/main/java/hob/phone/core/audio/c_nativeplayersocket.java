/*
 * Fans playback packets out to the current player devices and ring packets to the ringer devices.
 * push() applies skip, mute, band-pass filtering and AEC play-data before writing; replace()
 * writes a packet at once and makes the next push be skipped. set_playerlist and set_ringerlist
 * swap in the role lists from the manager, connecting new devices, disabling dropped ones and
 * returning the ones that could not connect. source_removed moves the active source to the
 * remaining started one, or stops the players when none is left.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class c_nativeplayersocket extends ca_sourcesocket {

    private final List<c_nativeplaybackdevice> dsc_playerlist;
    private final List<c_nativeplaybackdevice> dsc_ringerlist;

    public c_nativeplayersocket () {

        dsc_playerlist = new ArrayList<>();
        dsc_ringerlist = new ArrayList<>();

    }

    public void push(c_packet dsp_packet) {

        synchronized (dsc_playerlist) {

            // Each replace() adds one skip, e.g. two replace() calls make the next two pushes be
            // dropped. A skip is used up even while muted, since it is checked first.
            if (im_skipcount > 0) {

                im_skipcount--;

                return;

            }

            if(bo_mute) {

                return;

            }

            // Holding the player list lock keeps set_playerlist from swapping the list during the
            // write.
            ds_bandpass.process(dsp_packet);
            ds_aec.put_playdata(dsp_packet);

            write(dsp_packet);

        }

    }

    public void source_removed(String strp_tag) {

        ds_started_sources.remove(strp_tag);
        ds_sources.remove(strp_tag);

        if (strp_tag.equals(str_active_source)) {

            str_active_source = null;

            // Only runs when the active source went away. With one remaining started source it
            // becomes active; with none, the players are stopped.
            switch (ds_started_sources.size()) {

                case 0:
                    stop_players();
                    break;

                case 1:

                    //
                    // take another source as active one
                    //

                    str_active_source = ds_started_sources.iterator().next();

                    break;

                default:

                    c_debug.out(c_debug.c_level.EXCEPTION, getClass().toString(), "More than 1 started source");

                    break;

            }

        }

    }

    public boolean ring (c_packet dsp_packet) {

        boolean bo_errors = false;

        // Works on a copy of the ringer list. A ringer whose start fails is not written to, and
        // any such failure makes the result false.
        List<c_nativeplaybackdevice> ds_ringers = new LinkedList<>(dsc_ringerlist);

        for (c_nativeplaybackdevice ds_ringer : ds_ringers) {

            try {

                ds_ringer.start("ring");

                ds_ringer.write(dsp_packet);

            } catch (c_audioexception dse) {

                bo_errors = true;

            }

        }

        return !bo_errors;

    }

    void replace (c_packet dsp_packet) {

        synchronized (dsc_playerlist) {

            im_skipcount++;

            write(dsp_packet);

        }

    }

    /**
     * Each player is flushed before it is stopped, and the replace queue is cleared afterwards.
     */
    void stop_players () {

        for (c_nativeplaybackdevice ds_player : dsc_playerlist) {

            ds_player.flush();

            ds_player.stop("play");
            ds_player.get_levelmeter().reset();

        }

        clear_replacequeue();

    }

    synchronized void flush () {

        clear_replacequeue();

        for (c_nativeplaybackdevice ds_player : dsc_playerlist) {

            ds_player.flush();

        }

    }

    void stop_ring () {

        for (c_nativeplaybackdevice ds_ringer : dsc_ringerlist) {

            ds_ringer.stop("ring");

        }

    }

    /**
     * Example: current [A,B], new [B,C], with C unconnected and failing to connect. The list
     * becomes [B], C is returned and A is disabled for play. The loop walks the argument, not
     * dsc_playerlist, so removing failed devices from dsc_playerlist inside it does not disturb
     * the iteration.
     */
    public List<c_nativedevice> set_playerlist(List<c_nativeplaybackdevice> ds_playerlist) throws c_audioexception {

        List<c_nativedevice> ds_blacklist = new ArrayList<>();

        synchronized (dsc_playerlist) {

            List<c_nativedevice> ds_dirty_devices = new ArrayList<>(dsc_playerlist);

            dsc_playerlist.clear();
            dsc_playerlist.addAll(ds_playerlist);

            for (c_nativedevice ds_device : ds_playerlist) {

                if (!ds_device.is_connected()) {  // not all devices could be connected when initialized

                    if (ds_device.connect()) {

                        // Newly connected devices take their volume from the configured player
                        // volume for their name.
                        int im_volume = c_manager.get_instance().get_audioconfiguration().get_playervolume(ds_device.get_name());

                        ds_device.set_volume(im_volume);

                    } else { // could not connect

                        dsc_playerlist.remove(ds_device);
                        ds_blacklist.add(ds_device);

                    }

                }

                if (ds_levelmeterprovider != null) {

                    ds_device.set_levelmeter(ds_levelmeterprovider.get_levelmeter(ds_device.str_name, 1));

                }

                // Whatever remains in the dirty copy was in the old list but not in the new one.
                ds_dirty_devices.remove(ds_device);

            }

            for (c_nativedevice ds_device : ds_dirty_devices) {

                ds_device.disable("play");

            }

        }

        return ds_blacklist;

    }

    public List<c_nativedevice> set_ringerlist(List<c_nativeplaybackdevice> ds_ringerlist) throws c_audioexception {

        List<c_nativedevice> ds_blacklist = new ArrayList<>();

        synchronized (dsc_ringerlist) {

            List<c_nativedevice> ds_dirty_devices = new ArrayList<>(dsc_ringerlist);

            dsc_ringerlist.clear();
            dsc_ringerlist.addAll(ds_ringerlist);

            for (c_nativedevice ds_device : ds_ringerlist) {

                if (!ds_device.is_connected()) {  // not all devices could be connected when initialized

                    if (ds_device.connect()) {

                        // Ringers also take the configured player volume, not a separate ring
                        // volume.
                        int im_volume = c_manager.get_instance().get_audioconfiguration().get_playervolume(ds_device.get_name());

                        ds_device.set_volume(im_volume);

                    } else { // could not connect

                        dsc_ringerlist.remove(ds_device);
                        ds_blacklist.add(ds_device);

                    }

                }

                ds_dirty_devices.remove(ds_device);

            }

            for (c_nativedevice ds_device : ds_dirty_devices) {

                ds_device.disable("ring");

            }

        }

        return ds_blacklist;

    }

    protected void write (c_packet dsp_packet) {

        for (c_nativeplaybackdevice ds_player : dsc_playerlist) {

            try {

                // A start failure is ignored; the device's own write() then drops the packet
                // unless the device is open.
                ds_player.start("play");

            } catch (c_audioexception e) {

            }

            ds_player.write(dsp_packet);

        }

    }

}
