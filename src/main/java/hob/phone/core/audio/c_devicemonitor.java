/*
 * Watches for audio device changes through native Windows functions and refreshes the audio
 * manager when one is reported. A single static monitor is created on start; its constructor loads
 * the native library once, and start launches a thread that repeatedly calls n_listen and, on each
 * true result, asks c_manager to find port mixers again and reset all devices. Stopping interrupts
 * the thread and calls the native stop. On systems other than Windows, or when the library cannot
 * be loaded, no native calls are made and the thread's loop ends at once.
 */
package hob.phone.core.audio;

import hob.phone.common.c_debug;

/**
 * Device monitor, launch in a separate thread. Listens for changes in the enabled devices and
 * refreshes the audio manager's devices.
 * Not yet working on linux
 */


public class c_devicemonitor
{
    private static c_internalmonitor dsc_monitor = null;

    public static boolean m_startmonitor()
    {
        if (null == dsc_monitor)
        {
            // Must be assigned before starting, because the inner start method passes this field
            // to the new Thread as its Runnable.
            dsc_monitor = new c_internalmonitor();

            dsc_monitor.m_startmonitor();
        }
        return true;
    }

    public static void m_stopmonitor()
    {
        if (null != dsc_monitor)
        {
            dsc_monitor.m_stopmonitor();

            dsc_monitor = null;
        }
    }

    private static class c_internalmonitor implements Runnable
    {
        /**
         * Shared by all instances, so the library load is attempted only until it first succeeds.
         */
        static boolean bo_native = false;
        static boolean bo_started = false;

        private static Thread dsc_monitorthread;

        public c_internalmonitor()
        {
            if (!bo_native)
            {
                bo_native = m_loadlib();
            }
        }

        @Override
        public void run()
        {
            // Thread.interrupted clears the flag it reads, so the loop ends on the first check
            // after m_stopmonitor interrupts the thread.
            while (!Thread.interrupted() && bo_native)
            {
                if (n_listen())
                {
                    try
                    {
                        c_manager dsl_manager = c_manager.get_instance();

                        dsl_manager.m_findportmixers();

                        dsl_manager.m_resetall();
                    }
                    catch (c_audioexception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Tries an absolute path under the working directory first, then the name on
         * java.library.path; returns whether either load worked.
         */
        private static boolean m_loadlib()
        {
            boolean bol_ret = false;

            String str_os = System.getProperty("os.name").toLowerCase();
            String str_arch = System.getProperty("os.arch");

            c_debug.m_writetolog(800, "loading dll for OS: " + str_os + " " + str_arch);

            if (!str_os.contains("win"))
                return bol_ret;

            String str_libpath = System.getProperty("user.dir");

            String str_system = "\\native\\win32\\";
            String str_dllname = "devicemonitor32";
            // Any arch other than exactly "x86" selects the 64-bit files, e.g. "amd64" gives
            // user.dir + "\native\x64\devicemonitor64.dll".
            if (!"x86".equals(str_arch))
            {
                str_system = "\\native\\x64\\";
                str_dllname = "devicemonitor64";
            }

            try
            {
                c_debug.m_writetolog(800, "Loading Native functions from " + str_libpath + str_system);

                System.load(str_libpath + str_system + str_dllname + ".dll");

                bol_ret = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                c_debug.m_writetolog(800, "Native functions not available");
            }
            //  If we haven't managed to load the lib from this source, then attempt from java.library.path
            if (!bol_ret)
            {
                try
                {
                    System.loadLibrary(str_dllname);

                    bol_ret = true;

                    c_debug.m_writetolog(800, "Loaded Native library" + str_dllname);
                }
                catch (UnsatisfiedLinkError e)
                {
                    c_debug.m_writetolog(800, "Native functions not available");
                }
            }
            // Windows only!
            return bol_ret;

        }

        public static void m_stopmonitor()
        {
            if (null != dsc_monitorthread)
            {
                dsc_monitorthread.interrupt();
            }

            if (bo_native)
                n_stopmonitor();

            bo_started = false;
        }

        /**
         * Does nothing if already started; bo_started is cleared only by m_stopmonitor.
         */
        public static void m_startmonitor()
        {
            if(!bo_started)
            {
                if (bo_native)
                    n_startmonitor();

                bo_started = true;

                dsc_monitorthread = new Thread(dsc_monitor, "hob_monitorthread");

                dsc_monitorthread.start();
            }
        }

        native static boolean n_startmonitor();
        native static boolean n_listen();
        native static boolean n_stopmonitor();
    }
}
