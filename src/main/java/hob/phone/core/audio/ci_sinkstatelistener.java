/*
 * Callbacks through which a sink reports, by tag, that it started, stopped or was removed.
 */
package hob.phone.core.audio;

public interface ci_sinkstatelistener
{
	public void sink_started(String strp_tag);
	public void sink_stopped(String strp_tag);
	public void sink_removed(String strp_tag);
}
