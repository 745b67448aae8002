package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.audio.pcmprocessors.c_converter;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

/**
 * Base class for recorders and players, that are devices with datalines.
 */
public abstract class ca_device<T extends DataLine> extends ca_gendevice {

    protected final Mixer.Info ds_mixerinfo;

    /**
     * The audioline that this object is connected to
     */
    protected T ds_line;
    
    /**
     * This is handed to the attenuator when the line opens. It stays null unless m_setportmixer is
     * called.
     */
    private Mixer.Info dsc_portmixer;

    /**
     * constructor
     * 
     * @param dsp_mixerinfo
     *            The mixerinfo that will be used for this device
     * @param strp_name
     *            the name that is associated with this device
     * @param bop_source
     *            if this is a player or a recorder
     */
    protected ca_device(final Mixer.Info dsp_mixerinfo, final String strp_name,
            final boolean bop_source) {
        super(strp_name, bop_source);
        ds_mixerinfo = dsp_mixerinfo;
        // The line format equals the internal format until find_line replaces this.
        fl_factor = 1.0f;

    }

    /**
     * Stops first. A null role drops every opener. The line is closed only when no role still
     * holds it open.
     */
    @Override
    protected final void close(final String strp_role) {
        if (bo_started)
            stop(strp_role);
        if (null == strp_role) {
            ds_openlist.clear();
        } else {
            ds_openlist.remove(strp_role);
        }
        if (!ds_openlist.isEmpty()) {
            // We can't stop this
            return;
        }
        if (ds_line != null) {
            m_closeline();
        }
    }

    /**
     * Like close, but it only flushes the line and leaves it open.
     */
    protected final void disable(final String strp_role) {
        if (bo_started)
            stop(strp_role);
        
        ds_openlist.remove(strp_role);
        if (!ds_openlist.isEmpty()) {
            // We can't destroy this
            return;
        }
        if (ds_line != null) {
            this.flush();
        }

    }

    /**
     * tries to find a matching line by launching new audiocodecs to convert the
     * audio
     * 
     * @param dsp_mixer
     *            the mixer to use
     * @param dsp_lineclass
     *            the class of the requested dataline
     * @param dsrp_infos
     *            an array of info objects describing the lines this mixer
     *            supports
     * @return true if the device was connected successfully
     */
    protected final boolean find_line(final Mixer dsp_mixer,
            final Class<? extends DataLine> dsp_lineclass,
            final Line.Info[] dsrp_infos) {

        final List<AudioFormat> ds_list = new ArrayList<AudioFormat>();

        // Translate lineinfo objects into AudioFormat object and fill a list
        for (final Line.Info dsl_info : dsrp_infos) {
            // Exact class comparison, so line classes that are subclasses don't match.
            if (dsl_info.getLineClass() == dsp_lineclass) {
                final AudioFormat[] dsr_formats = ((DataLine.Info) dsl_info)
                        .getFormats();
                for (final AudioFormat ds_format : dsr_formats) {
                    ds_list.add(ds_format);
                }
            }
        }

        // find a match
        final c_formatmatcher ds_matcher = new c_formatmatcher(c_manager
                .m_internalaudioformat(), ds_list);
        
        final List<AudioFormat> ds_matches = ds_matcher.get_list();

        final AudioFormat ds_internal = c_manager.m_internalaudioformat();

        
        // Formats are tried in matcher order, and the first line the mixer hands out wins.
        for (final AudioFormat ds_format : ds_matches) {
            
            try {

                final Line.Info ds_lineinfo = new DataLine.Info(
                        dsp_lineclass, ds_format);
                ds_line = (T) dsp_mixer.getLine(ds_lineinfo);
                ds_converter = new c_converter(ds_internal, ds_format);
                // Example: a line with 4-byte frames at 44100 Hz and an internal format with
                // 2-byte frames at 8000 Hz gives 176400 / 16000 = 11.025.
                fl_factor =  ((ds_format.getFrameSize()*ds_format.getFrameRate()) 
                     /(ds_internal.getFrameSize()*ds_internal.getFrameRate()));
                return true;
            } catch (final LineUnavailableException e) {
                // no problem
            }

            
        }
        return false;

    }

    /**
     * The caller doesn't wait for the flush to finish.
     */
    @Override
    protected final void flush() {
        // flush items in a new thread to allow low latency in the main thread
        final Thread ds_flusher = new Thread() {

            @Override
            public void run() {
                if (ds_line != null)
                    ds_line.flush();

            }

        };
        ds_flusher.start();
    }

    /**
     * Closes any open or broken line
     */
    protected final synchronized void m_closeline() {
        // The line is always stopped and flushed, but it is closed only while bo_open is set.
        if (ds_line != null) {
           ds_line.stop();
           ds_line.flush();

           if (bo_open) {
               ds_line.close();
               bo_open = false;
               ds_attentuator.m_lineclosed();
           }
                c_debug.m_writetolog(500, "Closed Audio line " + ds_line
                    + ds_mixerinfo.getName());
        }
    }

