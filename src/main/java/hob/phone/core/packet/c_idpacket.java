/*
 * Adds a one-byte type id to a c_simplepacket; the id is fixed at construction and read back
 * through get_id.
 */
package hob.phone.core.packet;

public class c_idpacket extends c_simplepacket
{
    private final byte byc_type_id;
    

	public c_idpacket( byte[] byrp_data, int imp_packetlenght, int input_packetsourceport, byte inputchotypeid)
    {
        super( byrp_data, imp_packetlenght, input_packetsourceport );
        byc_type_id=inputchotypeid;
    }
    

    public final byte get_id ()
    {
        return byc_type_id;
    }
}
