package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.core.audio.pcmprocessors.c_meanfinder;
import hob.phone.core.audio.pcmprocessors.c_volumecontroller;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for recorder and player devices. Starters and openers are kept as role sets, so several
 * users can share one device.
 */
public abstract class ca_gendevice {

    /**
     * Calls process() cyclically while the device is running
     */
    final class c_thread extends Thread {

        /**
         * Other threads clear this to end the loop after the current process() call.
         */
        boolean bo_running = true;

        /**
         * Each thread gets one reset, and a thread created by the reset gets its own.
         */
        private int im_attemptreset = 1;

        c_thread() {
            super(ca_gendevice.this.toString());
        }

        @Override
        public void run() {

            int iml_retcode;
            while (bo_running) {
                iml_retcode = process();
                if (iml_retcode < 0) {
                    // on error, try one reset before giving up
                    if (iml_retcode < 0 && im_attemptreset > 0) {
                        m_reset();
                        im_attemptreset--;
                    } else {
                        bo_running = false;
                    }
                }
            }
        }
    }

    /**
     * Logs the destruction of this device
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        c_debug.m_writetolog(1000, "device is being destroyed!");
    }

    /**
     * The name of this device to identify
     */
    protected final String str_name;

    /**
     * If this device is a source or not
     */
    protected final boolean bo_source;

    /**
     * list of id's of classes that started this item
     */
    protected final Set<String> ds_startlist;

    /**
     * list of id's of classes trying to open this item
     */
    protected final Set<String> ds_openlist;
    
    protected final c_volumecontroller ds_attentuator;

    protected ci_pcmprocessor ds_converter;

    protected final c_meanfinder ds_mean;
    
    protected float fl_factor;
    
    protected ci_levelmeter ds_levelmeter;


    protected c_thread ds_thread;

    boolean bo_started;

    boolean bo_open = false;

    /**
     * constructor
     * 
     * @param strp_name
     *            The name to associate to this device.
     * @param bop_source
     *            True if this device is a source (like a recorder), false if it
     *            is a target (like a player)
     */
    protected ca_gendevice(final String strp_name, final boolean bop_source) {
        str_name = strp_name;
        bo_source = bop_source;
        ds_attentuator = new c_volumecontroller();
        ds_mean = new c_meanfinder();
        // A role added twice counts once, so one stop or close for it is enough.
        ds_startlist = new HashSet<String>(5, 0.8f);
        ds_openlist = new HashSet<String>(5, 0.8f);
        // Default factor; ca_device overrides it with 1.0.
        fl_factor = 2.0f;
        ds_levelmeter = new ci_levelmeterprovider.c_defaultlevelmeter();
        c_debug.m_writetolog(800, "Created device " + strp_name + "source: " +bop_source );  
    }

    /**
     * main method for recorders and players, this method is cyclically called
     * between start() and stop()
     * 
     * @return a negative value if a problem occurred; the thread then tries
     *         one reset before it terminates
     */
    protected abstract int process();

    protected abstract void close(String strp_role);

    /**
     * Connects this line, if necessary, to its audiodevice and sets it up to be
     * opened
     * 
     * @return true if the device was connected successfully
     */
    public abstract boolean connect() throws c_audioexception;

    /**
     * 
     * @return true if this is a source
     */
    public final boolean is_source() {
        return bo_source;
    }

    /**
     * @return true if the thread is running, false if it isn't
     */
    protected final boolean is_started() {
        return bo_started;
    }

    /**
     * 
     * @return the name that describes this device
     */
    public final String get_name() {
        return str_name;
    }

    /**
     * Opens this device and prepares it for use
     * 
     */
    protected abstract void open(String strp_role) throws c_audioexception;

    /**
     * Starts this device for use (and eventually opens it)
     * 
     * @exception c_audioexception
     *                if the device could not start
     */
    protected abstract void start(String strp_role) throws c_audioexception;
    
    /**
     * Stops the thread
     */
    protected abstract void stop(String strp_role);

    /**
     * sets the device to be closed and to be reopened as soon as possible
     */
    protected abstract void m_reset();

    /**
     * Clears the inputbuffer
     */
    protected abstract void flush();
    
    /**
     * 
     * @return the level meter of this device
     */
    protected ci_levelmeter get_levelmeter() {
        return ds_levelmeter;
    }
    
    

}
