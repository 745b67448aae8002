/*
 * Receives packet levels via set_level; devices call reset when they stop or mute.
 */
package hob.phone.core.audio;

public interface ci_levelmeter {
    void reset();

    /**
     * 
     * @param imp_level
     */
    void set_level(int imp_level);
}
