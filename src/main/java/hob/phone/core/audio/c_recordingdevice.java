/*
 * Captures audio from a mixer's target data line and pushes fixed-size packets through a
 * converter, mean stage, attenuator and level meter into a sink. connect picks a line in the
 * internal format or falls back to find_line, real_open opens it, and process reads one block per
 * call. m_silence stops the line and reader thread and starts a timer that feeds zero-filled
 * packets on the same path every 20 ms, while m_restart cancels that timer and starts a fresh
 * thread. ds_slock guards the muted flag and timer, and start restarts a muted device before
 * delegating.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.audio.pcmprocessors.c_passby;

import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

final class c_recordingdevice extends ca_device<TargetDataLine> {

    private final ci_sink ds_sink;
    private int imc_read = 0;
    
    /**
     * Pushes silent packets to the sink while the device is muted
     */
    class c_silence_sender extends TimerTask {

        @Override
        public void run() {
            // A new Java byte array is all zeros, so this packet carries silence, yet it runs
            // through the same stages as recorded audio so the sink and level meter keep getting
            // packets while muted.
            byte[] byr_data = new byte[(int) (c_manager.m_internal_samplebytesize()*c_recordingdevice.this.fl_factor)];
            
            c_packet ds_packet = new c_packet(byr_data, 0, c_manager.m_internal_samplebytesize(), c_recordingdevice.this.str_name, 0);
            c_recordingdevice.this.ds_converter.process(ds_packet);
            ds_mean.process(ds_packet);
            ds_attentuator.process(ds_packet);
            ds_levelmeter.set_level(ds_packet.get_level());
            ds_sink.push(ds_packet);
        }
        
    }
    
    private Timer ds_sender;
    private boolean bo_silenced;
    private final Object ds_slock = new Object();

    /**
     * @param dsp_mixerinfo
     * @param strp_name
     * @param dsp_sink
     */
    c_recordingdevice(final Mixer.Info dsp_mixerinfo, final String strp_name,final ci_sink dsp_sink) {
        super(dsp_mixerinfo, strp_name, true);
        ds_sink = dsp_sink;
    }



    @Override
    public boolean connect() throws c_audioexception {
        // An existing line means the device is already connected, so no second line is requested.
        if (ds_line != null)
            return true;

        try {
            final Mixer ds_mixer = AudioSystem.getMixer(ds_mixerinfo);
            final Line.Info ds_lineinfo = new DataLine.Info(
                    TargetDataLine.class, c_manager.m_internalaudioformat());
            // When the mixer cannot deliver the internal format directly, find_line searches the
            // mixer's target line types for one whose format can be converted.
            if (!ds_mixer.isLineSupported(ds_lineinfo)) {
                // try to find a line with a convertible format
                return find_line(ds_mixer, TargetDataLine.class, ds_mixer
                        .getTargetLineInfo());
            }

            try {
                ds_line = (TargetDataLine) ds_mixer.getLine(ds_lineinfo);
                // The line already delivers the internal format, so the pass-by converter is used.
                ds_converter = new c_passby();
                return true;
            } catch (LineUnavailableException e) {
                throw new c_audioexception(e);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    protected int process() {
        // Return codes: -1 not started, -2 line not open, 0 no data, otherwise the number of bytes
        // read.
        if (!is_started())
            return -1;
        // The array is sized by fl_factor while only the internal sample byte size is read into
        // it.
        final byte[] byr_data = new byte[(int) (c_manager
        .m_internal_samplebytesize()*fl_factor)];

        if (!ds_line.isOpen()) return -2;
        // Calling start on every pass resumes the line if it was stopped.
        ds_line.start();
        // TargetDataLine.read blocks until the requested bytes arrive or the line is stopped,
        // flushed or closed, which is how a read can return 0.
        final int im_read = ds_line.read(byr_data, 0, c_manager
                .m_internal_samplebytesize());
        if (im_read == 0) {
            c_debug.out(c_debug.c_level.WARNING, this, "Got no data from recorder");
            return 0;
        }
        final c_packet ds_packet = new c_packet(byr_data, 0, c_manager
                .m_internal_samplebytesize(), str_name, 0);
        ds_converter.process(ds_packet);
        ds_mean.process(ds_packet);
        ds_attentuator.process(ds_packet);
        ds_levelmeter.set_level(ds_packet.get_level());
        ds_sink.push(ds_packet);
        return im_read;
    }

    @Override
    protected boolean real_open() {
        c_debug.m_writetolog(500, "Opening line (realopen) " + ds_line + ds_mixerinfo.getName());
        try {
            // The line's buffer holds two read blocks.
            ds_line.open(c_manager.m_internalaudioformat(),2*c_manager.m_internal_samplebytesize());
        } catch (LineUnavailableException e) {
            c_debug.m_writetolog(1000, "Could not open recording device: "
                    + e.getMessage());
            return false;
        }
        return true;
    }

    protected boolean m_restart() {
        synchronized (ds_slock) {
            // Only a muted device is restarted; an unmuted one leaves the timer alone and returns
            // false.
            if (bo_silenced) {
                bo_silenced = false;
                if (ds_sender != null) {
                    ds_sender.cancel();
                }
            } else {
                c_debug
                        .m_writetolog(900,
                                "Restarting device that is already started (unmute)");
                return false;
            }
            if (!is_open()) return false;
            if (!bo_started) return false;
            // A reader thread that is still running is kept rather than started twice.
            if (ds_thread.bo_running) {
                c_debug
                        .m_writetolog(900,
                                "(Not) Restarting already started thread!");
                return false;
            }
            if (ds_line != null) {

                ds_line.start();

                ds_thread = new c_thread();
                ds_thread.start();
            }
        } 
        return true;
    }
    
    
    
    protected void m_silence() {
        synchronized (ds_slock) {
            if (bo_silenced) {
                c_debug.m_writetolog(900, "Muting device that is already muted");
                return;
            }
            
            // The line and thread are stopped only when the device is connected and started, but
            // the device counts as muted in every case.
            if (ds_line != null && bo_started) {
                ds_line.stop();
                if (ds_thread != null) {
                    ds_thread.bo_running = false;
                    ds_thread.interrupt();
                }
                ds_levelmeter.reset();
                ds_line.flush();
                ds_sender = new Timer();
                // Starts after 20 ms and repeats every 20 ms at a fixed rate.
                ds_sender.scheduleAtFixedRate(new c_silence_sender(),20,20);
                bo_silenced = true;
            }
            bo_silenced = true;
        }
    }

    @Override
    protected synchronized void start(String strp_role) throws c_audioexception {
        // A muted device is unmuted first so the silence timer stops before normal capture
        // resumes.
        if (bo_silenced) {
            m_restart();
        }    
        super.start(strp_role);
    }

    @Override
    protected synchronized void stop(final String strp_role) {
        super.stop(strp_role);
        synchronized (ds_slock) {
            // Once the base stop leaves the device unstarted, the silence timer is cancelled so no
            // more packets reach the sink.
            if (!bo_started && ds_sender != null) {
                ds_sender.cancel();
            }
        }
    }

   
}
