package hob.phone.core.abstractions;

import hob.phone.common.c_phoneexception;

import java.net.InetAddress;

/**
 * Receives an InetAddress; an implementation rejects one it cannot take by throwing
 * c_phoneexception.
 */
public interface ci_inetareceiver
{
    /**
     * Method to set the InetAddress value of any object implementing this class
     * @param dsp_inetaddress
     * @throws hob.phone.common.c_phoneexception if the InetAddress cannot be set.
     */
    public void set_ineta(InetAddress dsp_inetaddress) throws c_phoneexception;
}
