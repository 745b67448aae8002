/*
 * Base for sinks that take recorded packets tagged by source. The first started source becomes the
 * active one, and the tags of started sources are kept in sorted sets. Subclasses supply writing,
 * replacing, ringing, flushing and stopping, and share a mute flag, echo-cancel and bandpass
 * processors, and a replace queue with a skip count.
 */
package hob.phone.core.audio;

import hob.phone.core.audio.pcmprocessors.c_passby;
import hob.phone.core.audio.pcmprocessors.c_passby_aec;
import hob.phone.core.audio.pcmprocessors.ci_aec;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

public abstract class ca_sourcesocket implements ci_sink {
    
    private final Queue<c_packet> ds_replacequeue = new LinkedList<c_packet>();
    
    protected String str_active_source;
    
    protected final Set<String> ds_sources = new TreeSet<String>();
    
    protected final Set<String> ds_started_sources = new TreeSet<String>();
    
    protected boolean bo_mute;
    
    ci_aec ds_aec = new c_passby_aec();
    
    ci_pcmprocessor ds_bandpass = new c_passby();
    
    
    protected int im_skipcount;
    
    ci_levelmeterprovider ds_levelmeterprovider;
    
    /**
     * The queue and skip count are reset together under the queue's own lock.
     */
    public final void clear_replacequeue() {
        synchronized (ds_replacequeue) {
            ds_replacequeue.clear();
            im_skipcount = 0;
        }
    }
    
    public abstract boolean ring(c_packet p_packet);
    
    abstract void stop_players();
    
    @Override
    public final void set_statelistener(ci_sinkstatelistener dsp_statelistener) {
    }
    
    final void mute(boolean bop_mute) {
        bo_mute = bop_mute;
    }
    
    protected abstract void write(c_packet dsp_packet);

    @Override
    public final void source_started(String str_tag) {
        // Only the first started source becomes active, and later ones just join the set. A
        // repeated tag is stored once.
        if (str_active_source == null) {
            str_active_source = str_tag;
        }
        ds_started_sources.add(str_tag);
    }
    
    abstract void replace(c_packet dsp_packet);

    abstract void flush();
    
    abstract void stop_ring();

}
