package hob.phone.core.audio;

import hob.phone.common.c_phoneexception;

/**
 * Audio related exceptions.
 */
public final class c_audioexception extends c_phoneexception
{
    /**
     * Constructs an exception with the specified String.
     *
     * @param  strp_message local variable containing a detailed description of the problem.
     */
    protected c_audioexception(String strp_message)
    {
        // The constructors are protected and the class is final, so only classes in this audio
        // package can create this exception.
        super(strp_message);
    }



    /**
     * Constructs an exception on top of the specified exception
     *
     * @param  dsp_throwable
     */
    protected c_audioexception(Throwable dsp_throwable)
    {
        super(dsp_throwable);
    }
}
