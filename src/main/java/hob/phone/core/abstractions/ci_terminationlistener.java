package hob.phone.core.abstractions;

/**
 * To be implemented by any class that needs to be alerted when a call terminates.
 */
public interface ci_terminationlistener
{
    /**
     * Allows notification of the call being terminated.
     *
     * @param dsp_tt optionally carries a cause.
     */
    void terminate(Throwable dsp_tt);
}
