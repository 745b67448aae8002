/*
 * Holds packet bytes for ci_packet, either as a fresh copy of part of a caller's buffer or as the
 * caller's own array. The three-argument constructor copies imp_packetlenght bytes, using its
 * third argument as the start offset into the buffer. get_length reports the held array's length,
 * so after a copy it equals the copied length.
 */
package hob.phone.core.packet;

import hob.phone.common.packet.ci_packet;

public class c_simplepacket implements ci_packet
{
    protected byte[] byr_data;


	public c_simplepacket( byte[] byrp_data, int imp_packetlenght, int input_packetsourceport)
    {

        m_initcopy( byrp_data, imp_packetlenght, input_packetsourceport );
    }


    /**
     * With bop_dontcopy true, the caller's array is kept as is, so later writes to it show through
     * get_data; otherwise the whole array is copied from offset 0.
     */
    public c_simplepacket( byte[] byrp_data, boolean bop_dontcopy)
    {
        if (bop_dontcopy)
        {byr_data=byrp_data;
        }
        else //copy
        {m_initcopy( byrp_data, byrp_data.length, 0 );}
    }
    

    private void m_initcopy( byte[] byrp_data, int imp_length, int imp_offset)
    {
        if (imp_length<0)
        {throw new IllegalArgumentException( "Negative length" );}
        // Example: a 10-byte buffer with length 4 and offset 8 fails here, since 12 > 10; a
        // negative offset is caught only after this test.
        if (imp_length+imp_offset>byrp_data.length)
        {throw new IllegalArgumentException( "Offset out of range" );}

        if (imp_offset<0)
        {throw new IllegalArgumentException( "Negative offset" );}

        byr_data=new byte[imp_length];
        System.arraycopy( byrp_data, imp_offset, byr_data, 0, imp_length );
    }


    @Override
    public byte[] get_data ()
    {
        return byr_data;
    }


    @Override
    public int get_length ()
    {
        return byr_data.length;
    }

}
