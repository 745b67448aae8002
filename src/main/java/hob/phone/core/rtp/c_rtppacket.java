/*
 * Builds outgoing RTP packets and parses received ones, keeping the whole packet in the inherited
 * byr_data array. The array holds a 12-byte fixed header, then 4 bytes per CSRC, an optional
 * extension block, the payload and optional padding whose count sits in the last byte. Offsets are
 * recomputed from header bits on each call, so getters and setters work directly on the array.
 * im_payload_length must stay in step with byr_data: set_payload and the parsing constructor set
 * it, and set_padding and get_payload rely on it.
 */
package hob.phone.core.rtp;

import hob.phone.common.c_resourcemanager;
import hob.phone.core.packet.c_simplepacket;
import hob.phone.core.rtp.exception.c_rtpexception;

public class c_rtppacket extends c_simplepacket
{
	/**
	 * The payload length. This is the size of the data in the payload.
	 */
	private int im_payload_length = 0;

	/**
	 * Construct a packet.
	 * @param byr_payload Data.
	 */
	public c_rtppacket( byte[] byr_payload )
		{
		// set_payload replaces the array allocated here with one sized to header plus payload and
		// clears the padding bit, so a 160-byte payload gives a 172-byte packet.
		this( byr_payload.length, true );
		set_payload( byr_payload );
		}

	/**
	 * Parses imp_length bytes from imp_offset of a received buffer into a private copy and throws
	 * c_rtpexception for any layout whose header, extension or padding does not fit.
	 */
	public c_rtppacket( byte[] byrp_data, int imp_length, int imp_offset ) throws c_rtpexception
		{
		super( byrp_data, imp_length, imp_offset );

		if( byrp_data.length < ( imp_offset + 12 ) )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_rtp_header" ) );
			}

