/*
 * Marker sink interface that adds nothing to ci_sink.
 */
package hob.phone.core.audio;

public interface ci_filter  extends ci_sink {
    
}
