/*
 * Signals a SIP message whose Call-ID matches no known dialog; it carries only a message.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_phoneexception;

public class c_unknowncallidexception
    extends c_phoneexception
{
    public c_unknowncallidexception(
        final String strp_message)
    {
        super(strp_message);
    }
}
