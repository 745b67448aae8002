/*
 * Takes packets through push and is told when tagged sources start or are removed.
 */
package hob.phone.core.audio;

public interface ci_sink {
    
    void push(c_packet dsp_packet);
    
    void set_statelistener(ci_sinkstatelistener dsp_statelistener);
    
    void source_removed(String strp_tag);
    
    void source_started(String strp_tag);
}