		if( imp_length > ( byrp_data.length - imp_offset ) )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_length", imp_length ) );
			}

		if( imp_length < 12 )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_rtp_header" ) );
			}

		byr_data = new byte[ imp_length ];
		System.arraycopy( byrp_data, imp_offset, byr_data, 0, imp_length );

		// The CSRC list must fit, and when the extension bit is set its 4-byte header must fit as
		// well, before get_extension_length reads the word count there.
		if( get_extension_offset() > imp_length
				|| ( has_extension() && ( get_extension_offset() + 4 ) > imp_length ) )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_rtp_header" ) );
			}

		int im_header_length = get_payload_offset();
		if( im_header_length > imp_length )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_rtp_header" ) );
			}

		// Example: 2 CSRCs put the extension at 20, and a word count of 3 makes it 16 bytes, so
		// the payload starts at 36; a 200-byte packet with 4 padding bytes then holds 160 payload
		// bytes.
		im_payload_length = ( imp_length - im_header_length - get_padding_length() );

		if( im_payload_length < 0 )
			{
			throw new c_rtpexception( c_resourcemanager.get( "hob.phone.core.resource.base", "invalid_rtp_header" ) );
			}
	}

	/**
	 * Construct a packet.
	 * @param imp_payload_length The payload length.
	 * @param bop_copy Passed on to the base packet.
	 */
	c_rtppacket( int imp_payload_length, boolean bop_copy )
		{
		// Field initializers have run by now, so set_padding sees a payload length of 0 and marks
		// all bytes after the 12-byte header as padding; a later set_payload undoes this.
		super( new byte[ imp_payload_length + 12 ], bop_copy );
		set_padding();
		set_version();

		}

	public byte[] get_bytes()
		{
		return byr_data;
		}

	/**
	 * Returns the CRSC count.
	 * A CSRC is a contributing source ID. Up to 15 contributing source IDs
	 * may be used, if multiple data streams were multiplexed.
	 * A 16th 'contributing source' could means that there are really more
	 * than 15 data streams multiplexed, or it is an invalid packet.
	 * @return The number of contributing source IDs in this RTP packet.
	 */
	int get_csrc_count()
		{
		return( byr_data[ 0 ] & 0x0f );
		}

	private int get_extension_length()
		{
		if( !has_extension() )
			return 0;

		// The extension is its 4-byte header plus 4 bytes per unit of the big-endian 16-bit count
		// at offsets 2 and 3, so a count of 3 gives 16.
		return( 4 + 4 * ( ( ( byr_data[ get_extension_offset() + 2 ] & 0xff ) << 8 ) +
				( ( byr_data[ get_extension_offset() + 3 ] & 0xff ) ) ) );
		}

	private int get_extension_offset()
		{
		return( 12 + ( 4 * get_csrc_count() ) );
		}

	@Override
	public int get_length()
		{
		return byr_data.length;
		}

	private int get_padding_length()
		{
		if( !has_padding() )
			return 0;

		// The last byte gives the padding size, counting itself, read unsigned as 0 to 255.
		return( byr_data[ byr_data.length - 1 ] & 0xff );
		}

	public byte[] get_payload() throws c_rtpexception
		{
		int im_payload_offset = get_payload_offset();

		// Only the presence of bytes after the header is checked; the copy takes im_payload_length
		// bytes, which leaves trailing padding out.
		if( byr_data.length <= im_payload_offset )
			{
			throw new c_rtpexception( "No Payload available." );
			}

		byte[] byr_payload = new byte[ im_payload_length ];

		System.arraycopy( byr_data, im_payload_offset, byr_payload, 0, im_payload_length );

		return byr_payload;
	}

	public int get_payload_offset()
		{
		return (get_extension_offset() + get_extension_length());
		}

	int get_payload_type()
		{
		return( byr_data[ 1 ] & 0x7f );
		}
	
	public int get_sequence_number()
		{
		return( ( ( byr_data[ 2 ] & 0xff ) << 8 ) +
				( ( byr_data[ 3 ] & 0xff ) ) );
		}

	public long get_ssrc()
		{
		return( read_word( 8 ) );
		}

	public long get_timestamp()
		{
		return( read_word( 4 ) );
		}

	private int get_version()
		{
		return( ( byr_data[ 0 ] & 0xc0 ) >>> 6 );
		}

	boolean has_extension()
		{
		return( ( byr_data[ 0 ] & 0x10 ) == 16 );
		}

	public boolean has_marker()
		{
		return( ( byr_data[ 1 ] & 0x80 ) != 0 );
		}

	boolean has_padding()
		{
		if( ( byr_data[ 0 ] & 0x20 ) != 0 )
			{
			return true;
			}
		return false;
		}

	// Beware of unsigned conversion.
	private long read_word( int im_offset )
		{
		if( ( im_offset + 4 ) > get_payload_offset() )
			return -1;
		// The shift by 24 happens in int, so a top byte of 0x80 or more gives a negative value;
		// adding 2^32 restores the unsigned figure, e.g. bytes FF 00 00 01 give 4278190081.
		long result = 	( ( byr_data[ im_offset ] & 0xff ) << 24 ) +
				( ( byr_data[ im_offset + 1 ] & 0xff ) << 16 ) +
				( ( byr_data[ im_offset + 2 ] & 0xff ) << 8 ) +
				( ( byr_data[ im_offset + 3 ] & 0xff ) );
		if( result < 0 )
			{
			result += ( 0xffffffffL + 1 );
			}
		return result;
		}

	public void set_marker( boolean bo_marker )
		{
		byr_data[ 1 ] &= 0x7f;
		if( bo_marker )byr_data[ 1 ] |= 0x80;
		}

	private void set_padding()
		{
		// Bytes beyond header and payload count as padding: if there are any, the P bit is set and
		// their number is written into the last byte, otherwise the bit is cleared.
		int im_padding = ( byr_data.length - get_payload_offset() - im_payload_length );
		if( im_padding > 0 )
			{
			byr_data[ 0 ] |= 0x20;
			byr_data[ byr_data.length - 1 ] = (byte) im_padding;
			}
		else
			{
			byr_data[ 0 ] &= 0xdf;
			}
		}

	public void set_payload( byte[] byr_payload )
		{
		set_payload( byr_payload, 0, byr_payload.length );
		}

	private void set_payload( byte[] byr_payload, int im_pl_offset, int im_pl_length )
		{

		// The header size comes from the current array, so any CSRC list and extension carry over
		// while the old payload and padding are dropped.
		byte[] byr_new_data = new byte[ get_payload_offset() + im_pl_length ];
		System.arraycopy( byr_data, 0, byr_new_data, 0, get_payload_offset() );
		byr_data = byr_new_data;

		System.arraycopy( byr_payload, im_pl_offset, byr_data, get_payload_offset(), im_pl_length );

		im_payload_length = im_pl_length;

		set_padding();
		}

	public void set_payload_type( int ds_payload_type )
		{
		byr_data[ 1 ] = (byte) ( (ds_payload_type & 0x7f ) | ( byr_data[ 1 ] &0x80 ) );
		}

	public void set_sequence_number( int im_sn )
		{
		// Only the low 16 bits are kept, so 65537 is stored as 1.
		byr_data[ 2 ] = (byte) (im_sn >>> 8);
		byr_data[ 3 ] = (byte) im_sn;
		}
	
	public void set_ssrc( long il_ssrc )
	{
		write_word( il_ssrc, 8 );
	}

	public void set_timestamp( long il_timestamp )
		{
		write_word( il_timestamp, 4 );
		}

	private void set_version()
		{
		byr_data[ 0 ] |= 0x80;
		byr_data[ 0 ] &= 0xbf;
		}

	void validate() throws c_rtpexception
		{
		if( get_version() != 2 )
			{
			throw new c_rtpexception( "RTP packet invalid: invalid version: " + get_version() + " (2 expected)." );
			}

		if( im_payload_length <= 0 )
			{
			throw new c_rtpexception( "RTP packet invalid: no payload" );
			}

		}

	// Beware of unsigned conversion.
	private boolean write_word( long il_word, int im_offset )
		{
		// Returns false without writing if the word would overlap the payload; otherwise stores
		// the low 32 bits big-endian and drops any higher ones.
		if( ( im_offset + 4 ) > get_payload_offset() )
			return false;
		byr_data[ im_offset ] = (byte) (il_word >>> 24);
		byr_data[ im_offset + 1 ] = (byte) (il_word >>> 16);
		byr_data[ im_offset + 2 ] = (byte) (il_word >>> 8);
		byr_data[ im_offset + 3 ] = (byte) il_word;
		return true;
		}

	@Override
	public byte[] get_data()
		{
		return get_bytes();
		}

	}
