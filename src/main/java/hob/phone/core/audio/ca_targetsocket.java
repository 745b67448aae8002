/*
 * Forwards incoming packets to one active sink through a bandpass, echo canceller, second bandpass
 * and noise gate, in that order. Two pusher strategies exist: the single pusher forwards every
 * packet, and the multi pusher gathers packets per tag and mixes them. Sinks are registered by
 * tag, and the first attached sink becomes active. When the active sink is removed, the one
 * remaining started sink takes over. The ds_sinks monitor guards sink state and the result maps.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.audio.pcmprocessors.c_noisegate;
import hob.phone.core.audio.pcmprocessors.c_passby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class ca_targetsocket implements ci_sink, ci_sinkstatelistener {
    protected ci_sink ds_active_sink;
    
    /**
     * Two generations of packets keyed by tag, used only by the multi pusher and swapped as tags
     * repeat.
     */
    private Map<String, c_packet> ds_resultmap1 = new HashMap<String, c_packet>(5, .8f);
    private Map<String, c_packet> ds_resultmap2 = new HashMap<String, c_packet>(5, .8f);
    protected boolean bo_mute;
    
    ci_pcmprocessor ds_aec = new c_passby();
    
    ci_pcmprocessor ds_bandpass1 = new c_passby();
    ci_pcmprocessor ds_bandpass2 = new c_passby();
    
    private final ci_pcmprocessor ds_noisegate = new c_noisegate();
    
    ci_levelmeterprovider ds_levelmeterprovider;
    
    
    protected final c_pusher ds_singlepusher;
    
    protected final c_pusher ds_multipusher;
    
    /**
     * Chooses which strategy push uses; the constructor starts with the single pusher.
     */
    protected c_pusher ds_pusher;

    class c_pusher {
        protected final void process(c_packet dsp_packet) {
            // Packets are dropped while muted or when no sink is active.
            if (!bo_mute && ds_active_sink != null) {
                ds_bandpass1.process(dsp_packet);
                ds_aec.process(dsp_packet);
                ds_bandpass2.process(dsp_packet);
                ds_noisegate.process(dsp_packet);
                ds_active_sink.push(dsp_packet);
            }
        }
        
        void push(c_packet dsp_packet) {
            synchronized (ds_sinks) {
                if (ds_active_sink != null) process(dsp_packet);
            }
        }
    }
    
    ca_targetsocket() {
        ds_singlepusher = new c_pusher();
        ds_multipusher = new c_multipusher();
        ds_pusher = ds_singlepusher;
    }
    
    /**
     * With tags A and B, the packets A1, B1 fill map1 and A2, B2 fill map2. When A3 arrives, the
     * values A1 and B1 are mixed and sent, the maps swap so A2 and B2 become map1, and A3 starts
     * the new map2. Mixing therefore lags by one generation.
     */
    class c_multipusher extends c_pusher {
        
       c_multipusher () { super();}
        
        @Override
        public void push(c_packet dsp_packet) {
            synchronized (ds_sinks) {
                 
                 String str_tag = dsp_packet.get_tag();
                 if (!ds_resultmap1.containsKey(str_tag)) {
                   ds_resultmap1.put(str_tag, dsp_packet);
                 } else if (!ds_resultmap2.containsKey(str_tag)) {
                     ds_resultmap2.put(str_tag, dsp_packet);
                } else {
                    if (ds_active_sink != null) {
                        List<c_packet> ds_list = new ArrayList<c_packet>();
                        ds_list.addAll(ds_resultmap1.values());
                        // The mixed packet always carries the tag recorder.
                        c_packet dsl_packet = new c_packet(c_mixer.mix(ds_list), "recorder", 0);
                        process(dsl_packet);
                    }
                    ds_resultmap1.clear();
                    Map<String, c_packet> ds_temp = ds_resultmap1;
                    ds_resultmap1 = ds_resultmap2;
                    ds_resultmap2 = ds_temp;
                    ds_resultmap2.put(str_tag, dsp_packet);
                }
            }
     }
    }
    
    protected final Map<String, ci_sink> ds_sinks = new TreeMap<String, ci_sink>();
    
    protected final Map<String, ci_sink> ds_started_sinks = new TreeMap<String, ci_sink>();
    
    
    /**
     * Re-attaching with an existing tag replaces that entry. Registering this socket as state
     * listener lets the sink call sink_removed.
     */
    final void attach_sink(final ci_sink dsp_sink, final String strp_tag) {
        synchronized (ds_sinks) {
            if (ds_active_sink == null) {
                ds_active_sink = dsp_sink;
            }
            ds_sinks.put(strp_tag, dsp_sink);
            dsp_sink.set_statelistener(this);
            
        }
    }
    
    /**
     * Joins the device's start list under the role record.
     */
    protected final static void start_recorder(ca_gendevice dsp_device) throws c_audioexception {
        dsp_device.start("record");
    }
    
    /**
     * Called by the active sink to change active sink
     */
    @Override
    public final void sink_removed(String strp_tag) {
        synchronized (ds_sinks) {
            ci_sink sink = ds_sinks.get(strp_tag);
            if (sink == null) return;
            ds_started_sinks.remove(strp_tag);
            ds_sinks.remove(strp_tag);
            // If more than one started sink remains, only an error is logged and no sink is
            // active.
            if (sink == ds_active_sink) {
                ds_active_sink = null;
                switch (ds_started_sinks.size()){
                case 0:
                    break; // do nothing
                case 1:
                    ds_active_sink = ds_started_sinks.values().iterator().next();
                    break;
                default:
                   // This Should NEVER happen!
                    c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "more than one started sink on the heap"); 
                } 
            }
        }
    }

    @Override
    public final void push(c_packet dsp_packet) {
        // Locking ds_singlepusher serializes all pushes whichever pusher is selected, and the
        // pusher then locks ds_sinks as well.
        synchronized (ds_singlepusher) {
            ds_pusher.push(dsp_packet);
        }
    }

    @Override
    public final void set_statelistener(ci_sinkstatelistener dsp_state_listener) {
       
    }
    
    final void mute(boolean bop_mute) {
        bo_mute = bop_mute;
    }
 
    
    
    @Override
    public final void source_removed(String strp_tag) {
        
    }
    
    @Override
    public final void source_started(String strp_tag) {
        
    }

}
