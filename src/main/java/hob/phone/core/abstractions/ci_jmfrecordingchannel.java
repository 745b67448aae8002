package hob.phone.core.abstractions;

import hob.phone.core.video.ci_recordingchannel;

/**
 * Marker interface for the JMF recording channel.
 */
public interface ci_jmfrecordingchannel extends ci_recordingchannel
{
}
