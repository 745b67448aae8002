/*
 * Keeps the set of active recording devices in step with the manager's recorder list and with the
 * started sinks. set_recorderlist connects and opens new devices, starts them if any sink is
 * already running, and disables devices no longer listed. It then picks the single or multi pusher
 * by recorder count. sink_started starts every recorder, and sink_stopped stops them all once the
 * last started sink stops.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c_nativerecordersocket extends ca_targetsocket {

    private final Set<c_nativerecordingdevice> ds_recorderlist;

    public c_nativerecordersocket () {

        ds_recorderlist = new HashSet<>(5, 0.8F);

    }

    public List<c_nativedevice> set_recorderlist(List<c_nativerecordingdevice> ds_recorderlist2) throws c_audioexception {

        List<c_nativedevice> ds_blacklist = new ArrayList<>();

        synchronized (ds_recorderlist) {

            // A set, so a device listed twice is held once, and the add after open below does not
            // duplicate it.
            Set<c_nativedevice> ds_dirty_devices = new HashSet<>(ds_recorderlist);

            ds_recorderlist.clear();
            ds_recorderlist.addAll(ds_recorderlist2);

            for (c_nativerecordingdevice ds_device : ds_recorderlist2) {

                if (!ds_device.is_connected()) { // not all devices could be connected when initialized

                    if (ds_device.connect()) {

                        try {

                            int im_volume = c_manager.get_instance().get_audioconfiguration().get_recordervolume(ds_device.get_name());

                            // A c_audioexception anywhere in this block is logged and the device
                            // stays in the set; only a failed connect is returned for
                            // blacklisting.
                            ds_device.open("record");

                            ds_recorderlist.add(ds_device);

                            synchronized (ds_sinks) {

                                if (ds_started_sinks.size() > 0) {

                                    start_recorder(ds_device);

                                }

                            }

                            ds_device.set_volume(im_volume);

                        } catch (c_audioexception e) {

                            c_debug.err(this, e);

                        }

                    } else { // could not connect

                        ds_blacklist.add(ds_device);

                    }

                } else {

                    // Already connected devices that are open but idle are started when a sink is
                    // running.
                    if (ds_device.is_open() && !ds_device.is_started()) {

                        synchronized (ds_sinks) {

                            if (ds_started_sinks.size() > 0) {

                                start_recorder(ds_device);

                            }

                        }

                    }

                }

                if (ds_levelmeterprovider != null) {

                    ds_device.set_levelmeter(ds_levelmeterprovider.get_levelmeter(ds_device.str_name, 2));

                }

                ds_dirty_devices.remove(ds_device);

            }

            // Dropped devices are removed from the set before being disabled, so sink_started no
            // longer starts them.
            for (c_nativedevice ds_device : ds_dirty_devices) {

                ds_recorderlist.remove(ds_device);
                ds_device.disable("record");

            }

        }

        synchronized (ds_singlepusher) {

            // Zero or one recorder uses the single pusher; two or more use the multi pusher.
            if (ds_recorderlist.size() <= 1) {

                ds_pusher = ds_singlepusher;

            } else {

                ds_pusher = ds_multipusher;

            }

        }

        return ds_blacklist;

    }

    /**
     * Unknown tags are ignored, and the first started sink becomes the active one. The sink lock
     * is released before the recorder lock is taken, so this method never holds both.
     * set_recorderlist and sink_stopped, by contrast, take the recorder lock before the sink lock.
     */
    @Override
    public void sink_started (String dsp_tag) {

        c_debug.out(c_debug.c_level.INFO, getClass().toString(),
                "active sink " + ds_active_sink, "sink to start " + dsp_tag, "started sink count " + ds_started_sinks.size());

        ci_sink ds_sink;

        synchronized (ds_sinks) {
            ds_sink = ds_sinks.get(dsp_tag);

            if (ds_sink == null) return;

            ds_started_sinks.put(dsp_tag, ds_sink);

            if (ds_active_sink == null) {
                ds_active_sink = ds_sink;
            }
        }

        synchronized (ds_recorderlist) {

            for (c_nativerecordingdevice ds_recorder : ds_recorderlist) {

                try {
                    start_recorder(ds_recorder);
                } catch (c_audioexception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    public void sink_stopped (String strp_tag) {

        // Locks in the same order as set_recorderlist; the inner lock on ds_recorderlist below
        // re-enters the monitor this thread already holds.
        synchronized (ds_recorderlist) {
        synchronized (ds_sinks) {

            ci_sink sink = ds_sinks.get(strp_tag);

            if (sink == null) return;

            ds_started_sinks.remove(strp_tag);

            // Stopping a sink that is not the active one leaves the recorders running.
            if (sink == ds_active_sink) {

                ds_active_sink = null;

                switch (ds_started_sinks.size()) {

                    case 0:

                        synchronized (ds_recorderlist) {

                            for (c_nativerecordingdevice ds_recorder : ds_recorderlist) {
                                ds_recorder.stop("record");
                                ds_recorder.get_levelmeter().reset();
                            }

                        }
                        break;

                    case 1:

                        ds_active_sink = ds_started_sinks.values().iterator().next();

                        break;

                    default:

                        c_debug.out(c_debug.c_level.EXCEPTION, getClass().toString(), "more than one started sink on the heap");

                        break;

                }

            }

        }
        }

    }

}
