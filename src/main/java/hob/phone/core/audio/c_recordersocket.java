/*
 * Feeds recording devices into registered sinks. set_recorderlist reconciles the current device
 * set with a new list: it connects and opens new devices, starts them if any sink is running, and
 * disables devices that were dropped. sink_started and sink_stopped track which sinks run and
 * which one is active, starting every recorder when a sink starts and stopping them all when none
 * is left. The pusher is switched between single and multi mode by device count.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.DataLine;

/**
 * Use a {@link c_recordingdevice} as the 
 * provider for a {@link ci_audiorecordingchannel}.
 */
final class c_recordersocket extends ca_targetsocket {

	/**
	 * List of recorders from which the socket will
	 * read data.
	 */
	private final Set<c_recordingdevice> ds_recorderlist = new HashSet<c_recordingdevice>(5, 0.8f);

	/**
	 * Disables every remaining recorder when the socket is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		synchronized (ds_recorderlist) {
			for (final c_recordingdevice ds_device : ds_recorderlist) {
				ds_device.disable("record");
			}
		}
		super.finalize();
	}

	/**
	 * Replaces the recorder list, connecting and starting the given recorders.
	 * 
	 * @param dsp_recorderlist
	 * @return list of recorders that could not be connected
	 * @throws c_audioexception
	 */
	List<ca_device<? extends DataLine>> set_recorderlist( List <c_recordingdevice> dsp_recorderlist ) throws c_audioexception {
		final List<ca_device<? extends DataLine>> ds_blacklist = new ArrayList<ca_device<? extends DataLine>>();
		synchronized (ds_recorderlist) {
			// Snapshot of the old devices; each device also in the new list is removed from it, so
			// whatever remains at the end was dropped.
			final Set<c_recordingdevice> ds_dirty_devices = new HashSet<c_recordingdevice>(ds_recorderlist);
			ds_recorderlist.clear();
			ds_recorderlist.addAll(dsp_recorderlist);
			for ( final c_recordingdevice ds_device: dsp_recorderlist ) {
				if ( ! ds_device.is_connected() ) {
					if ( ds_device.connect() ) {
						try {
							// The configured volume is read before opening but applied after the
							// recorder may have been started.
							final int im_volume = c_manager.get_instance().get_audioconfiguration().get_recordervolume(ds_device.get_name());
							ds_device.open("record");
							ds_recorderlist.add(ds_device);
							// A recorder is started only if at least one sink is already running;
							// otherwise it waits for sink_started.
							synchronized (ds_sinks) {
								if (ds_started_sinks.size() > 0) {
									start_recorder(ds_device );
								}	
							}
							ds_device.set_volume(im_volume);
						}
						catch (c_audioexception e) {
							c_debug.err(this, e);
						}
					}
					else {
						// Devices that fail to connect are returned to the caller but stay in the
						// recorder set.
						ds_blacklist.add(ds_device);
					}
				}
				else if (!ds_device.is_started()) {
					synchronized (ds_sinks) {
						if (ds_started_sinks.size() > 0) {
							start_recorder(ds_device );
						}	
					}
				}
				if (ds_levelmeterprovider != null) ds_device.set_levelmeter(ds_levelmeterprovider.get_levelmeter(ds_device.str_name, 2));
				ds_dirty_devices.remove(ds_device);
			}
			// Devices from the old set that are absent from the new list are removed and disabled.
			for (final c_recordingdevice ds_device : ds_dirty_devices) {
				ds_recorderlist.remove(ds_device);
				ds_device.disable("record");
			}
		}
		synchronized (ds_singlepusher) {
			// With zero or one recorder the single pusher is used; two or more select the multi
			// pusher.
			if (ds_recorderlist.size() <= 1) {
				this.ds_pusher = ds_singlepusher;
			}
			else {
				this.ds_pusher = ds_multipusher;
			}
		}
		return ds_blacklist;
	}

	@Override
	public void sink_started(String dsp_tag) {
		c_debug.out(c_debug.c_level.INFO, this.getClass().toString(), "active sink " + ds_active_sink, "sink to start " + dsp_tag, "started sink count " + ds_started_sinks.size());
		synchronized (ds_sinks) {
			final ci_sink ds_sink = ds_sinks.get(dsp_tag);
			// Tags that were never registered as sinks are ignored.
			if (ds_sink == null) return;

			ds_started_sinks.put(dsp_tag, ds_sink);
			// The first sink to start becomes the active one; later sinks are only recorded as
			// started.
			if (ds_active_sink == null) {
				ds_active_sink = ds_sink;
			}	
		}
		// Every recorder is started on each sink start; a failure is printed and the remaining
		// recorders are still tried.
		synchronized (ds_recorderlist) {
			for (final c_recordingdevice ds_recorder : ds_recorderlist) {
				try {
	                start_recorder(ds_recorder );
                }
                catch (c_audioexception e) {
	               e.printStackTrace();
                }
			}
		}
	}

	@Override
	public void sink_stopped(String dsp_tag) {
		// Locks ds_recorderlist before ds_sinks, the same order set_recorderlist uses.
		synchronized (ds_recorderlist) {
		synchronized (ds_sinks) {
			final ci_sink sink = ds_sinks.get(dsp_tag);
			if (sink == null) return;

			ds_started_sinks.remove(dsp_tag);
			if (sink == ds_active_sink) {
				ds_active_sink = null;
				// With no started sinks left, all recorders stop and their level meters reset.
				// With exactly one left, it becomes active. With more, the active slot stays empty
				// and only a log line is written.
				switch (ds_started_sinks.size()) {
				case 0:
					synchronized (ds_recorderlist) {
						for (final c_recordingdevice ds_recorder : ds_recorderlist) {
							ds_recorder.stop("record");
							ds_recorder.get_levelmeter().reset();
						}
					}
					break;
				case 1:
					ds_active_sink = ds_started_sinks.values().iterator().next();
					break;
				default:
					c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "more than one started sink on the heap");
					break;
				}
			}	
		}
		}
	}
}
