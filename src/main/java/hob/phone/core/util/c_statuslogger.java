package hob.phone.core.util;

/**
 * Static status logging class to allow centralized and flexible status logging.
 * The implementation could be changed with set_status_logger, making it possible
 * to pass status logging to listeners in terms of a logging framework, etc., without
 * necessity to pass references to controller classes etc.
 */
public final class c_statuslogger
{
    /**
     * Status logger interface defines the basic methods of the status logger
     * to be instantiated and reffed by clients
     */
    public interface ci_statuslogger
    {
        /**
         * Show status logger, with title string and status text given.
         *
         * @param strp_title Status logging title
         * @param strp_text Status logging text
         */
        void show_status(String strp_title, String strp_text);

        /**
         * Set status text to be shown.
         *
         * @param strp_text Status logging text
         */
        void set_status(String strp_text);

        /**
         * Hide status logger.
         */
        void hide_status();
    }


    /**
     * Null until first use, or after set_status_logger(null); get_instance then installs the
     * console default.
     */
    private static ci_statuslogger ds_instance;

    /**
     * Default status logger, logging to console.
     */
    private static class c_default_statuslogger implements ci_statuslogger
    {
        /**
         * Null until show_status is called, so an earlier set_status prints "null: text".
         */
        private String str_title;

        @Override
        public void show_status(String strp_title, String strp_text)
        {
            str_title = strp_title;
            set_status(strp_text);
        }

        @Override
        public void set_status(String strp_text)
        {
            System.out.println(String.format("%s: %s", str_title, strp_text));
        }

        /**
         * Console output cannot be hidden, so nothing happens.
         */
        @Override
        public void hide_status()
        {
        }
    }

    /**
     * Gets singleton of status logger instance.
     *
     * @return Status logger instance, or if not existant the default logger
     */
    private static ci_statuslogger get_instance()
    {
        // The lazy default means callers never have to install a logger before logging.
        if (ds_instance == null)
        {
            ds_instance = new c_default_statuslogger();
        }
        return ds_instance;
    }

    public static void hide_status()
    {
        get_instance().hide_status();
    }

    public static void set_status(String strp_text)
    {
        get_instance().set_status(strp_text);
    }

    public static void set_status_logger(ci_statuslogger dsp_instance)
    {
        // The outgoing logger is hidden before replacement so it leaves nothing shown; passing
        // null falls back to a new console logger on next use.
        if (ds_instance != null)
        {
            ds_instance.hide_status();
        }
        ds_instance = dsp_instance;
    }

    public static void show_status(String strp_title, String strp_text)
    {
        get_instance().show_status(strp_title, strp_text);
    }
}
