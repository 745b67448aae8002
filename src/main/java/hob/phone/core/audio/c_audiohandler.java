/*
 * Plays a sound file once, or records audio into a WAVE file, each on its own thread, while
 * letting only one player or recorder be active at a time across the process. The shared
 * boc_active flag is claimed inside each constructor, which only runs through m_getinstance while
 * dsl_lock is held. It is released by the stop method, by the player's STOP line event, or by the
 * early exits and end of run. Callers obtain an instance, start() it, and later stop it; a null
 * instance means another player or recorder is still active.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class c_audiohandler
{
    // only one player or recorder may be active at once
    private static boolean boc_active = false;
    /**
     * Serialises the check and claim of boc_active in both m_getinstance factories.
     */
    private static Object dsl_lock = new Object();



    /**
     * Thread that opens the file into a Clip and plays it once; run does the work, so the caller
     * must start() the instance after getting it.
     */
    public static class c_player extends Thread
    {
        private Clip dsc_clip;

        private Thread dsc_thread;

        private AudioFormat dsc_format;

        private File dsc_file;

        private boolean dsc_stopped = false;



        /**
         * Returns null while any player or recorder holds boc_active; otherwise the constructor
         * claims the flag before the lock is released.
         */
        public static c_player m_getinstance(AudioFormat dsp_format, File dsp_file)
        {
            synchronized(dsl_lock)
            {
                if (!boc_active)
                {
                    return new c_player(dsp_format, dsp_file);
                }
                return null;
            }
        }


        private c_player (AudioFormat dsp_format, File dsp_file)
        {
            // Claimed even if getClip fails below; run then sees a null clip and releases the
            // flag.
            boc_active = true;

            dsc_format = dsp_format;

            dsc_file = dsp_file;

            try
            {
                dsc_clip = AudioSystem.getClip();
            }

            catch (LineUnavailableException e)
            {
                e.printStackTrace();
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }



        public boolean m_stopplaying()
        {
            // Returns false while run has not begun, so a stop issued before start() leaves the
            // flag claimed and the clip untouched.
            if (dsc_thread == null) return false;

            if (null != dsc_clip)
            {
                dsc_clip.stop();
                dsc_clip.flush();
                dsc_clip.close();
            }
            boc_active = false;
            return true;
        }



        /**
         * Every exit path clears boc_active: the null checks, each caught failure, or the STOP
         * listener once playback ends or the clip is stopped.
         */
        public void run()
        {
            dsc_thread = Thread.currentThread();

            if (null == dsc_file || null == dsc_clip)
            {
                boc_active = false;

                return;
            }

            try
            {
                InputStream dsl_is = new FileInputStream( dsc_file );

                InputStream dsl_buffered = new BufferedInputStream( dsl_is );

                AudioInputStream dsl_ais = AudioSystem.getAudioInputStream( dsl_buffered );

                dsc_clip.open( dsl_ais );

                // STOP fires both when playback reaches the end and when m_stopplaying stops the
                // clip, so it marks the player finished and frees the slot in either case.
                LineListener dsl_listener = new LineListener()
                {
                    public void update(LineEvent event)
                    {
                        if (event.getType() == LineEvent.Type.STOP)
                        {
                            dsc_stopped = true;
                            boc_active = false;
                            dsc_clip.close();
                        }
                    }
                };
                dsc_clip.addLineListener(dsl_listener);

                // A loop count of 0 plays the clip once without repeating; the call returns at
                // once and playback continues on the line.
                dsc_clip.loop( 0 );
            }

            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                dsc_stopped = true;
                boc_active = false;
            }

            catch (UnsupportedAudioFileException e)
            {
                e.printStackTrace();
                dsc_stopped = true;
                boc_active = false;
            }

            catch (IOException e)
            {
                e.printStackTrace();
                dsc_stopped = true;
                boc_active = false;
            }

            catch (LineUnavailableException e)
            {
                e.printStackTrace();
                dsc_stopped = true;
                boc_active = false;
            }
        }



        /**
         * Becomes true only through the STOP listener or a failure in run; stays false until then.
         */
        public boolean m_isstopped()
        {
            return dsc_stopped;
        }
    }



    /**
     * Thread that captures from an input line and writes the stream to a WAVE file until
     * m_stoprecording is called.
     */
    public static class c_recorder extends Thread
    {
        private c_recordingdevice dsc_recorder;

        private AudioFormat dsc_format;

        private Thread dsc_thread;

        private TargetDataLine dsc_line;

        private File dsc_file;



        /**
         * Like the player factory, but a failing constructor is logged and also yields null.
         */
        public static c_recorder m_getinstance(AudioFormat dsp_format, File dsp_file)
        {
            synchronized(dsl_lock)
            {
                if (!boc_active)
                {
                    try
                    {
                        return new c_recorder(dsp_format, dsp_file);
                    } catch (c_phoneexception e)
                    {
                        c_debug.m_writetolog(900, "Could not start recorder" + e.getMessage());
                    }
                }
                return null;
            }
        }


        private c_recorder(AudioFormat dsp_format, File dsp_file) throws c_phoneexception
        {
            // Claimed before the device search, so a recorder that ends up with no line still
            // holds the slot until run finishes.
            boc_active = true;

            dsc_format = dsp_format;

            dsc_file = dsp_file;

            // Without the Java-based manager no line is chosen, and run then writes nothing but
            // still creates the file.
            if (c_manager.m_isjavamanager())
            {
                c_jmanager dsl_manager = (c_jmanager)c_manager.get_instance();
                List<ca_device<? extends DataLine>> dsl_devices = dsl_manager.get_devicelist();
                // Find the first connected source whose line can be opened
                for (ca_device dsl_device : dsl_devices)
                {
                    if (dsl_device.is_source())
                    {
                        dsc_recorder = (c_recordingdevice)dsl_device;
                        if (dsc_recorder.is_connected())
                        {
                            dsc_line = dsc_recorder.m_getline();
                            // An already open line is skipped here, but it stays in dsc_line and
                            // may be kept by the check after the loop.
                            if (!dsc_line.isOpen())
                            {
                                try
                                {
                                    dsc_line.open();
                                    return; // We have a line open!
                                }
                                catch (LineUnavailableException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no line was opened above; the last connected source's line
            // survives only if it is already open and idle.
            if (null != dsc_line && (!dsc_line.isOpen() || dsc_line.isRunning()))
            {
                dsc_line = null; // neither an unopened line nor one a call is capturing from
            }
        }



        public boolean m_stoprecording()
        {
            if (dsc_thread == null) return false;

            // Stopping the line below makes its reads come back empty, which ends the stream that
            // AudioSystem.write is consuming in run.
            dsc_thread.interrupt();

            if (null != dsc_line)
            {
                dsc_line.stop();
                dsc_line.flush();
                dsc_line.close();
            }

            boc_active = false;
            return true;
        }



        public void run()
        {
            dsc_thread = Thread.currentThread();

            // With no file the recorder gives up the slot at once and never touches the line.
            if (null == dsc_file)
            {
                boc_active = false;
                
                return;
            }
            FileOutputStream dsl_out;

            try
            {
                dsl_out = new FileOutputStream( dsc_file );
            }
            catch (FileNotFoundException e1)
            {
                c_debug.m_writetolog(900, "Error recording to file" + e1.getMessage());
                boc_active  = false;

                return;
            }


            DataLine.Info dsl_info = new DataLine.Info( TargetDataLine.class, dsc_format );

            try
            {
                // A null line means no usable input was found; the file stays empty and the flag
                // is released at the end.
                if (null != dsc_line)
                {
                    dsc_line.start();

                    // the sequence ends at the line's first empty read (stopped), which the WAVE writer needs to finish the header
                    AudioSystem.write(new AudioInputStream(new SequenceInputStream(new AudioInputStream(dsc_line), InputStream.nullInputStream()), dsc_line.getFormat(), AudioSystem.NOT_SPECIFIED),AudioFileFormat.Type.WAVE, dsc_file);
                }
            }

            catch (IOException e)
            {
                c_debug.m_writetolog(900, "Error in recorder");
                boc_active = false;
            }

            finally
            {
                // The stream is closed whether writing succeeded or failed.
                try
                {
                    dsl_out.flush();
                    dsl_out.close();
                }
                catch (IOException e)
                {
                    c_debug.m_writetolog(900, "Error closing recorded file" + e.getMessage());
                }
            }
            boc_active = false;
        }
    }

}