    /**
     * 
     * @return true if the device is connected
     */
    protected final boolean is_connected() {
        return (ds_line != null);
    }

    /**
     * 
     * @return true if the line is connected and open
     */
    protected final boolean is_open() {
        return ds_line != null && ds_line.isOpen();
    }

    /**
     * Connects lazily. The role is recorded before real_open, so a failed open relies on
     * close(strp_role) to remove it again.
     */
    @Override
    protected final void open(final String strp_role) throws c_audioexception {
        if (ds_line == null) {
            final boolean br_success = connect();
            if (!br_success) {
                throw new c_audioexception(
                        "Unable to connect line " + this + ds_line);
            }
        }
        ds_openlist.add(strp_role);
        if (is_open())
            return;

        if (ds_line != null) {
            try {
                if (real_open()) {
                    bo_open = true;
                    ds_attentuator.m_lineopened(dsc_portmixer);
                } else {
                    // This removes the role just added. connect() returns at once while ds_line is
                    // still set.
                    close(strp_role);
                    connect();
                }
            } catch (final LineUnavailableException e) {
                throw new c_audioexception(e);
            }
        }
    }

    /**
     * 
     * @return true if opened OK, false if not
     */
    boolean real_open() throws LineUnavailableException {
        c_debug.m_writetolog(500, "Opening line " + ds_line
                + ds_mixerinfo.getName() + " " + this + ds_line);
        ds_line.open();
        return true;

    }

    /**
     * Sets the volume for this line
     * 
     * @param imp_volume
     *            the volume to set
     */
    protected final void set_volume(final int imp_volume) {
        ds_attentuator.set_volume(imp_volume);
    }

    @Override
    protected synchronized void start(final String strp_role) throws c_audioexception {
        if (!is_open()) {
            open(strp_role);
        }
        // if this device is pending an open request, start will not succeed.
        if (!is_open()) {
            return;
        }
        ds_startlist.add(strp_role);

        if (bo_started)
            return;
        bo_started = true;

        if (ds_line != null) {
            ds_line.start();
            ds_thread = new c_thread();
            ds_thread.start();
        }
    }

    @Override
    protected synchronized void stop(final String strp_role) {

        if (!bo_started)
            return;
        if (null == strp_role) {
            ds_startlist.clear();
        } else {
            ds_startlist.remove(strp_role);
        }
        if (!ds_startlist.isEmpty()) {
            // at least one other consumer wants this line to stay open
            ds_levelmeter.reset();
            return;
        }
        bo_started = false;

        // stop in a new thread to allow low latency in the main thread
        final Thread ds_stopper = new Thread() {

            @Override
            public void run() {
                synchronized (ca_device.this) {
                    // bo_started is checked again under the device lock, so a start() that runs
                    // before this thread leaves the line open.
                    if (ds_line != null && !bo_started) {
                        ds_line.stop();
                        ds_line.flush();
                        c_debug.m_writetolog(500, "closing line " + ds_line
                                + ds_mixerinfo.getName());
                        ds_line.close();
                        ds_attentuator.m_lineclosed();
                    }
                }
            }
        };
        ds_stopper.start();
        
        if (ds_thread != null) {
            ds_thread.bo_running = false;
            ds_thread.interrupt();
        }
        ds_levelmeter.reset();
    }

    protected void set_levelmeter(final ci_levelmeter dsp_meter) {
        ds_levelmeter = dsp_meter;
    }
    
    @Override
    protected ci_levelmeter get_levelmeter() {
        return ds_levelmeter;
    }


    @Override
    protected final synchronized void m_reset() {
        // resetting will be done in a new thread
        if (ds_line != null) {
            final Thread ds_resetter = new Thread() {

                @Override
                public void run() {
                    if (bo_started) {
                        
                        ds_line.stop();
                        if (ds_thread != null) {
                            ds_thread.bo_running = false;
                            ds_thread.interrupt();
                        }
                        ds_levelmeter.reset();
                        ds_line.flush();
                        if (bo_open) {
                            c_debug.m_writetolog(500, "closing line for reset" + ds_line
                                    + ds_mixerinfo.getName());
                            ds_line.close();
                            ds_attentuator.m_lineclosed();
                            try {
                                if (real_open()) {
                                    ds_attentuator.m_lineopened(dsc_portmixer);
                                }
                            } catch (LineUnavailableException e) {
                                e.printStackTrace();
                            }
                        }
                        ds_line.start();
                        ds_thread = new c_thread();
                        ds_thread.start();
                    }
                }

            };
            ds_resetter.start();
        }
    }
    
    /**
     * 
     * @param dsp_mixer
     */
    public void m_setportmixer(final Mixer.Info dsp_mixer) {
        this.dsc_portmixer = dsp_mixer;
    }
    
    public T m_getline() {
        return ds_line;
    }

}
