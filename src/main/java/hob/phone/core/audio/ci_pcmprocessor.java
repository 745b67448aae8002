package hob.phone.core.audio;

/**
 * A PCM stage. The callers in this package ignore the return value and rely on changes made in
 * place.
 */
public interface ci_pcmprocessor {
    
    /**
     * process the packet
     * @param dsp_packet the packet to be processed
     * @return the processed packet (may be the same object as the argument, or another object)
     */
    c_packet process(c_packet dsp_packet);
}
