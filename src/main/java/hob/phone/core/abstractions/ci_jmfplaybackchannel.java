package hob.phone.core.abstractions;

import hob.phone.core.video.ci_playbackchannel;

/**
 * Marker interface for the JMF playback channel.
 */
public interface ci_jmfplaybackchannel extends ci_playbackchannel
{
}
