/*
 * Adds a second, generically typed value to an id-tagged packet; the constructor passes data,
 * length, source port and type id on to c_idpacket and keeps the extra value for get_ex.
 */
package hob.phone.core.packet;

public class c_idexpacket <t_extype> extends c_idpacket
{
    private final t_extype ds_extype;


    public c_idexpacket( byte[] byrp_data, int imp_packetlenght, int input_packetsourceport, byte inputchotypeid, t_extype dsp_ds_extype)
    {
        super( byrp_data, imp_packetlenght, input_packetsourceport, inputchotypeid );
        ds_extype=dsp_ds_extype;
    }


    public t_extype get_ex ()
    {
        return ds_extype;
    }

}
