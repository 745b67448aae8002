/*
 * Holds a port and an address for an endpoint; the address may be a resolved InetAddress or an
 * unresolved string. The two address setters fill different fields, and neither clears the other.
 */
package hob.phone.core.transport;

import hob.phone.common.transport.ci_locator;

import java.net.InetAddress;

public class c_networklocator implements ci_locator
{

    private int im_port;

    private InetAddress ds_address;

    /**
     * Unresolved address.
     */
    private String strc_address;

    /**
     * @return the port
     */
    public int get_port()
    {
        return im_port;
    }

    /**
     * @return the address
     */
    public InetAddress get_address()
    {
        return ds_address;
    }

    public void set_port( int imp_port )
    {
        im_port = imp_port;
    }

    public void set_address( InetAddress dsp_address )
    {
        ds_address = dsp_address;
    }

    /**
     * @param strp_address
     *            unresolved address
     */
    public void set_address( String strp_address )
    {
        strc_address = strp_address;
    }

    @Override
    public String get_primary()
    {
        // A resolved address wins and is reported as numeric text; the string is used only when
        // none is set. A port that was never set reports as 0.
        if ( ds_address != null )
            return ds_address.getHostAddress();
        return strc_address;
    }

    /**
     * @return the port as a string
     */
    @Override
    public String get_secondary()
    {
        return String.valueOf( im_port );
    }

}
