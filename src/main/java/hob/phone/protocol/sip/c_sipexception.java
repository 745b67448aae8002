/*
 * SIP error type that carries either a text message or a wrapped cause, passed up to
 * c_phoneexception.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_phoneexception;

public final class c_sipexception extends c_phoneexception
{
    public c_sipexception(
        final String strp_message)
    {
        super(strp_message);
    }
    public c_sipexception(
        final Throwable dsp_cause)
    {
        super(dsp_cause);
    }
}
