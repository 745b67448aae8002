package hob.phone.core.abstractions;

import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.video.c_videoexception;
import hob.phone.core.video.ci_playbackchannel;
import hob.phone.core.video.ci_recordingchannel;

/**
 * Interface implemented by the video module
 */
public interface ci_videomodule
{
    /**
     * States of the video module, each carrying a flag that marks it as startable.
     */
    enum c_state
    {
        /**
         * Only OFF, ERROR_NO_DEVICE and ERROR_CANNOT_OPEN pass true; every other constant uses the
         * no-argument constructor and is not startable.
         */
        OFF(true),
        STARTING,
        RUNNING,
        STOPPING,
        ERROR_NO_DEVICE(true),
        ERROR_CANNOT_OPEN(true),
        /**
         * Unlike the two error states above, ERROR_CANNOT_CLOSE is not startable.
         */
        ERROR_CANNOT_CLOSE;



        /**
         * Fixed per constant when the enum is initialised; it never changes afterwards.
         */
        private final boolean bo_startable;


        /**
         * Constants declared without an argument get false here.
         */
        c_state()
        {
            bo_startable = false;
        }

        c_state(boolean bop_startable)
        {
            bo_startable = bop_startable;
        }
    }
    /**
     * Opens the video device
     */
    void start_camera();



    /**
     * Stops the video device
     */
    void stop_camera();



    /**
     * @return a video recording channel of the specified parameters.
     *
     * @param dsp_format is the intended payload format (encoding, frames per second, width and height).
     *
     * @param imp_bandwidth specifies the bandwidth.
     *
     * @param bop_parity specifies "true" if packet-parity, as opposed to rtp-parity, is to be used.
     *
     * @throws c_videoexception if the recording channel cannot be opened.
     */
    ci_jmfrecordingchannel open_recordingchannel(ca_payloadformat dsp_format, int imp_bandwidth, boolean bop_parity) throws c_videoexception;




    /**
     * @return a video playback channel of the specified parameters.
     *
     * @param iovp_ineta is the intended dest address to which the rtp packets will be sent.
     *
     * @param dsp_format is the intended payload format -- encoding, fps, width, height
     *
     * @param bop_parity specifies "true" if packet-parity, as opposed to rtp-parity, is to be used.
     */
    ci_jmfplaybackchannel open_playbackchannel(Object iovp_ineta, ca_payloadformat dsp_format, boolean bop_parity);




    /**
     * Closes a recording channel
     *
     * @param dsp_recordingchannel points to the recording channel to be closed.
     */
    void close_channel(ci_recordingchannel dsp_recordingchannel);




    /**
     * Closes a playback channel
     *
     * @param dsp_playbackchannel points to the playback channel to be closed.
     */
    void close_channel(ci_playbackchannel dsp_playbackchannel);



    /**
     * Shuts down the video module
     */
    void shutdown();
}
