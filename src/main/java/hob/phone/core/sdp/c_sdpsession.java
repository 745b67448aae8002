/*
 * Parses SDP session descriptions from a byte array into offset tables, adapts a received
 * description into the local answer, and serializes the tables back to text. m_parsesdp reads the
 * session lines in a fixed order into imrc_sdpoffsets. It hands each m= section to
 * m_get_sdp_media, which fills per-section HEADERLIST rows and the format and crypto maps keyed by
 * (media index << 16) | number. m_setsessioncontent calls invert and sorts formats into incoming
 * and outgoing lists. m_get_bytes writes everything out, reading positive offsets from the source
 * bytes and negated ones from dsc_extra; create_default_session builds an offer as text and parses
 * it back.
 */
package hob.phone.core.sdp;

import hob.phone.common.c_debug;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.utils.HEADERLIST;
import hob.phone.common.utils.c_request;
import hob.phone.common.utils.pu;
import hob.phone.core.c_indexedcryptosuite;
import hob.phone.core.c_mediamanager;
import hob.phone.core.crypto.c_cryptomanager;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.media.c_mediaexception;
import hob.phone.core.media.ca_payloadformat;
import hob.phone.core.media.formats.c_defaultpayloadformat;
import hob.phone.core.transport.c_networklocator;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one SDP description as offset tables into its source bytes plus side maps and lists; most
 * fields are package-visible and are filled by the static parsers of this class rather than
 * through setters.
 */
public class c_sdpsession
{
	/**
	 * 
	 * dsc_payload_format_map
	 * 		key:	0x(4 bytes)
	 * 		b00-15:	rtpmapindex
	 * 		b16-31:	mediaindex
	 * 		value:	ca_payloadformat
	 * 
	 * dsc_crypto_suites:
	 * 		key:	0x(4 bytes)
	 * 		b00-15:	cryptoindex
	 * 		b16-31:	mediaindex
	 */
	
	
    final static byte[]		STR_SDP_VER = new byte[] { 'v', '=', '0', 0 };
    /**
     * Line prefixes and tokens as zero-terminated byte arrays; each m_compare call passes an
     * explicit length that leaves the trailing 0 out, e.g. STR_SDP_ORIGIN with length 2 matches
     * just "o=".
     */
    final static byte[]		STR_SDP_ORIGIN = new byte[] { 'o', '=', 0 };
    final static byte[]		STR_SDP_NETTYPE = new byte[] { 'I', 'N', 0 };
    final static byte[]		STR_SDP_ADDRTYPE_IP4 = new byte[] { 'I', 'P', '4', 0 };
    final static byte[]		STR_SDP_ADDRTYPE_IP6 = new byte[] { 'I', 'P', '6', 0 };
    final static byte[]		STR_SDP_SESSION = new byte[] { 's', '=', 0 };
    final static byte[]		STR_SDP_INFO = new byte[] { 'i', '=', 0 };
    final static byte[]		STR_SDP_URI = new byte[] { 'u', '=', 0 };
    final static byte[]		STR_SDP_EMAIL = new byte[] { 'e', '=', 0 };
    final static byte[]		STR_SDP_PHONE = new byte[] { 'p', '=', 0 };
    final static byte[]		STR_SDP_CONNECTION = new byte[] { 'c', '=', 0 };
    final static byte[]		STR_SDP_BANDWIDTH = new byte[] { 'b', '=', 0 };
    final static byte[]		STR_SDP_TIME = new byte[] { 't', '=', 0 };
    final static byte[]		STR_SDP_REPEAT = new byte[] { 'r', '=', 0 };
    final static byte[]		STR_SDP_TIMEZONE = new byte[] { 'z', '=', 0 };
    final static byte[]		STR_SDP_KEY = new byte[] { 'k', '=', 0 };
    final static byte[]		STR_SDP_ATTRIBUTE = new byte[] { 'a', '=', 0 };
    final static byte[]		STR_SDP_MEDIA = new byte[] { 'm', '=', 0 };
	
    /**
     * Key methods that m_get_sdp_key accepts on a k= line; prompt is the only one allowed without
     * a following colon.
     */
    final static byte[]		STR_KEYTYPE_PROMPT = new byte[] { 'p', 'r', 'o', 'm', 'p', 't', 0 };
    final static byte[]		STR_KEYTYPE_CLEAR = new byte[] { 'c', 'l', 'e', 'a', 'r', 0 };
    final static byte[]		STR_KEYTYPE_BASE64 = new byte[] { 'b', 'a', 's', 'e', '6', '4', 0 };
    final static byte[]		STR_KEYTYPE_URI = new byte[] { 'u', 'r', 'i', 0 };

    final static byte[]		STR_SDP_DASH = new byte[] { '-', 0 };
    final static byte[]		STR_SDP_ATOOL = new byte[] { 't', 'o', 'o', 'l', ':', 0 };
    /**
     * Bandwidth types that m_get_sdp_bandwidth accepts before the colon of a b= value.
     */
    final static byte[]		STR_BWTYPE_AS = new byte[] { 'A', 'S', 0 };
    final static byte[]		STR_BWTYPE_CT = new byte[] { 'C', 'T', 0 };
    final static byte[]		STR_BWTYPE_TIAS = new byte[] { 'T', 'I', 'A', 'S', 0 };
    /**
     * Seven bytes before the terminating 0; m_get_sdp_media skips exactly these 7 when it hands
     * the key material of a crypto line to the suite.
     */
    final static byte[]		STR_CRYPTO_INLINE = new byte[] { 'i', 'n', 'l', 'i', 'n', 'e', ':', 0 };
    final static byte[]		STR_MEDIATYPE_AUDIO = new byte[] { 'a', 'u', 'd', 'i', 'o', 0 }; 
    final static byte[]		STR_MEDIATYPE_VIDEO = new byte[] { 'v', 'i', 'd', 'e', 'o', 0 }; 
    
    
    /**
     * Protocol tokens for the m= line of the default offer built by create_default_session.
     */
    final static byte[]		STR_MEDIAPROT_RTPAVP = new byte[] { 'R', 'T', 'P', '/', 'A', 'V', 'P', 0 }; 
    final static byte[]		STR_MEDIAPROT_RTPSAVP = new byte[] { 'R', 'T', 'P', '/', 'S', 'A', 'V', 'P', 0 };

    /**
     * Value-only attribute forms, appended after STR_SDP_ATTRIBUTE in create_default_session; the
     * STR_MEDIA_* forms below carry their own a= prefix and are used by m_get_bytes.
     */
    final static byte[]		STR_ATTRIBUTE_SENDONLY = new byte[] { 's', 'e', 'n', 'd', 'o', 'n', 'l', 'y', 0 };
    final static byte[]		STR_ATTRIBUTE_INACTIVE = new byte[] { 'i', 'n', 'a', 'c', 't', 'i', 'v', 'e', 0 };
    
    /**
     * m_get_bytes writes one of the four direction lines per media section, chosen by the
     * section's direction code in slot 49.
     */
    final static byte[]		STR_MEDIA_ACRYPTO = new byte[] { 'a', '=', 'c', 'r', 'y', 'p', 't', 'o', ':', 0 };
    final static byte[]		STR_MEDIA_ACRYPTO_INLINE = new byte[] { 'i', 'n', 'l', 'i', 'n', 'e', ':', 0 };
    final static byte[]		STR_MEDIA_APTIME = new byte[] { 'a', '=', 'p', 't', 'i', 'm', 'e', ':', 0 };
    final static byte[]		STR_MEDIA_SENDRECV = new byte[] { 'a', '=', 's', 'e', 'n', 'd', 'r', 'e', 'c', 'v', 0 };
    final static byte[]		STR_MEDIA_SENDONLY = new byte[] { 'a', '=', 's', 'e', 'n', 'd', 'o', 'n', 'l', 'y', 0 };
    final static byte[]		STR_MEDIA_RECVONLY = new byte[] { 'a', '=', 'r', 'e', 'c', 'v', 'o', 'n', 'l', 'y', 0 };
    final static byte[]		STR_MEDIA_INACTIVE = new byte[] { 'a', '=', 'i', 'n', 'a', 'c', 't', 'i', 'v', 'e', 0 };    

    /**
     * Fixed text for the default offer's s=, i=, a=tool and u= lines; STR_HOBPHONE_NULLIP replaces
     * the local address on the c= line when the offer's direction is 11 or 12.
     */
    final static byte[]		STR_HOBPHONE_SESSION = new byte[]{ 0x54, 0x65, 0x6C, 0x6C, 0x69, 0x78, 0x5F, 0x73, 0x65, 0x73, 0x73, 0x69, 0x6F, 0x6E, 0 };
    final static byte[]		STR_HOBPHONE_VERSION = new byte[]{ 0x54, 0x65, 0x6C, 0x6C, 0x69, 0x78, 0x20, 0x43, 0x6C, 0x69, 0x65, 0x6E, 0x74, 0x20, 0x76, 0x31, 0x2E, 0x30, 0 };
    final static byte[]		STR_HOBPHONE_TOOL = new byte[] { 0x54, 0x65, 0x6C, 0x6C, 0x69, 0x78, 0x20, 0x76, 0x31, 0x2E, 0x30, 0 };
    final static byte[]		STR_HOBPHONE_URI = new byte[]{ 0x68, 0x74, 0x74, 0x70, 0x3A, 0x2F, 0x2F, 0x77, 0x77, 0x77, 0x2E, 0x74, 0x65, 0x6C, 0x6C, 0x69, 0x78, 0x2E, 0x65, 0x78, 0x61, 0x6D, 0x70, 0x6C, 0x65, 0 };
    final static byte[]		STR_HOBPHONE_NULLIP = new byte[]{ 0x30, 0x2E, 0x30, 0x2E, 0x30, 0x2E, 0x30, 0 };
    
    
		
	/**
	 * Attribute name lookup: column 0 is the pu.m_calc_adler value of the name before the colon,
	 * column 1 the attribute code switched on in m_get_sdp_attribute and m_get_sdp_media. Codes 9
	 * to 12 are the directions that m_get_bytes writes as recvonly, sendrecv, sendonly and
	 * inactive respectively. The lookup stops at the first row with a matching hash.
	 */
	final static int[][]	dsrr_sdp_attributes = new int[][] { 
					{ 0x9290294, 0x0F }, 
		    		{ 0x43701B7, 0x10 }, 
		    		{ 0x91702A1, 0x11 }, 
		    		{ 0x67A021F, 0x0D }, 
		    		{ 0x25F0138, 0x01 }, 
		    		{ 0x46701BE, 0x03 },
		    		{ 0x41601A2, 0x08 }, 
		    		{ 0x48001C2, 0x05 }, 
		    		{ 0xB6902EA, 0x06 }, 
		    		{ 0xBC302E9, 0x07 }, 
		    		{ 0xF910378, 0x02 }, 
		    		{ 0xF4A0372, 0x09 }, 
		    		{ 0xF3A036C, 0x0B }, 
		    		{ 0xF16035A, 0x0A }, 
		    		{ 0xEDB0353, 0x0C }, 
		    		{ 0xF590365, 0x0E }, 
		    		{ 0x128C03B7, 0x12 }, 
		    		{ 0xF910378, 0x02 }, 
		    		{ 0xC060309, 0x13 },
		    		{ 0x8F70291, 0x14 }, 
		    		{ 0x1B47048B, 0x15, } 	    		
		    	  };      

   /**
    * Same hash scheme for the media name of an m= line; the code is stored in media slot 1, and
    * m_get_bytes writes code 1 as video and any other code as audio.
    */
   final static int[][]	dsrr_sdp_mediatypes = new int[][] {
		   				{ 0x6260212, 0x02 },
		   				{ 0x46301C5, 0x04 },
		   				{ 0x6570217, 0x01 },
		   				{ 0xBBA02E5, 0x08 },
		   				{ 0x1B480494, 0x10 }
		   	  	  };
   
	/**
	 * Same hash scheme for the protocol token of an m= line; m_convert_mediaprotocol turns these
	 * codes into c_protocol values (1 RTP/AVP, 2 RTP/SAVP, 3 UDP).
	 */
	final static int[][]	dsrr_sdp_mediaprotocol = new int[][] {
							{ 0x841020C, 0x01 },
							{ 0x2970149, 0x03 },
							{ 0xAB2025F, 0x02 }
				  	  };

	/**
	 * Offset/length pairs per session-level field, 53 slots: 0-5 origin user, session id and
	 * version; 6-11 origin net type, address type and address; 12-25 s=, i=, u=, e=, p=, z= and
	 * k=; 26-36 the session connection in m_get_sdp_connection's layout with base 26; 37-52
	 * session attributes. An offset from -7 to 0 means the field is absent.
	 */
	int[]					imrc_sdpoffsets;							//offsets into byrc_message, or negated offsets into dsc_extra
	/**
	 * The array handed to m_parsesdp, kept by reference; every positive offset in the tables
	 * indexes into it.
	 */
	byte[]					byrc_message;
	/**
	 * Append-only buffer for text generated after parsing (local address, session id, version,
	 * user name); its write position starts at 8, so every negated offset into it is at most -8.
	 */
	c_request				dsc_extra = new c_request(128);
	final Map<Integer, ca_payloadformat>	dsc_payload_format_map = new LinkedHashMap<Integer, ca_payloadformat>();				//see above
	final Map<Integer, c_indexedcryptosuite>		dsc_crypto_suites = new LinkedHashMap<Integer, c_indexedcryptosuite>();  //see above
	/**
	 * Formats accepted for sending and for receiving by m_setsessioncontent, in filter order; the
	 * get_primary_*_payload_format methods return the first entry of a media type.
	 */
	final List<ca_payloadformat>			dsc_outgoing_formats = new CopyOnWriteArrayList<ca_payloadformat>();
	final List<ca_payloadformat>			dsc_incoming_formats = new CopyOnWriteArrayList<ca_payloadformat>();
	/**
	 * Media type to crypto suites; built lazily by get_crypto_map or set through set_crypto_map,
	 * and m_disable_srtp does nothing while it is null.
	 */
	private Map<Integer, List<c_indexedcryptosuite>>	adsc_crypto_map;
	/**
	 * Slot 0 is the session id and slot 1 the version for the o= line; set by
	 * create_default_session and updated by m_setsessioncontent.
	 */
	private long[]							imrc_params = new long[2];
	boolean								boc_isvalid;								//true if message is a valid SDP document   
	/**
	 * b= rows: media index (-1 for session level), type offset/length, value offset/length, as
	 * listed in m_get_sdp_bandwidth.
	 */
	HEADERLIST								adsc_bandwidth;
	HEADERLIST								adsc_time;							//internal linked list of t= entries 
	/**
	 * One row per m= section, created with 52 slots; the slot layout is listed inside
	 * m_get_sdp_media.
	 */
	HEADERLIST								adsc_media;
	HEADERLIST								adsc_mediaformats;			//0=media index 1=format number 2=payload type 3=rtpmapoffset 4=rtpmaplen 5=fmtpoffset 6=fmtplen  
	HEADERLIST								adsc_mediacrypto;			//0=media index 1=tag offset 2=tag length 3=suite offset 4=suite length 5=keyoff 6=keylen 
	/**
	 * Session-wide direction, default 10; a media section without its own direction attribute
	 * inherits it at the end of m_get_sdp_media.
	 */
	int										imc_direction;				//10 9 11 or 12
	/**
	 * Byte count written by the last m_get_bytes; stays 0 until then, which m_get_length uses as
	 * its trigger to render.
	 */
	private int								imc_sdplength; 
    
	/**
	 * Private: instances come only from m_parsesdp, either directly or through
	 * create_default_session.
	 */
	private c_sdpsession(byte[] byrp_message)
	{
		// 53 slots so the highest index written by m_get_sdp_attribute, 52, fits.
		this.imrc_sdpoffsets = new int[53];
		this.dsc_extra.imc_offset = 8;								//offsets <= -8 refer to dsc_extra
		this.byrc_message = byrp_message;
		this.boc_isvalid = false;
		// The default 10 is written as a=sendrecv by m_get_bytes.
		this.imc_direction = 10;
		
		this.adsc_bandwidth = null;
		this.adsc_time = null;
		this.adsc_media = null;
		this.adsc_mediaformats = null;
		this.adsc_mediacrypto = null;
		this.imc_sdplength = 0;
	}

	/**
	 * Builds the default local offer: the port on the audio m= line comes from the local locator
	 * of the transport stored under key 2, or 0 when there is none, and the keys of dsp_con_map
	 * are passed on as the media set for payload-format selection.
	 */
	public static c_sdpsession create_sdpmanager(Map<Integer, ci_transport> dsp_con_map, String strp_INETA, int imp_direction, Map<Integer, List<c_indexedcryptosuite>> dsp_crypto_map, long[] ilrp_params)
	{
		ci_transport														ds_transport = dsp_con_map.get(2);
		int																	iml_port = 0;
		
		if(ds_transport != null)
			iml_port = Integer.valueOf(ds_transport.get_local().get_secondary());

		return create_default_session(strp_INETA.getBytes(), iml_port, dsp_con_map.keySet(), imp_direction, dsp_crypto_map, ilrp_params);
	}

	
	/**
	 * Returns the live array, not a copy; index 0 is the session id, index 1 the version.
	 */
	public long[] m_getparams()
	{
		return imrc_params;
	}
	
    /**
     * Matches imp_len bytes of byrp_dst at imp_offset without reading past imp_end and returns the
     * offset just after the match, or -1. For example, matching "s=" at offset 40 returns 42.
     * Callers test for a result > 0, so an empty pattern at offset 0 counts as no match.
     */
    public static int m_compare(byte[] byrp_src, int imp_offset, int imp_end, byte[] byrp_dst, int imp_len)
    {
    	int iml_pos = 0;
    	
        // Too few bytes left counts as no match, which also keeps the reads below inside the span.
        if((imp_end - imp_offset) < imp_len)
            return -1;
        
        while(iml_pos < imp_len) 
        {
            if(byrp_src[imp_offset++] != byrp_dst[iml_pos++]) 
                return -1;
        }

        if(iml_pos == imp_len)
            return imp_offset;    
        return -1;
    }	
    
    public static boolean m_parse_ip4(byte[] byrp_message, int imp_offset, int imp_len, int[] imrl_connection, int imp_dstoff)
    {
    	int										iml_end = imp_offset + imp_len, iml_dotnext;
    	long[]									ilrl_value = { 0 };
    	
    	/**
    	 * imrl_connection + 0 : network type offset
    	 * +1 : network type length
    	 * +2 : address type offset
    	 * +3 : address type length
    	 * +4 : address offset
    	 * +5 : address length
    	 * +8 : TTL
    	 * +9 : number of addresses
    	 * +10: type 0= unicast 1= multicast 
    	 */

        int iml_dot = pu.m_findnext(byrp_message, imp_offset, iml_end, '.');
        // The first octet must be 0..255 and its value is kept for the multicast test that
        // follows.
        if(!pu.m_checkint(byrp_message, imp_offset, iml_dot - imp_offset, 0, 0xff, ilrl_value))
            return false;
    
        // A first octet from 224 to 240 inclusive marks the address as multicast.
        if(ilrl_value[0] >= 224 && ilrl_value[0] <= 240)
        	imrl_connection[imp_dstoff + 10] = 1;
        else
        	imrl_connection[imp_dstoff + 10] = 0;
            
        int iml_dotprev = iml_dot + 1;
        
        // Octets two and three are only range-checked; their values are not kept.
        for(int imli=0; imli < 2; imli++) 
        {
            iml_dotnext = pu.m_findnext(byrp_message, iml_dotprev, iml_end, '.');
            if(!pu.m_checkint(byrp_message, iml_dotprev, iml_dotnext - iml_dotprev, 0, 0xff, null))
                return false;
            
            iml_dotprev = iml_dotnext + 1;
        }
        
        int iml_endaddr;
        // A multicast address must carry a /TTL; a second slash introduces the address count,
        // which otherwise defaults to 1.
        if(imrl_connection[imp_dstoff + 10] == 1) 
        {
            iml_endaddr = pu.m_findnext(byrp_message, iml_dotprev, iml_end, '/');
            if(iml_endaddr == -1)
                return false; 

            int iml_count = pu.m_findnext(byrp_message, iml_endaddr + 1, iml_end, '/');
            if(iml_count < 0)
                iml_count = iml_end;
            
            if(!pu.m_checkint(byrp_message, iml_endaddr + 1, iml_count - iml_endaddr - 1, 0, 0xff, ilrl_value))
                return false;
            
            imrl_connection[imp_dstoff + 8] = (int) ilrl_value[0];
            
            if(iml_end == iml_count)
                imrl_connection[imp_dstoff + 9] = 1;
            else 
            {           	
                if(!pu.m_checkint(byrp_message, iml_count + 1, iml_end - iml_count - 1, 0, 0xff, ilrl_value))
                    return false;
                
                imrl_connection[imp_dstoff + 9] = (int) ilrl_value[0];
            }
        } 
        else 
        {
            // Unicast: no TTL, a single address, and the address runs to the end of the span.
            imrl_connection[imp_dstoff + 8] = 0;
            imrl_connection[imp_dstoff + 9] = 1;
            iml_endaddr = iml_end;
        }

        // The fourth octet runs from the last dot to the slash or the end of the span.
        if(!pu.m_checkint(byrp_message, iml_dotprev, iml_endaddr - iml_dotprev, 0, 0xff, null))
            return false;

        imrl_connection[imp_dstoff + 4] = imp_offset;
        imrl_connection[imp_dstoff + 5] = iml_endaddr - imp_offset;
        return true;
    }
    
    /**
     * Validates IPv6 text group by group: each group between colons is empty or 1 to 4 hex digits,
     * and a third colon directly after "::" fails. An address starting with ff or FF is multicast
     * and may end in /count (0..999). TTL is always stored as 0 for IPv6; output slots match
     * m_parse_ip4.
     */
    public static boolean m_parse_ip6(byte[] byrp_message, int imp_offset, int imp_len, int[] imrl_connection, int imp_dstoff)
    {
    	int										iml_end = imp_offset + imp_len, iml_grouplen;
    	    	
    	/**
    	 * imrl_connection + 0 : network type offset
    	 * +1 : network type length
    	 * +2 : address type offset
    	 * +3 : address type length
    	 * +4 : address offset
    	 * +5 : address length
    	 * +8 : TTL
    	 * +9 : number of addresses
    	 * +10: type 0 = unicast 1 = multicast 
    	 */
    	
        int iml_colon = pu.m_findnext(byrp_message, imp_offset, iml_end, ':');
        // At least one colon is required, so a bare hex word is rejected.
        if(iml_colon < 0)
            return false;
        
        iml_grouplen = iml_colon - imp_offset;
        
        if(iml_grouplen > 0 && (iml_grouplen > 4 || !pu.m_ishexnum(byrp_message, imp_offset, iml_grouplen))) 
            return false;
            
        if((byrp_message[imp_offset]== 'f' || byrp_message[imp_offset]== 'F') && (byrp_message[imp_offset+1] == 'f' || byrp_message[imp_offset+1] == 'F'))
            imrl_connection[imp_dstoff + 10] = 1;
		else	  
            imrl_connection[imp_dstoff + 10] = 0;

        int iml_colon2 = pu.m_findnext(byrp_message, iml_colon + 1, iml_end, ':');
        
        while(iml_colon2 != -1) 
        {
        	// Two adjacent colons: look one colon further; ":::" fails, otherwise resume with the
        	// empty group between the two colons.
        	if(iml_colon2 == iml_colon + 1) 
        	{
        		iml_colon2 = pu.m_findnext(byrp_message, iml_colon2 + 1, iml_end, ':');
        		if(iml_colon2 == iml_colon + 2)
        			return false;
        		else
        			iml_colon2 = iml_colon + 1;
        	}
        	
        	iml_grouplen = iml_colon2 - iml_colon - 1;
            
        	if(iml_grouplen > 0 && (iml_grouplen > 4 || !pu.m_ishexnum(byrp_message, iml_colon + 1, iml_grouplen)))
        		return false;
          
            iml_colon = iml_colon2;            
            iml_colon2 = pu.m_findnext(byrp_message, iml_colon + 1, iml_end, ':');
        }
        
        // The last group, after the final colon, is checked separately below once its end is
        // known.
        int iml_endaddr = iml_end;
        if(imrl_connection[imp_dstoff + 10] == 1) 
        {
            // For multicast the address ends at the first '/' after the last colon; without one
            // the count stays 1.
            iml_endaddr = pu.m_findnext(byrp_message, iml_colon, iml_end, '/');
            
            long[] ilrl_count = { 1 };
            if(iml_endaddr > 0) {
                if(!pu.m_checkint(byrp_message, iml_endaddr+1, (iml_end - iml_endaddr - 1), 0, 999, ilrl_count))
                	return false;
            }           
            
            imrl_connection[imp_dstoff + 9] = (int) ilrl_count[0];
            if(iml_endaddr < 0)
                iml_endaddr = iml_end;
        } 
        else
            imrl_connection[imp_dstoff + 9] = 1;

        imrl_connection[imp_dstoff + 8] = 0;
        iml_grouplen = iml_endaddr - iml_colon - 1;
        if(iml_grouplen == 0)
            ;
        else if(iml_grouplen > 4 || !pu.m_ishexnum(byrp_message, iml_colon + 1, iml_grouplen))
            return false;

        imrl_connection[imp_dstoff + 4] = imp_offset;
        imrl_connection[imp_dstoff + 5] = iml_endaddr - imp_offset;
        return true;
    }    
    
    /**
     * Same as m_parse_ip4 but rejects multicast addresses; used for the origin line.
     */
    public static boolean m_parse_ip4_unicast(byte[] byrp_message, int imp_offset, int imp_len, int[] imrp_dest, int imp_dstoff)
    {
    	if(m_parse_ip4(byrp_message, imp_offset, imp_len, imrp_dest, imp_dstoff)) {
    		if(imrp_dest[imp_dstoff + 10] == 0)
    			return true;
    	}
    	return false;
    }

    /**
     * Same as m_parse_ip6 but rejects addresses starting with ff; used for the origin line.
     */
    public static boolean m_parse_ip6_unicast(byte[] byrp_message, int imp_offset, int imp_len, int[] imrp_dest, int imp_dstoff)
    {
    	if(m_parse_ip6(byrp_message, imp_offset, imp_len, imrp_dest, imp_dstoff)) {
    		if(imrp_dest[imp_dstoff + 10] == 0)
    			return true;
    	}
    	return false;
    }
    
    /**
     * Splits "o=<user> <sess-id> <version> IN IP4|IP6 <address>" at single spaces into
     * offset/length pairs in slots 0-11; sess-id and version must be digits and the address
     * unicast. Any missing or bad field fails the whole line, which makes m_parsesdp stop with an
     * invalid session.
     */
    public static boolean m_get_sdp_origin(byte[] byrp_message, int imp_offset, int imp_end, int[] imrp_dest)
    {
    	int										iml_space1, iml_space2;
    	boolean									bol_isipv4;
    	
    	/**
    	 * imrp_dest + 0 : Username offset
    	 * +1 : Username length 
    	 * +2 : SessionID offset
    	 * +3 : SessionID length
    	 * +4 : VersionID offset
    	 * +5 : VersionID length
    	 * +6 : nwType offset
    	 * +7 : nwType length
    	 * +8 : addrtype offset
    	 * +9 : addrtype length
    	 * +10 : address offset
    	 * +11 : address length
    	 * +26.. : address details, see m_parse_ip4
    	 */
    	
        imp_offset = m_compare(byrp_message, imp_offset, imp_end, STR_SDP_ORIGIN, 2);
        if(imp_offset < 0)
            return false;
        
        // imp_offset now points just after "o=", where the user name starts.
        iml_space1 = pu.m_findnext(byrp_message, imp_offset, imp_end, ' ');
        if(iml_space1 == -1)
            return false;
        
        imrp_dest[0] = imp_offset;
        imrp_dest[1] = iml_space1 - imp_offset;
        iml_space2 = pu.m_findnext(byrp_message, iml_space1 + 1, imp_end, ' ');
        if(iml_space2 == -1)
            return false;
        
        imrp_dest[2] = iml_space1 + 1;
        imrp_dest[3] = iml_space2 - iml_space1 - 1;
        if(!pu.m_isnum(byrp_message, imrp_dest[2], imrp_dest[3]))
            return false;
        
        iml_space1 = pu.m_findnext(byrp_message, iml_space2 + 1, imp_end, ' ');
        if(iml_space1 == -1)
            return false;
        
        imrp_dest[4] = iml_space2 + 1;
        imrp_dest[5] = iml_space1 - iml_space2 - 1;        
        if(!pu.m_isnum(byrp_message, imrp_dest[4], imrp_dest[5]))
            return false;
        
        iml_space2 = pu.m_findnext(byrp_message, iml_space1 + 1, imp_end, ' ');
        if(iml_space2 == -1)
            return false;
        
        imrp_dest[6] = iml_space1 + 1;
        imrp_dest[7] = iml_space2 - iml_space1 - 1;
        if(m_compare(byrp_message, imrp_dest[6], iml_space2, STR_SDP_NETTYPE, 2) < 0)
            return false;
        
        iml_space1 = pu.m_findnext(byrp_message, iml_space2 + 1, imp_end, ' ');
        if(iml_space1 == -1)
            return false;
        
        imrp_dest[8] = iml_space2 + 1;
        imrp_dest[9] = iml_space1 - iml_space2 - 1;
        
        // The address type token must start with IP4 or IP6; only those first three bytes are
        // compared.
        bol_isipv4 = (m_compare(byrp_message, imrp_dest[8], iml_space1, STR_SDP_ADDRTYPE_IP4, 3) > 0);
        if(bol_isipv4)
            ;
        else if(m_compare(byrp_message, imrp_dest[8], iml_space1, STR_SDP_ADDRTYPE_IP6, 3) < 0)
            return false;
        
        // The address runs to the end of the line, minus a trailing LF or CRLF.
        iml_space2 = imp_end;        
        if(iml_space2 == -1)
            return false;
        
        if(byrp_message[iml_space2 - 1] == 0x0a) 
        {
            iml_space2--;
            if(byrp_message[iml_space2 - 1] == 0x0d)
                iml_space2--;
        }

        imrp_dest[10] = iml_space1 + 1;
        imrp_dest[11] = iml_space2 - iml_space1 - 1;
        
        if(bol_isipv4) 
        {
            // Address details use base 26, so address offset/length land in slots 30/31 and TTL,
            // count and multicast flag in 34-36, the same slots a session c= line fills.
            if(!m_parse_ip4_unicast(byrp_message, imrp_dest[10], imrp_dest[11], imrp_dest, 26))
                return false;
        } 
        else 
        {
            if(!m_parse_ip6_unicast(byrp_message, imrp_dest[10], imrp_dest[11], imrp_dest, 26))
                return false;
        }        
        
        return true;
    }
	
	/**
	 * Returns the index just after the next LF, i.e. the start of the next line, or the negative
	 * result of pu.m_findnext when no LF remains; CRLF lines work because only the LF is searched.
	 */
	public static int m_findeol(byte[] byrp_message, int imp_offset, int imp_end)
	{
		int										iml_eol;
		
		iml_eol = pu.m_findnext(byrp_message, imp_offset, imp_end, (char)0x0a);
		if(iml_eol < 0)
		    return iml_eol;
		
		iml_eol++;
		return iml_eol;
	}
	
	/**
	 * Checks an e= or p= value in one of three forms: "addr (comment)", "comment <addr>" or a bare
	 * addr, and stores the addr-spec range [start, end) in imrp_addspecdest. Parentheses and angle
	 * brackets may not be mixed, the closing one must end the value, and the addr-spec may not
	 * contain any of ( ) < >.
	 */
	public static boolean m_validate_sdp_ep(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_addspecdest)
	{
		int										iml_lbrace, iml_rbrace, iml_emailsafe_pos, iml_emailsafe_end, iml_lchevron, iml_rchevron, iml_endofaddrspec;
		
		// An empty span fails at once.
		if(imp_end <= imp_start)
		    return false;
		
		imrp_addspecdest[0] = -1;
		if(byrp_message[imp_end - 1] == 0x0a) 
		{
		    imp_end--;
		    if(byrp_message[imp_end - 1] == 0x0d)
		        imp_end--;
		}
		
		iml_lbrace = pu.m_findnext(byrp_message, imp_start, imp_end, '(');
		iml_rbrace = pu.m_findnext(byrp_message, imp_start, imp_end, ')');
		iml_lchevron = pu.m_findnext(byrp_message, imp_start, imp_end, '<');
		iml_rchevron = pu.m_findnext(byrp_message, imp_start, imp_end, '>');
		// Parenthesis form: the addr-spec ends at the first space, so a value without a space
		// yields -1 as its end, which the callers' range check rejects; the comment inside must be
		// at least 2 bytes.
		if(iml_lbrace != -1 && iml_rbrace != -1) 
		{
		    if(iml_lchevron != -1 || iml_rchevron != -1)
		        return false;
		    
		    if(iml_rbrace < iml_lbrace)
		        return false;
		    
		    if(iml_rbrace != imp_end - 1)
		        return false;
		    
		    iml_endofaddrspec = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
		    imrp_addspecdest[0] = imp_start;
		    imrp_addspecdest[1] = iml_endofaddrspec;
		    iml_emailsafe_pos = iml_lbrace + 1;
		    iml_emailsafe_end = iml_rbrace;
		    if(iml_emailsafe_end - iml_emailsafe_pos >= 2);
		    else
		        return false;
		} 
		else if(iml_lchevron != -1 && iml_rchevron != -1) 
		{
		    if(iml_lbrace != -1 || iml_rbrace != -1)
		        return false;
		    
		    if(iml_rchevron < iml_lchevron)
		        return false;
		    
		    if(iml_rchevron != imp_end - 1)
		        return false;
		    
		    imrp_addspecdest[0] = iml_lchevron + 1;
		    imrp_addspecdest[1] = iml_rchevron;
		    iml_emailsafe_pos = imp_start;
		    iml_emailsafe_end = iml_lchevron;
		} 
		else 
		{
		    imrp_addspecdest[0] = imp_start;
		    imrp_addspecdest[1] = imp_end;
		}
		
		if(imrp_addspecdest[0] == -1)
		    return false;
		else if( pu.m_findnext(byrp_message, imrp_addspecdest[0], imrp_addspecdest[1], '(') == -1
		        && pu.m_findnext(byrp_message, imrp_addspecdest[0], imrp_addspecdest[1], ')') == -1
		        && pu.m_findnext(byrp_message, imrp_addspecdest[0], imrp_addspecdest[1], '<') == -1
		        && pu.m_findnext(byrp_message, imrp_addspecdest[0], imrp_addspecdest[1], '>') == -1);
		else
		    return false;
		
		return true;
	}
	
	/**
	 * Accepts the e= value when its addr-spec holds exactly one '@'; stores the span of the whole
	 * value, line end included, in slots 18/19, or -1/0 on failure.
	 */
	public static boolean m_get_sdp_email(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest)
	{
		int										iml_at;
		int[]									imrl_addrspec = { 0, 0 };
		
		imrp_dest[18] = -1;
		imrp_dest[19] = 0;
		if(!m_validate_sdp_ep(byrp_message, imp_start, imp_end, imrl_addrspec))
		    return false;
		
		// Rejects an addr-spec range outside the value, such as the -1 end produced by the
		// parenthesis form without a space.
		if(imrl_addrspec[0] < imp_start || imrl_addrspec[1] < imp_start || imrl_addrspec[0] > imp_end || imrl_addrspec[1] > imp_end || imrl_addrspec[0] > imrl_addrspec[1]) 
		{
		    assert false;
		    return false;
		}
		
		iml_at = pu.m_findnext(byrp_message, imrl_addrspec[0], imrl_addrspec[1], '@');
		if(iml_at == -1 || pu.m_findnext(byrp_message, iml_at + 1, imrl_addrspec[1], '@') != -1)
		    return false;
		
		imrp_dest[18] = imp_start;
		imrp_dest[19] = imp_end - imp_start;
		return true;
	}
	
	/**
	 * Accepts an optional '+', one digit, then only digits, spaces and hyphens up to the end of
	 * the addr-spec, so "+1 555-0100" passes and "12a" fails. The whole value span goes to slots
	 * 20/21, or -1/0 on failure.
	 */
	public static boolean m_get_sdp_phone(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest)
	{
		int										iml_start, iml_end;
		int[]									imrl_addrspec = { 0, 0 };
		
		imrp_dest[20] = -1;
		imrp_dest[21] = 0;
		if(!m_validate_sdp_ep(byrp_message, imp_start, imp_end, imrl_addrspec))
		    return false;
		
		if(imrl_addrspec[0] < imp_start || imrl_addrspec[1] < imp_start || imrl_addrspec[0] > imp_end || imrl_addrspec[1] > imp_end || imrl_addrspec[0] > imrl_addrspec[1]) 
		{
		    assert false;
		    return false;
		}
		
		iml_start = imrl_addrspec[0];
		if(byrp_message[iml_start] == '+')
		    iml_start++;
		
		if(!pu.m_isnum(byrp_message, iml_start, 1))
		    return false;
		
		iml_end = imrl_addrspec[1];
		iml_start++;
		while(iml_start < iml_end) 
		{
			if((byrp_message[iml_start] >= '0' && byrp_message[iml_start] <= '9') || byrp_message[iml_start] == ' ' || byrp_message[iml_start] == '-') {}
			else
				return false;
			
			iml_start++;
		}
		
		imrp_dest[20] = imp_start;
		imrp_dest[21] = imp_end - imp_start;
		return true;
	}
	
    /**
     * Parses "IN IP4|IP6 <address>[/ttl[/n]]" into imrp_dest at imp_dstoff using the slot layout
     * listed below; the session line uses base 26 and media lines base 30. Returns false on any
     * bad token, possibly with the net type slots already written.
     */
    public static boolean m_get_sdp_connection(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest, int imp_dstoff)
    {
    	int										iml_space, iml_space2;
    	boolean									bol_isipv4;
   	
        /**
         * 0: nwType offset  
         * 1: nwType Length
         * 2: addrType offset
         * 3: addrType Length 
         * 4: address offset
         * 5: address length
         * 8: TTL
         * 9: number of addresses
         * 10: type 0 = unicast 1 = multicast
         */

        iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
        if(iml_space < 0)
            return false;
        
        if(m_compare(byrp_message, imp_start, iml_space, STR_SDP_NETTYPE, 2) < 0)
            return false;
        
        imrp_dest[imp_dstoff + 0] = imp_start;
        imrp_dest[imp_dstoff + 1] = iml_space - imp_start;
        iml_space2 = pu.m_findnext(byrp_message, iml_space + 1, imp_end, ' ');
        if(iml_space2 < 0)
            return false;
        
        bol_isipv4 = (m_compare(byrp_message, iml_space + 1, iml_space2, STR_SDP_ADDRTYPE_IP4, 3) > 0);
        if(bol_isipv4)
            ;
        else if(m_compare(byrp_message, iml_space + 1, iml_space2, STR_SDP_ADDRTYPE_IP6, 3) < 0)
            return false;
        
        // The line end is stripped only here, so the address span handed to the address parsers
        // excludes CR and LF.
        if(byrp_message[imp_end - 1] == 0x0a) 
        {
            imp_end--;
            if(byrp_message[imp_end - 1] == 0x0d)
            	imp_end--;
        }
        
        if(bol_isipv4) 
        {
            if(!m_parse_ip4(byrp_message, iml_space2 + 1, imp_end - iml_space2 - 1, imrp_dest, imp_dstoff))
                return false;
        } 
        else 
        {
            if(!m_parse_ip6(byrp_message, iml_space2 + 1, imp_end - iml_space2 - 1, imrp_dest, imp_dstoff))
                return false;
        }

        // The address type slots are written last, after the address parser has accepted the
        // value.
        imrp_dest[imp_dstoff + 2] = iml_space + 1;
        imrp_dest[imp_dstoff + 3] = iml_space2 - iml_space - 1;
        
        return true;
    }
	
	/**
	 * Accepts a decimal number with an optional unit letter d, h, m or s after stripping a line
	 * end; "7d" and "3600" pass, while "7w" and an empty span fail.
	 */
	private static boolean m_parse_timeandtimeunit(byte[] byrp_message, int imp_start, int imp_end)
	{
	    byte									byl_last;
	    
	    if(imp_end <= imp_start)
	        return false;
	    
	    if(byrp_message[imp_end - 1] == 0x0a)
	         imp_end--;
	    
	    if(byrp_message[imp_end - 1] == 0x0d)
	         imp_end--;

	    byl_last = byrp_message[imp_end -1];
	    if(byl_last == 'd' || byl_last == 'h' || byl_last == 'm' || byl_last == 's')
        	 imp_end--;
	    
	    if(pu.m_isnum(byrp_message, imp_start, imp_end - imp_start))
	         return true;
	    
	    return false;
	}
	
	/**
	 * Walks z= pairs of <adjustment time> <offset>: the time must not start with '0' and must have
	 * at least 10 digits, and the offset may be negative and carry a unit. On success the whole
	 * value, line end included, goes to slots 22/23; e.g. "2882844526 -1h 2898848070 0" passes as
	 * two pairs.
	 */
	public static boolean m_get_sdp_timezone(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest)
	{
		int										iml_timebegin, iml_space, iml_space2;
		
		imrp_dest[22] = -1;
		imrp_dest[23] = 0;
		iml_timebegin = imp_start;
		
		iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
		iml_space2 = -1;
		while(true) 
		{
		    if(byrp_message[iml_timebegin] == '0')
		        return false;
		    
		    if(iml_space - iml_timebegin < 10)
		        return false;
		    
		    if(!pu.m_isnum(byrp_message, iml_timebegin, iml_space - iml_timebegin))
		        return false;
		    
		    // A leading '-' on the offset is skipped so m_parse_timeandtimeunit sees only digits
		    // and unit.
		    if(byrp_message[iml_space + 1] == '-')
		        iml_space++;
		    
		    iml_space++;
		    iml_space2 = pu.m_findnext(byrp_message, iml_space, imp_end, ' ');
		    if(iml_space2 < 0)
		        iml_space2 = imp_end;
		    
		    if(!m_parse_timeandtimeunit(byrp_message, iml_space, iml_space2))
		        return false;
		    
		    iml_timebegin = iml_space2 + 1;
		    if(iml_space2 < imp_end) 
		    {
		        iml_space = pu.m_findnext(byrp_message, iml_space2 + 1, imp_end, ' ');
		        // A time must be followed by an offset, so a trailing time without one fails.
		        if(iml_space < 0)
		            return false;
		    }
		    
		    if(iml_space2 >= imp_end) 
		    {
		        imrp_dest[22] = imp_start;
		        imrp_dest[23] = imp_end - imp_start;
		        return true;
		    }
		}
	}
	
	/**
	 * Accepts "prompt" on its own or "clear:", "base64:" or "uri:" followed by data, and stores
	 * the span, line end included, in slots 24/25.
	 */
	public static boolean m_get_sdp_key(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest)
	{
		int										iml_colon;
		int										iml_len; 
		
		imrp_dest[24] = -1;
		imrp_dest[25] = 0;
		iml_len = imp_end - imp_start;
		if(byrp_message[imp_end - 1] == 0x0a)
		    imp_end--;
		
		if(byrp_message[imp_end - 1] == 0x0d)
		    imp_end--;
		
		iml_colon = pu.m_findnext(byrp_message, imp_start, imp_end, ':');
		if(iml_colon < 0 && m_compare(byrp_message, imp_start, imp_end, STR_KEYTYPE_PROMPT, 6) < 0)
		    return false;
		
		// Only the method name before the colon is compared, each against its full length.
		if(iml_colon > 0 && m_compare(byrp_message, imp_start, iml_colon, STR_KEYTYPE_CLEAR, 5) < 0 &&
			m_compare(byrp_message, imp_start, iml_colon, STR_KEYTYPE_BASE64, 6) < 0 &&
				m_compare(byrp_message, imp_start, iml_colon, STR_KEYTYPE_URI, 3) < 0)
		    return false;
		
		imrp_dest[24] = imp_start;
		imrp_dest[25] = iml_len;
		return true;
	}
	
	/**
	 * Hashes the name between imp_start and imp_end with pu.m_calc_adler and returns the code of
	 * the first table row with that hash, or 0 for an unknown name.
	 */
	private static int m_get_attribute(byte[] byrp_message, int imp_start, int imp_end)
	{
		int										iml_adler;
		
		iml_adler = pu.m_calc_adler(byrp_message, imp_start, imp_end);
		int 									iml_numitems = dsrr_sdp_attributes.length;
		int										iml1 = 0;		
		do {
	        if(dsrr_sdp_attributes[iml1][0] == iml_adler)
	            return dsrr_sdp_attributes[iml1][1];
	    	
		} while(++iml1 < iml_numitems);
		
		return 0;
	}
	
	/**
	 * Classifies one session-level a= line and records its value span in imrc_sdpoffsets slots
	 * 37-52 according to the code; direction codes 9-12 store the span from the attribute name
	 * instead and set imc_direction. Returns the code, 0 for an unknown name, which is otherwise
	 * ignored.
	 */
	public static int m_get_sdp_attribute(byte[] byrp_message, int imp_start, int imp_end, c_sdpsession dsp_sdpmessage)
	{
		int										iml_colon;
		int										iml_len = 0;
		int										iml_attribute = 0;
		int[]									imrl_dest = dsp_sdpmessage.imrc_sdpoffsets;
		
		iml_colon = pu.m_findnext(byrp_message, imp_start, imp_end, ':');
		if(byrp_message[imp_end - 1] == 0x0a) 
		{
		    imp_end--;
		    if(byrp_message[imp_end - 1] == 0x0d)
		        imp_end--;
		}
		
		// A flag attribute has no colon: the whole name up to the line end is hashed and its
		// length recorded.
		if(iml_colon < 0) 
		{
		    iml_colon = imp_end;
		    iml_len = imp_end - imp_start;
		} 
		else
		    iml_len = imp_end - iml_colon - 1;
		
		iml_attribute = m_get_attribute(byrp_message, imp_start, iml_colon);
		switch(iml_attribute) 
		{
			// For a valued attribute the span starts after the colon and stops before the line
			// end, so for "name:value\r\n" it covers just "value".
			case 1: 
			{
				imrl_dest[37] = iml_colon + 1;
				imrl_dest[38] = iml_len;
				break;
			}

			case 2: 
			{
				imrl_dest[39] = iml_colon + 1;
				imrl_dest[40] = iml_len;
				break;
			}
			case 3: 
			{
				imrl_dest[41] = iml_colon + 1;
				imrl_dest[42] = iml_len;
				break;
			}
			case 5: 
			{
				imrl_dest[45] = iml_colon +1;
				imrl_dest[46] = iml_len;
				break;
			}
			case 6:
			{
				imrl_dest[47] = iml_colon + 1;
				imrl_dest[48] = iml_len;
				break;
			}
			case 7:
			{
				imrl_dest[49] = iml_colon + 1;
				imrl_dest[50] = iml_len;
				break;
			}
			case 8:
			{
				imrl_dest[51] = iml_colon + 1;
				imrl_dest[52] = iml_len;
				break;
			}
			// Direction codes keep the name span because the name is the whole attribute;
			// m_parsesdp also sets imc_direction from the returned code.
			case 9: 
			{
				imrl_dest[43] = imp_start;
				imrl_dest[44] = iml_len;
				dsp_sdpmessage.imc_direction = 9;
				break;
			}
			case 10:
			{
				imrl_dest[43] = imp_start;
				imrl_dest[44] = iml_len;
				dsp_sdpmessage.imc_direction = 10;
				break;
			}			
			case 11: 
			{
				imrl_dest[43] = imp_start;
				imrl_dest[44] = iml_len;
				dsp_sdpmessage.imc_direction = 11;
				break;
			}
			case 12: 
			{
				imrl_dest[43] = imp_start;
				imrl_dest[44] = iml_len;
				dsp_sdpmessage.imc_direction = 12;
				break;
			}
			default: {}	
		}
		
		return iml_attribute;
	}
	
	/**
	 * Same hash lookup as m_get_attribute, over the media name of an m= line; 0 for an unknown
	 * name.
	 */
	private static int m_get_mediatype(byte[] byrp_message, int imp_start, int imp_end)
	{
		int										iml_adler;
		
		iml_adler = pu.m_calc_adler(byrp_message, imp_start, imp_end);
		int 									iml_numitems = dsrr_sdp_mediatypes.length;
		int										iml1 = 0;		
		do {
	        if(dsrr_sdp_mediatypes[iml1][0] == iml_adler)
	            return dsrr_sdp_mediatypes[iml1][1];
	    	
		} while(++iml1 < iml_numitems);		
		
		return 0;
	}

	/**
	 * Same hash lookup over the protocol token of an m= line; 0, later UNKNOWN, for an
	 * unrecognised token.
	 */
	private static int m_get_mediaprotocol(byte[] byrp_message, int imp_start, int imp_end)
	{
		int										iml_adler;
		
		iml_adler = pu.m_calc_adler(byrp_message, imp_start, imp_end);
		int 									iml_numitems = dsrr_sdp_mediaprotocol.length;
		int										iml1 = 0;		
		do {
	        if(dsrr_sdp_mediaprotocol[iml1][0] == iml_adler)
	            return dsrr_sdp_mediaprotocol[iml1][1];
	    	
		} while(++iml1 < iml_numitems);		
		
		return 0;
	}
	
	/**
	 * Splits "<tag> <suite> inline:<key...>" into imrp_dest slots 1-6 as offset/length pairs for
	 * tag, suite name and key parameters; fields may be separated by spaces or tabs. The tag must
	 * be digits without a leading 0, and the key part must start with inline: and not be empty.
	 * Slot 0 is left for the caller's media index.
	 */
	static boolean m_parse_crypto_attribute(byte[] byrp_message, int imp_start, int imp_end, int[] imrp_dest)
	{
		int										iml_space, iml_space2, iml_colon;
		
		if(byrp_message[imp_end -1] == 0x0a) 
		{
		    imp_end--;
		    if(byrp_message[imp_end - 1] == 0x0d)
		         imp_end--;
		}
		
		iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
		if(iml_space == -1) 
		{
			iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, '\t');
			if(iml_space == -1)
				return false;
		}
		
		if(byrp_message[imp_start] == '0')
		    return false;
		
		if(!pu.m_isnum(byrp_message, imp_start, iml_space - imp_start))
		    return false;
		
		imrp_dest[1] = imp_start;
		imrp_dest[2] = iml_space - imp_start;
		// Skips any further run of blanks before the suite name.
		do 
		{
		    iml_space++;
		} 
		while((byrp_message[iml_space] == ' ' ||byrp_message[iml_space] == '\t') && iml_space < imp_end);

		iml_space2 = pu.m_findnext(byrp_message, iml_space, imp_end, ' ');
		if(iml_space2 == -1) 
		{
			iml_space2 = pu.m_findnext(byrp_message, iml_space, imp_end, '\t');
			if(iml_space2 == -1)
				return false;
		}
		
		imrp_dest[3] = iml_space;
		imrp_dest[4] = iml_space2 - iml_space;
		do 
		{
		    iml_space2++;
	    } 
		while((byrp_message[iml_space2] == ' ' ||byrp_message[iml_space2] == '\t') && iml_space2 < imp_end);
		
		// m_compare returns the offset after inline:; a result equal to the line end means no key
		// material follows.
		iml_colon = m_compare(byrp_message, iml_space2, imp_end, STR_CRYPTO_INLINE, 7);
		if(iml_colon < 0 || iml_colon == imp_end)
		    return false;
		
		imrp_dest[5] = iml_space2;
		imrp_dest[6] = imp_end - iml_space2;
		return true;		
	}
	
	/**
	 * Parses one m= section starting just after "m=" and returns the offset of the LF before the
	 * next m= line, imp_end for the last section, or -1 on a bad port or a section without any
	 * connection. It fills the media row, appends a format row per numeric payload type, registers
	 * formats and crypto suites in the session maps, and applies a=, b=, c=, i= and k= lines.
	 * imrp_valid[0] becomes 1 when the section is accepted.
	 */
	public static int m_get_sdp_media(byte[] byrp_message, int imp_start, int imp_end, HEADERLIST adsp_media, HEADERLIST adsp_mediaformats, c_sdpsession dsp_session, 
										HEADERLIST adsp_mediacrypto, boolean bop_sessionconnection, int[] imrp_valid, Map<Integer, List<c_indexedcryptosuite>> dsp_crypto_map)
	{
		HEADERLIST								adsl_formats, adsl_crypto;
		Map<Integer, ca_payloadformat>					dsl_payloadformats;
		Map<Integer, c_indexedcryptosuite>				dsl_cryptosuites;
		c_indexedcryptosuite					dsl_i_suite;
		ca_payloadformat						ds_format, ds_new_format;
		int										iml_eol, iml_next, iml_space, iml_space2;
		int										iml_len, iml_slash, iml_slash2;
		int										iml_endofmedia, iml_m, iml_mediatype, iml_mediaprotocol;
		int[]									imrl_media, imrl_currentformat, imrl_crypto, imrl_offsets;
		int										iml_formatcount = 0, iml_dot, iml_intlen;
		int										iml_linestart, iml_attribute, iml_spacenext, iml_colon;
		
		long[]									ilrl_value = { 0 };
		long[]									ilrl_outval = { 0 };
		
		// Stays -1 if the method returns early, which makes m_parsesdp clean this section's rows.
		imrp_valid[0] = -1;
		
		assert(adsp_media != null);
		if(adsp_media == null || adsp_mediaformats == null || adsp_mediacrypto == null) 
		{
		    assert(false);
		    return -1;
		}
		
		dsl_payloadformats = dsp_session.dsc_payload_format_map;
		dsl_cryptosuites = dsp_session.dsc_crypto_suites;
		imrl_media = adsp_media.imrc_sub;
		
		// iml_eol is moved back onto the LF and then onto a preceding CR, so the tokens of the m=
		// line end before the line terminator.
		iml_next = m_findeol(byrp_message, imp_start, imp_end);
		iml_eol = iml_next - 1;
		assert(byrp_message[iml_eol] == 0x0a);
		if(byrp_message[iml_eol - 1] == 0x0d)
			iml_eol--;

		iml_space = pu.m_findnext(byrp_message, imp_start, iml_eol, ' ');
		
		iml_mediatype = m_get_mediatype(byrp_message, imp_start, iml_space);
		iml_endofmedia = imp_end;
		iml_m = iml_eol;
		// Walks line starts from the end of the m= line until one begins with 'm'; the section
		// then ends at the LF just before it.
		while(iml_m > 0 && iml_m < imp_end && byrp_message[iml_m] != 'm')
			iml_m = m_findeol(byrp_message, iml_m, imp_end);

		if(iml_m > 0 && iml_m < imp_end) 
		{
			// A line starting with 'm' but not "m=" makes the whole section invalid.
			if(byrp_message[iml_m + 1] != '=')
			    return -1;
			
			iml_endofmedia = iml_m - 1;
		}

		iml_space2 = pu.m_findnext(byrp_message, iml_space + 1, iml_eol, ' ');
		
		imrl_media[2] = iml_space + 1;
		imrl_media[3] = iml_space2 - iml_space - 1;
		// The port must fit 0..65535; slot 50 keeps it, and slot 45, the port m_get_bytes writes,
		// gets it only for media types 1 and 2, so other media are announced with port 0.
		if(!pu.m_checkint(byrp_message, iml_space + 1, iml_space2 - iml_space - 1, 0, 0xffff, ilrl_value))
		    return -1;

		imrl_media[50] = (int) ilrl_value[0];
		if(iml_mediatype == 2 || iml_mediatype == 1)
			imrl_media[45] = (int) ilrl_value[0];
		else 
			imrl_media[45] = 0;
		
		imrl_media[1] = iml_mediatype;
		iml_space = pu.m_findnext(byrp_message, iml_space2 + 1, iml_eol, ' ');
		if(iml_space < 0)
		    iml_space = iml_eol;
		
		iml_mediaprotocol = m_get_mediaprotocol(byrp_message, iml_space2 + 1, iml_space);
		imrl_media[4] = iml_space2 + 1;
		imrl_media[5] = iml_space - iml_space2 - 1;
		imrl_media[48] = iml_mediaprotocol;
		
		/*
		imrl_media[0] = media index
		imrl_media[1] = media type
		imrl_media[2] = port offset
		imrl_media[3] = port length
		imrl_media[4] = protocol offset
		imrl_media[5] = protocol length
		imrl_media[6] = formats offset
		imrl_media[7] = formats length
		imrl_media[8] = ptime offset
		imrl_media[9] = ptime length
		imrl_media[14] = direction attribute offset
		imrl_media[15] = direction attribute length
		imrl_media[26] = information offset
		imrl_media[27] = information length
		imrl_media[28] = key offset
		imrl_media[29] = key length
		imrl_media[30..35] = connection net type, address type and address (offset, length)
		imrl_media[36..37] = original connection address after invert
		imrl_media[38] = TTL
		imrl_media[39] = number of addresses
		imrl_media[40] = 0 = unicast 1 = multicast
		imrl_media[41] = 1 if the session level connection is used
		imrl_media[45] = port to announce, 0 = not active
		imrl_media[46] = ptime
		imrl_media[48] = protocol id
		imrl_media[49] = direction
		imrl_media[50] = port
		*/
		
		adsl_formats = adsp_mediaformats;
		// One format row and one crypto row were appended by the caller for this section; the
		// local references move along as further rows are appended.
		adsl_crypto = adsp_mediacrypto;
		iml_formatcount = 0;
		// Each remaining token of the m= line is a format; only numbers 0..127 become rows and map
		// entries keyed (media index << 16) | payload type, e.g. media 1 and payload 8 give
		// 0x10008. A non-numeric token leaves the current row to be reused by the next token.
		do 
		{
		 iml_space2 = pu.m_findnext(byrp_message, iml_space + 1, iml_eol, ' ');
		 if(iml_space2 < 0)
			 iml_space2 = iml_eol;
		
		 imrl_currentformat = adsl_formats.imrc_sub;
		 // Slot 0 ties the row to its section, slot 1 counts the tokens seen so far.
		 imrl_currentformat[0] = imrl_media[0];
		 imrl_currentformat[1] = iml_formatcount++;
		
		 iml_len = iml_space2 - iml_space - 1;
		 if(!pu.m_checkint(byrp_message, iml_space + 1, iml_len, 0, 127, ilrl_value))
		 {
		     iml_space = iml_space2;
		 }
		 else
		 {
			// Slot 2 holds the payload number that later rtpmap and fmtp lines are matched
			// against.
			imrl_currentformat[2] = (int) ilrl_value[0];			
		    // A known static payload type gets the media manager's format object, any other number
		    // a c_defaultpayloadformat; media type and protocol are copied from the media row.
		    ds_format = c_mediamanager.get_static_payload_format((int) ilrl_value[0]);
		    if(ds_format == null)
		         ds_format = new c_defaultpayloadformat();
		
		    ds_format.imc_id = (int) ilrl_value[0];
		    ds_format.m_setmediatype(imrl_media[1]);
		    ds_format.ds_protocol = m_convert_mediaprotocol(imrl_media[48]);
		    dsl_payloadformats.put((imrl_media[0] << 16) | ((int) ilrl_value[0]), ds_format);
		    adsl_formats = adsl_formats.m_append();			//for next format 
		    iml_space = iml_space2;
		 }
		 
		} 
		while(iml_space2 < iml_eol);		
		
		// An accepted format always appends one row for the next token, so the last appended row
		// holds no format and is cleaned here.
		adsl_formats.m_clean();		//for unused formats
		
		boolean bol_medialevelconnection = false;
		iml_linestart = iml_next;
		iml_next = m_findeol(byrp_message, iml_linestart, imp_end);
		
		// Visits each following line until the end of the section or message; iml_linestart and
		// iml_next are the current and next line starts.
		while(iml_next > iml_linestart && iml_next <= imp_end)
		{			
			// Line length after the two-byte "x=" prefix, line end included; lines with nothing
			// after the prefix are skipped.
			iml_len = iml_next - iml_linestart - 2;
			if(iml_len <= 0)
			{
				iml_linestart = iml_next;
				iml_next = m_findeol(byrp_message, iml_linestart, imp_end);
				continue;
			}
			
			// A line that is not "<letter>=" ends the section without marking it valid.
			if(byrp_message[iml_linestart + 1] != '=')
			    return iml_endofmedia;
			
			switch(byrp_message[iml_linestart]) 
			{
				case 'a': 
				{
				    // The colon search is bounded by the next line start; for a flag attribute the
				    // name ends before the line terminator.
				    iml_linestart = iml_linestart + 2;
				    iml_colon = pu.m_findnext(byrp_message, iml_linestart, iml_next, ':');				    
				    if(iml_colon < 0) 
				    {
				        iml_colon = iml_next;
				        if(byrp_message[iml_colon - 1] == 0x0a) 
				        {
				            iml_colon--;
				            if(byrp_message[iml_colon - 1] == 0x0d)
				                iml_colon--;
				        }				        
				    }
				    
				    iml_attribute = m_get_attribute(byrp_message, iml_linestart, iml_colon);
				    iml_linestart = iml_colon + 1;
				    // Value spans in this switch run to the next line start and so include the
				    // CR/LF.
				    iml_len = iml_next - iml_linestart;
				    switch(iml_attribute) 
				    {
				        case 7: 
				        {
				            imrl_media[20] = iml_linestart;
				            imrl_media[21] = iml_len;
				            break;
				        }
				        case 8: 
				        {
				            imrl_media[18] = iml_linestart;
				            imrl_media[19] = iml_len;
				            break;
				        }				        
				        case 9: 
				        {
				            imrl_media[49] = 9;
				            imrl_media[14] = iml_linestart - iml_len + 1;
				            imrl_media[15] = iml_len;
				            break;
				        }
				        case 10: 
				        {
				            imrl_media[49] = 10;
				            imrl_media[14] = iml_linestart - iml_len + 1;
				            imrl_media[15] = iml_len;
				            break;
				        }
				        case 11: 
				        {
				            imrl_media[49] = 11;
				            imrl_media[14] = iml_linestart - iml_len + 1;
				            imrl_media[15] = iml_len;
				            break;
				        }
				        case 12: 
				        {
				        	imrl_media[49] = 12;
				        	imrl_media[14] = iml_linestart - iml_len + 1;
				        	imrl_media[15] = iml_len;
				        	break;
				        }
				        // Values must be integers up to 60000; a bad value leaves the slots unset
				        // and the attribute ignored.
				        case 13:
				        {
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_len, 0, 60000, ilrl_value))
				            	break;
				
				            imrl_media[8] = iml_linestart;
				            imrl_media[9] = iml_len;
				            imrl_media[46] = (int) ilrl_value[0];
				            break;
				        }
				        case 14:
				        {
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_len, 0, 60000, ilrl_value))
				            	break;
				
				            imrl_media[10] = iml_linestart;
				            imrl_media[11] = iml_len;
				            imrl_media[47] = (int) ilrl_value[0];
				            break;
				        }
				        case 15: 
				        {
				            // The payload number before the first space must be 0..127 and match a
				            // format row of this section; otherwise the line is ignored.
				            iml_space = pu.m_findnext(byrp_message, iml_linestart, iml_next, ' ');
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_space - iml_linestart, 0, 127, ilrl_value))
				                break;
				            
				            adsl_formats = adsp_mediaformats;
				            boolean bol_found = false;
				            int[] imrl_fmt = null;
				            while(adsl_formats != null && !bol_found)
				            {
				            	imrl_fmt = adsl_formats.imrc_sub;
				                if(imrl_fmt[2] == (int) ilrl_value[0])
				                {
				                	bol_found = true;
				                	continue;
				                }
				
				                adsl_formats = adsl_formats.adsc_next;
				            }
				            
				            if(!bol_found || imrl_fmt == null)
				            {
				            	break;
				            }
				            
				            imrl_fmt[3] = iml_space;
									imrl_fmt[4] = iml_next - iml_space;
									iml_slash = pu.m_findnext(byrp_message, iml_space, iml_next, '/');
									iml_slash2 = pu.m_findnext(byrp_message, iml_slash + 1, iml_next, '/');
									if(iml_slash2 < 0)
									 iml_slash2 = iml_next;
						
									// For a dynamic number (outside 0..95) with an encoding name,
									// the media manager may supply a more specific format object;
									// it takes over the id and parameter list of the object
									// registered from the m= line, and the clock rate after the
									// first slash, e.g. 8000 in "101 telephone-event/8000".
									ds_format = dsl_payloadformats.get((imrl_media[0] << 16) | (int) ilrl_value[0]);
									ds_new_format = ds_format;
									if(ds_format != null && (ds_format.imc_id < 0 || ds_format.imc_id > 95) && iml_slash > 0)
									{
									  try
									{
										ds_new_format = c_mediamanager.get_payload_format(byrp_message, iml_space + 1, iml_slash, iml_slash2);
									}
									catch (c_mediaexception e)
									{
										// A failed lookup keeps the object registered from the m=
										// line.
										e.printStackTrace();
										ds_new_format = ds_format;
									}
									
									if(ds_new_format == null)
									     ds_new_format = ds_format;
							
									ds_new_format.imc_id = ds_format.imc_id;
									ds_new_format.dsc_parameterlist = ds_format.dsc_parameterlist;
									
									
									if(pu.m_checkint(byrp_message, iml_slash + 1, iml_next - iml_slash - 1, 0, -1, ilrl_value))
									      ds_new_format.im_rate = (int) ilrl_value[0];									
								
									}
						
									// Text after a second slash is passed on as encoding
									// parameters, e.g. the 2 in "opus/48000/2".
									if(iml_slash2 < iml_next) 
									{
									 ds_new_format.set_encoding_parameters(byrp_message, iml_slash2 + 1, iml_next);
									}						
									
									// The map entry is replaced so later readers and m_get_bytes
									// see the updated object.
									dsl_payloadformats.put((imrl_media[0] << 16) | imrl_fmt[2], ds_new_format);
									break;
				        }
				        case 16: 
				        {
				            iml_space = pu.m_findnext(byrp_message, iml_linestart, iml_next, ' ');
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_space - iml_linestart, 0, 127, ilrl_value))
				                break;
				            
				            adsl_formats = adsp_mediaformats;
				            boolean bol_found = false;
				            int[] imrl_fmt = null;
				            while(adsl_formats != null && !bol_found)
				            {
				            	imrl_fmt = adsl_formats.imrc_sub;
				                if(imrl_fmt[2] == (int) ilrl_value[0])
				                {
				                	bol_found = true;
				                	continue;
				                }
				
				                adsl_formats = adsl_formats.adsc_next;
				            }			            
				            
				            if(!bol_found || imrl_fmt == null)
				            	break;
				
				            // Records the fmtp span in the matching format row, then feeds each
				            // space-separated token after the payload number to
				            // set_format_parameters; a payload number without a registered format
				            // is skipped.
				            imrl_fmt[5] = iml_space;
				            imrl_fmt[6] = iml_next - iml_space;
				            ds_format = dsl_payloadformats.get((imrl_media[0] << 16) | (int) ilrl_value[0]);
				            if(ds_format == null)
				                break;
				            
				            do {
				                iml_spacenext = pu.m_findnext(byrp_message, iml_space + 1, iml_next, ' ');
				                if(iml_spacenext < 0) {
					                    iml_spacenext = iml_next;
				                }
				                ds_format.set_format_parameters(byrp_message, iml_space + 1, iml_spacenext);
				                iml_space = iml_spacenext;
				            } while(iml_space < iml_next);
				            
				            break;
				        }
				        // Each crypto line appends a row to the crypto list; a line that fails to
				        // parse cleans its row again.
				        case 17: 
				        {
				        	// Without a crypto list the section is disabled by setting its
				        	// announced port to 0.
				        	if(adsl_crypto == null) {
				        		imrl_media[45] = 0;
				        		break;
				        	}
				        	adsl_crypto = adsl_crypto.m_append();				        	
				        	imrl_crypto = adsl_crypto.imrc_sub;
				            if(!m_parse_crypto_attribute(byrp_message, iml_linestart, iml_next, imrl_crypto)) {
				            	adsl_crypto.m_clean();
				            	break;
				            }
				            
				            imrl_crypto[0] = imrl_media[0];				            
				            // Without a local crypto map only one suite is kept for the whole
				            // session: once any suite is stored, further crypto lines are skipped.
				            if(null == dsp_crypto_map && !dsl_cryptosuites.isEmpty())
				            	break;
				            
				            // The suite is matched by name against the caller's list under key 2;
				            // on success it is stored under (media index << 16) | tag, and the
				            // base64 key material after the 7-byte inline: prefix is decoded into
				            // it.
				            ci_cryptosuite ds_c_suite = c_cryptomanager.get_crypto_suite((dsp_crypto_map != null) 
				            					? dsp_crypto_map.get(2) 
				            					: null, 
				            					byrp_message, imrl_crypto[3], imrl_crypto[4]);
				            if(ds_c_suite != null) 
				            {
				                if(pu.m_checkint(byrp_message, imrl_crypto[1], imrl_crypto[2], 0, 0xffff, ilrl_outval)) 
				                {
				                    dsl_i_suite = new c_indexedcryptosuite(ds_c_suite, (int) ilrl_outval[0]);
				            		dsl_cryptosuites.put((imrl_media[0] << 16) | (int) ilrl_outval[0], dsl_i_suite);
				                    ds_c_suite.m_decodebase64_masters(byrp_message, imrl_crypto[5] + 7, imrl_crypto[6] - 7);
				                }
				            }
				        	break;
				        }
				        case 18:
				        {
				            // Accepts an integer or a decimal value with both parts in 0..60000,
				            // e.g. "29.97"; a bad value leaves the slots unset.
				            iml_dot = pu.m_findnext(byrp_message, iml_linestart, iml_linestart + iml_len, '.');
				            if(iml_dot > 0)
				            {
				                iml_intlen = iml_dot - iml_linestart;
				                iml_dot++;
				                if(!pu.m_checkint(byrp_message, iml_dot, iml_len - iml_intlen - 1, 0, 60000, null))
				                	break;
				            } 
				            else
				                iml_intlen = iml_len;
				            
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_intlen, 0, 60000, null))
				                break;
				            
				            imrl_media[22] = iml_linestart;
				            imrl_media[23] = iml_len;
				            break;
				        }
				        case 19: 
				        {					
				            // Only 0..10 is accepted.
				            if(!pu.m_checkint(byrp_message, iml_linestart, iml_len, 0, 10, ilrl_value))
				            	break;				
				            imrl_media[24] = iml_linestart;					//attribute offset 
				            imrl_media[25] = iml_len;						//attribute len
				            break;
				        }
				        case 20: 
				        {
				            imrl_media[12] = iml_linestart;
				            imrl_media[13] = iml_len;
				            break;
				        }
				        default: ;
				    }			    

				    break;
				}
				case 'b': 
				{
				    // Media-level b= lines are recorded with this section's media index.
				    m_get_sdp_bandwidth(byrp_message, iml_linestart + 2, iml_next, dsp_session.adsc_bandwidth, imrl_media[0]);
				    break;
				}
				case 'c': 
				{
					// A media c= line fills slots 30-40; only a successful parse counts as a
					// media-level connection.
					if(m_get_sdp_connection(byrp_message, iml_linestart + 2, iml_next, imrl_media, 30))
						bol_medialevelconnection = true;
					break;
				}
				case 'i': 
				{
					imrl_media[26] = iml_linestart + 2;
					imrl_media[27] = iml_len;
					break;
				}
				case 'k': 
			    {
			        imrl_media[28] = iml_linestart + 2;
			        imrl_media[29] = iml_len;
			        break;
			    }
				case 'm': 
			    {
				    // At the next m= line, a section with neither a session nor a media connection
				    // makes the whole message fail.
				    if(!bop_sessionconnection && !bol_medialevelconnection)
			        	return -1;
				    
				    assert(iml_next >= iml_endofmedia);
				    if(iml_next >= iml_endofmedia) 
				    { 
				        imrp_valid[0] = 1;
				        return iml_endofmedia;				    	
				    }
			    }
			}		
			
			iml_linestart = iml_next;
			iml_next = m_findeol(byrp_message, iml_linestart, imp_end);
		}		
		
		// A section without a direction attribute takes the session direction.
		if(imrl_media[49] == 0)
		   imrl_media[49] = dsp_session.imc_direction;
		
		// Copies session slots 26-36 onto media slots 30-40, the same layout shifted by 4, and
		// sets slot 41 so m_get_bytes writes no c= line for this section.
		if(imrl_media[35] == 0) 
		{
		  // no media level connection: use the session level one
		  imrl_offsets = dsp_session.imrc_sdpoffsets;
		  imrl_media[30] = imrl_offsets[26];
		  imrl_media[31] = imrl_offsets[27];
		  imrl_media[32] = imrl_offsets[28];
		  imrl_media[33] = imrl_offsets[29];
		  imrl_media[34] = imrl_offsets[30];
		  imrl_media[35] = imrl_offsets[31];
		  imrl_media[36] = imrl_offsets[32];
		  imrl_media[37] = imrl_offsets[33];
		  imrl_media[38] = imrl_offsets[34];
		  imrl_media[39] = imrl_offsets[35];
		  imrl_media[40] = imrl_offsets[36];
		  imrl_media[41] = 1;
		}
		
		imrp_valid[0] = 1;
		return iml_endofmedia;
	}

	/**
	 * Appends a bandwidth row for "AS:<n>", "CT:<n>" or "TIAS:<n>"; on an unknown type or a
	 * non-numeric value the new row is cleaned and the list head is returned, on success the new
	 * row.
	 */
	public static HEADERLIST m_get_sdp_bandwidth(byte[] byrp_message, int imp_start, int imp_end, HEADERLIST adsp_bandwidth, int imp_mediaindex)
	{
		int										iml_colon;
		int[]									imrl_items;
		HEADERLIST								adsl_bandwidth;       

        /**
         * imrl_items + 0: media index (-1 = session level)
         * 1: bw offset
         * 2: bw length
         * 3: numeric offset
         * 4: numeric length
         */
		
        if(adsp_bandwidth == null)
            adsp_bandwidth = new HEADERLIST(5, false);
        
        // The row is appended before validation so that a failure only needs to clean it.
        adsl_bandwidth = adsp_bandwidth.m_append();
        if(byrp_message[imp_end - 1] == 0x0a)
            imp_end--;
        
        if(byrp_message[imp_end - 1] == 0x0d)
            imp_end--;
        
        iml_colon = pu.m_findnext(byrp_message, imp_start, imp_end, ':');
        // Each type is compared against the text before the colon for its own length only.
        if(m_compare(byrp_message, imp_start, iml_colon, STR_BWTYPE_AS, 2) < 0)
            if(m_compare(byrp_message, imp_start, iml_colon, STR_BWTYPE_CT, 2) < 0)
                if(m_compare(byrp_message, imp_start, iml_colon, STR_BWTYPE_TIAS, 4) < 0) {
                    adsl_bandwidth.m_clean();
                    return adsp_bandwidth;
                }
        
        if(!pu.m_isnum(byrp_message, iml_colon + 1, imp_end - iml_colon - 1)) 
        {
            adsl_bandwidth.m_clean();
            return adsp_bandwidth;
        }

        imrl_items = adsl_bandwidth.imrc_sub;
        imrl_items[1] = imp_start;
        imrl_items[2] = iml_colon - imp_start;
        imrl_items[3] = iml_colon + 1;
        imrl_items[4] = imp_end - iml_colon - 1;
        imrl_items[0] = imp_mediaindex;
        
        return adsl_bandwidth;
	}
	
	/**
	 * Validates "r=<interval> <duration> <offset>..." as the imp_count-th repeat (1..3) of a time
	 * row and stores the line span in slots 2+(n-1)*2 and 3+(n-1)*2, so the second repeat uses
	 * slots 4/5. The interval must not start with '0' and at least one offset must follow the
	 * duration.
	 */
	public static boolean m_get_sdp_repeat(byte[] byrp_message, int imp_start, int imp_end, HEADERLIST adsp_time, int imp_count)
	{
		int										iml_space, iml_len, iml_space2;
		int[]									adsl_dest;
 
		// A null row, as passed after an invalid t= line, or a fourth repeat is rejected.
		if(adsp_time == null || (imp_count > 3))
		    return false;
		
		adsl_dest = adsp_time.imrc_sub;
		adsl_dest[2 + (imp_count - 1) * 2] = -1;
		adsl_dest[3 + (imp_count - 1) * 2] = 0;
		
		iml_len = imp_end - imp_start;		
		if(byrp_message[imp_end - 1] == 0x0a)
		    imp_end--;
		
		if(byrp_message[imp_end - 1] == 0x0d)
		    imp_end--;
				
		iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
		if(byrp_message[imp_start] == '0')
		    return false;
		
		if(!m_parse_timeandtimeunit(byrp_message, imp_start, iml_space))
		     return false;
		
		iml_space2 = pu.m_findnext(byrp_message, iml_space + 1, imp_end, ' ');
		if(!m_parse_timeandtimeunit(byrp_message, iml_space + 1, iml_space2))
		     return false;
		
		do {
		    iml_space = iml_space2 + 1;
		    iml_space2 = pu.m_findnext(byrp_message, iml_space, imp_end, ' ');
		    if(iml_space2 < 0) 
		    {
		        iml_space2 = imp_end;           
		    }
		    if(!m_parse_timeandtimeunit(byrp_message, iml_space, iml_space2))
		         return false;
		} 
		while(iml_space2 < imp_end);
		
        adsl_dest[2 + (imp_count - 1) * 2] = imp_start;
        adsl_dest[3 + (imp_count - 1) * 2] = iml_len;
        return true;
	}
	
	/**
	 * Appends a time row for "t=<start> <stop>"; each value is either exactly "0" or at least 10
	 * digits, and a nonzero stop may not precede a nonzero start. "0 0" passes, "123 0" fails. The
	 * new row is returned either way; an invalid one has been cleaned, which the caller detects
	 * through boc_valid.
	 */
	public static HEADERLIST m_get_sdp_time(byte[] byrp_message, int imp_start, int imp_end, HEADERLIST adsp_time)
	{
		HEADERLIST								adsl_time;
		int[]									adsl_dest;
		long									ill_start, ill_end;
		long[]									ilrl_outval = { 0 };
		int										iml_space, iml_len, iml_tstartlen, iml_tstoplen;
		
        /**
         * imrl_items + 0: time line offset 
         * 1: time line length
         * 2..7: repeat line offsets and lengths
         */
		
        if(adsp_time == null)
            adsp_time = new HEADERLIST(8, false);
        
        // The row is appended first and cleaned on any failure below; a valid row keeps the line
        // span, line end included, in slots 0/1.
        adsl_time = adsp_time.m_append();
        adsl_dest = adsl_time.imrc_sub;
        iml_len = imp_end - imp_start;
        if(byrp_message[imp_end - 1] == 0x0a)
            imp_end--;
        
        if(byrp_message[imp_end - 1] == 0x0d)
            imp_end--;
        
        iml_space = pu.m_findnext(byrp_message, imp_start, imp_end, ' ');
        iml_tstartlen = iml_space - imp_start;
        iml_tstoplen = (imp_end - iml_space) - 1;
        if((byrp_message[imp_start] == '0' && iml_tstartlen != 1) ||
                (byrp_message[imp_start] != '0' && iml_tstartlen < 10)) 
        {
            adsl_time.m_clean();
            return adsl_time;
        }
        
        if((byrp_message[iml_space + 1] == '0' && iml_tstoplen != 1) ||
                (byrp_message[iml_space + 1] != '0' && iml_tstoplen < 10)) 
        {
            adsl_time.m_clean();
            return adsl_time;
        }

        if(!pu.m_checkint(byrp_message, imp_start, iml_space - imp_start, 0, -1, ilrl_outval)) 
        {
            adsl_time.m_clean();
            return adsl_time;
        }
        
        ill_start = ilrl_outval[0];
        if(!pu.m_checkint(byrp_message, iml_space + 1, imp_end - iml_space - 1, 0, -1, ilrl_outval)) 
        {
            adsl_time.m_clean();
            return adsl_time;
        }
        
        ill_end = ilrl_outval[0];
        if(ill_end != 0 && ill_start != 0 && ill_end < ill_start) 
        {
            adsl_time.m_clean();
            return adsl_time;
        }
        
        adsl_dest[0] = imp_start;
        adsl_dest[1] = iml_len;
        return adsl_time;		
	}
	
	/**
	 * Parses a whole SDP message between imp_offset and imp_end and returns null only when
	 * byrp_message is null. boc_isvalid is set only if the mandatory lines v=, o=, s= and t= were
	 * found and no m= section aborted; failures are logged at level 900. Optional session lines
	 * are recognised only in the order i, u, e, p, c, b*, t with r*, z, k, a*, followed by m*
	 * sections.
	 */
	public static c_sdpsession m_parsesdp(byte[] byrp_message, int imp_offset, int imp_end, Map<Integer, List<c_indexedcryptosuite>> dsp_crypto_map)
	{
    	int										iml_startmessage;
    	int										iml_eol, iml_eol2, iml_next, iml_attribute, iml_mediaindex;
    	int[]									imrl_valid;
    	int[]									imrl_dest;
		c_sdpsession							dsl_sdpmessage;
		HEADERLIST								adsl_bandwidth, adsl_time, adsl_media, adsl_mediaformats, adsl_mediacrypto, adsl_newtime;
		
		if(byrp_message == null)
		    return null;
		
		dsl_sdpmessage = new c_sdpsession(byrp_message);
		imrl_dest = dsl_sdpmessage.imrc_sdpoffsets;		
		adsl_bandwidth = null;

		// The time list gets its head row here; each t= line is appended to it.
		if(dsl_sdpmessage.adsc_time == null)
		    dsl_sdpmessage.adsc_time = new HEADERLIST(8, false);
		
		adsl_time = dsl_sdpmessage.adsc_time;
		adsl_media = dsl_sdpmessage.adsc_media;
		adsl_mediaformats = dsl_sdpmessage.adsc_mediaformats;
		adsl_mediacrypto = dsl_sdpmessage.adsc_mediacrypto;
		
		// Leading empty CRLF lines are skipped.
		while(byrp_message[imp_offset] == 0x0d && byrp_message[imp_offset + 1] == 0x0a)
		    imp_offset += 2;
		
		iml_startmessage = imp_offset;
		// Compares "v=0"; the returned offset lies past the version, so the next m_findeol gives
		// the start of the o= line.
		imp_offset = m_compare(byrp_message, imp_offset, imp_end, STR_SDP_VER, 3);
		if(imp_offset <= 0) { 
		    c_debug.m_writetolog(900, "SDP - Invalid SDP Version", byrp_message, iml_startmessage, imp_end - iml_startmessage);
		    return dsl_sdpmessage;
		}
		
		imp_offset = m_findeol(byrp_message, imp_offset, imp_end);
		iml_eol = m_findeol(byrp_message, imp_offset, imp_end);
		if(iml_eol < 0) {
		    c_debug.m_writetolog(900, "SDP - Incomplete SDP message - expected session after origin", byrp_message, imp_offset, imp_end - imp_offset);
		    return dsl_sdpmessage;
		}
		
		if(!m_get_sdp_origin(byrp_message, imp_offset, iml_eol, imrl_dest)) {
		    c_debug.m_writetolog(900, "SDP - Invalid Originator", byrp_message, imp_offset, iml_eol - imp_offset);
		    return dsl_sdpmessage;
		}
		
		imp_offset = m_compare(byrp_message, iml_eol, imp_end, STR_SDP_SESSION, 2);
		if(imp_offset < 0) {
		    c_debug.m_writetolog(900, "SDP - expected s=", byrp_message, iml_eol, imp_end - iml_eol);
		    return dsl_sdpmessage;
		}
		
		iml_eol = m_findeol(byrp_message, imp_offset, imp_end);
		if(iml_eol < 0) {
		    c_debug.m_writetolog(900, "SDP - Incomplete message - expected session name", byrp_message, imp_offset, imp_end - imp_offset);
		    return dsl_sdpmessage;
		}
		
		imrl_dest[12] = imp_offset;
		imrl_dest[13] = iml_eol - imp_offset;
		iml_eol2 = m_findeol(byrp_message, iml_eol, imp_end);
		if(iml_eol2 < 0) {
		    c_debug.m_writetolog(900, "SDP - Incomplete message - expected connection", byrp_message, iml_eol, imp_end - iml_eol);
		    return dsl_sdpmessage;
		}
		
		// Each optional line is tried at iml_eol, the current line start, with iml_eol2 the next
		// line start; when present, both move on by one line. A missing i= or u= leaves -1 in its
		// offset slot, which m_get_bytes treats as absent.
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_INFO, 2);
		imrl_dest[14] = iml_next;
		if(iml_next > 0) 
		{
		    imrl_dest[15] = iml_eol2 - iml_next;
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        c_debug.m_writetolog(900, "SDP - Incomplete message - expected connection after Info", byrp_message, iml_next, imp_end - iml_next);
		        return dsl_sdpmessage;
		    }
		}
		
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_URI, 2);
		imrl_dest[16] = iml_next;
		if(iml_next > 0) 
		{
		    imrl_dest[17] = iml_eol2 - iml_next;
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        c_debug.m_writetolog(900, "SDP - Incomplete message - expected connection after uri", byrp_message, iml_next, imp_end - iml_next);
		        return dsl_sdpmessage;
		    }
		}
		
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_EMAIL, 2);
		if(iml_next > 0) 
		{
		    m_get_sdp_email(byrp_message, iml_next, iml_eol2, imrl_dest);
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        c_debug.m_writetolog(900, "SDP - Incomplete message - expected connection after email", byrp_message, iml_next, imp_end - iml_next);
		        return dsl_sdpmessage;
		    }
		}
		
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_PHONE, 2);
		if(iml_next > 0) 
		{
		    m_get_sdp_phone(byrp_message, iml_next, iml_eol2, imrl_dest);
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        c_debug.m_writetolog(900, "SDP - Incomplete message - expected connection after phone", byrp_message, iml_next, imp_end - iml_next);
		        return dsl_sdpmessage;
		    }
		}
		
		// Remembered so m_get_sdp_media can reject sections that lack their own c= line.
		boolean bol_sessionlevelconnection = false;
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_CONNECTION, 2);
		if(iml_next > 0) 
		{
		    if(m_get_sdp_connection(byrp_message, iml_next, iml_eol2, imrl_dest, 26))
		    	bol_sessionlevelconnection = true;
		    
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        c_debug.m_writetolog(900, "SDP - Incomplete message - expected Time", byrp_message, iml_next, imp_end - iml_next);
		        return dsl_sdpmessage;
		    }
		}
		
		do {
		    iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_BANDWIDTH, 2);
		    if(iml_next > 0) 
		    {
			    // The first b= line creates the list; later lines append through the row returned
			    // last.
			    if(dsl_sdpmessage.adsc_bandwidth == null) 
				{
					dsl_sdpmessage.adsc_bandwidth = new HEADERLIST(5, false);
					adsl_bandwidth = dsl_sdpmessage.adsc_bandwidth;
				}

			    adsl_bandwidth = m_get_sdp_bandwidth(byrp_message, iml_next, iml_eol2, adsl_bandwidth, -1);
		        iml_eol = iml_eol2;
		        iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		        if(iml_eol2 < 0) 
		        {
		            c_debug.m_writetolog(900, "SDP - Incomplete message - expected time after bandwidth", byrp_message, iml_next, imp_end - iml_next);
		            return dsl_sdpmessage;
		        }
		    }
		}
		while(iml_next > 0);

		do {
		    iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_TIME, 2);
		    if(iml_next > 0) 
		    {
		        // An invalid t= line is dropped, and its r= lines are then passed a null row,
		        // which m_get_sdp_repeat rejects.
		        adsl_newtime = m_get_sdp_time(byrp_message, iml_next, iml_eol2, adsl_time);
		        if(adsl_newtime != null && adsl_newtime.boc_valid)
		        	adsl_time = adsl_newtime;
		        else
		        	adsl_newtime = null;
		        
		        iml_eol = iml_eol2;
		        iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		        if(iml_eol2 < 0) 
		        {
		            iml_eol2 = imp_end;
		            assert(iml_eol == iml_eol2);
		        }
		        
		        // Each r= line after a t= line gets the next repeat number.
		        int iml_repeatcount = 0, iml_nextrepeat = 0;
		        do {		        	
		        	iml_nextrepeat = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_REPEAT, 2);
		        	if(iml_nextrepeat > 0) {
		        		iml_repeatcount++;		
		        		m_get_sdp_repeat(byrp_message, iml_nextrepeat, iml_eol2, adsl_newtime, iml_repeatcount);
		        		iml_eol = iml_eol2;
	                    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
	                    if(iml_eol2 < 0) {
	                        iml_eol2 = imp_end;
	                        assert(iml_eol == iml_eol2);
	                    }
		        	}	        		
		        } while(iml_nextrepeat > 0);
		    }
		}
		while(iml_next > 0);
		
		if(adsl_time == null) 
		{
		    c_debug.m_writetolog(900, "SDP - Incomplete message - time not found or invalid");
		    return dsl_sdpmessage;
		}
		
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_TIMEZONE, 2);
		imrl_dest[22] = iml_next;
		if(iml_next > 0) 
		{
		    m_get_sdp_timezone(byrp_message, iml_next, iml_eol2, imrl_dest);
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) {
		        iml_eol2 = imp_end;
		        assert(iml_eol == iml_eol2);
		    }
		}
		
		iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_KEY, 2);
		imrl_dest[24] = iml_next;
		if(iml_next > 0) 
		{
		    m_get_sdp_key(byrp_message, iml_next, iml_eol2, imrl_dest);
		    iml_eol = iml_eol2;
		    iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		    if(iml_eol2 < 0) 
		    {
		        iml_eol2 = imp_end;
		        assert(iml_eol == iml_eol2);
		    }
		}
		
		do 
		{
		    // iml_eol is advanced before the call so m_get_sdp_attribute receives the attribute
		    // line's own end.
		    iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_ATTRIBUTE, 2);
		    if(iml_next > 0) 
		    {
		    	iml_eol = iml_eol2;
		        iml_eol2 = m_findeol(byrp_message, iml_eol2, imp_end);
		        if(iml_eol2 < 0) 
		        {
		            iml_eol2 = imp_end;
		            assert(iml_eol == iml_eol2);
		        }
		        
		        iml_attribute = m_get_sdp_attribute(byrp_message, iml_next, iml_eol, dsl_sdpmessage);
		        switch(iml_attribute) 
		        {
		        	case 9: 
		        	case 10: 
		        	case 11: 
		        	case 12: 
		        	{
		        		dsl_sdpmessage.imc_direction = iml_attribute;
		        		break;
		        	}
		        	default: ;
		        }
		    }
		}
		while(iml_next > 0);
		
		// Media indexes count from 0 in message order and form the upper 16 bits of every format
		// and crypto map key.
		iml_mediaindex = 0;
		imrl_valid = new int[] { 1 }; 
			
		
	    do {
	        iml_next = m_compare(byrp_message, iml_eol, iml_eol2, STR_SDP_MEDIA, 2);
	        if(iml_next > 0) 
	        {
	            // Each m= section gets a new row in all three lists before it is parsed, even if
	            // it later fails.
	            if(adsl_media == null) 
	            {
	                adsl_media = new HEADERLIST(52);
	                dsl_sdpmessage.adsc_media = adsl_media;
	            } 
	            else
	                adsl_media = adsl_media.m_append();
	            
	            if(adsl_mediaformats == null) 
	            {
	                adsl_mediaformats = new HEADERLIST(8);
	                dsl_sdpmessage.adsc_mediaformats = adsl_mediaformats;
	            } 
	            else
	                adsl_mediaformats = adsl_mediaformats.m_append();
	            
			    if(adsl_mediacrypto == null) 
				{
			    	adsl_mediacrypto = new HEADERLIST(8, false);
				    dsl_sdpmessage.adsc_mediacrypto = adsl_mediacrypto;
				} 
				else
				    adsl_mediacrypto = adsl_mediacrypto.m_append();

			    adsl_media.imrc_sub[0] = iml_mediaindex++;
	            
	            // The result is the LF before the next m= line, so iml_next + 1 is that line's
	            // start.
	            iml_next = m_get_sdp_media(byrp_message, iml_next, imp_end, adsl_media, adsl_mediaformats, dsl_sdpmessage, adsl_mediacrypto, bol_sessionlevelconnection, imrl_valid, dsp_crypto_map);
	            if(iml_next < 0) 
	            {
	                c_debug.m_writetolog(900, "SDP - Incomplete message - expected time after bandwidth", byrp_message, iml_eol, iml_eol2 - iml_eol);
	                return dsl_sdpmessage;
	            }
	            
	            // A section rejected without aborting has its rows cleaned, and parsing continues
	            // with the next section.
	            if(imrl_valid[0] < 0) 
	            {
	            	adsl_media.m_clean();
	                adsl_mediaformats.m_clean();
	                adsl_mediacrypto.m_clean();
	            }
	            
	            iml_eol = iml_next + 1;
	            iml_eol2 = m_findeol(byrp_message, iml_eol, imp_end);
	        }
	    }
	    while(iml_next > 0);
	    
	    // Reached only when no step above returned early.
	    dsl_sdpmessage.boc_isvalid = true;
		return dsl_sdpmessage;
	}

	/**
	 * Transport protocol of a media section, with its SDP token as the string form; UNKNOWN
	 * renders as an empty string.
	 */
	public enum c_protocol
	{		
	    UDP("udp"),
	    RTP_AVP("RTP/AVP"),
	    RTP_SAVP("RTP/SAVP"),
	    UNKNOWN("");

	    private final String str_value;

	    private c_protocol(String strp_value)
	    {
	        this.str_value = strp_value;
	    }

	    @Override
	    public String toString()
	    {
	        return this.str_value;
	    }
	}
	
	/**
	 * Maps the codes from dsrr_sdp_mediaprotocol; any other code, including 0 for an unrecognised
	 * token, gives UNKNOWN.
	 */
	private static c_protocol m_convert_mediaprotocol(int iml_protocol)
	{
	    switch(iml_protocol) 
	    {
	        case 1: return c_protocol.RTP_AVP;
	        case 2: return c_protocol.RTP_SAVP;
	        case 3: return c_protocol.UDP;
	        default: return c_protocol.UNKNOWN;
	    }
	}	

	
	/**
	 * Writes a local offer as SDP text with one audio m= line listing the supported formats for
	 * dsp_mediaset, plus optional direction and crypto lines, and parses it back with m_parsesdp
	 * so the result has the same tables as a received description. Session id and version come
	 * from ilrp_params when positive, otherwise from the current time, with the version defaulting
	 * to the id.
	 */
	public static c_sdpsession create_default_session(byte[] strp_ineta, int imp_port, Set<Integer> dsp_mediaset, int imp_direction, Map<Integer, List<c_indexedcryptosuite>> dsp_crypto_map, long[] ilrp_params)
	{
		c_request								dsl_request;
		c_sdpsession							adsl_session;
		long									ill_sessionid, ill_sessionver;
		
		dsl_request = new c_request(512);
		dsl_request.m_addstring(STR_SDP_VER);										//v=0
		dsl_request.m_endline();
		dsl_request.m_addstring(STR_SDP_ORIGIN);									//o=[username] [sessionid] [version] [nwtype] [ip4] [internal ip]
		dsl_request.m_addchar('-');													//o=-
		dsl_request.m_addspace();
		
		// Example: params {0, 5} give id = current time and version 5; null params give the
		// current time for both.
		if(ilrp_params == null) 
			ill_sessionver = ill_sessionid = System.currentTimeMillis();
		else {
			if(ilrp_params[0] <= 0)
				ill_sessionid = System.currentTimeMillis();
			else ill_sessionid = ilrp_params[0];
			if(ilrp_params[1] <= 0)
				ill_sessionver = ill_sessionid;
			else ill_sessionver = ilrp_params[1];
		}
		
		dsl_request.m_addint(ill_sessionid);										//o=-<sessionid>
		dsl_request.m_addspace();
		dsl_request.m_addint(ill_sessionver);											//o=-<sessionid> <ticks>
		dsl_request.m_addspace();
		dsl_request.m_addstring(STR_SDP_NETTYPE);									//o=-<sessionid> <ticks> IN
		dsl_request.m_addspace();
		dsl_request.m_addstring(STR_SDP_ADDRTYPE_IP4);								//o=-<sessionid> <ticks> IN IP4
		dsl_request.m_addspace();
		dsl_request.m_addstring(strp_ineta);										//o=-<sessionid> <ticks> IN IP4 127.0.0.1
		dsl_request.m_endline();
		dsl_request.m_addstring(STR_SDP_SESSION);									//s=
		dsl_request.m_addstring(STR_HOBPHONE_SESSION);								//s=<session name>
		dsl_request.m_endline();
		dsl_request.m_addstring(STR_SDP_INFO);										//i=<client version>
		dsl_request.m_addstring(STR_HOBPHONE_VERSION);
		dsl_request.m_endline();
		dsl_request.m_addstring(STR_SDP_URI);										//u=<uri>
		dsl_request.m_addstring(STR_HOBPHONE_URI);
		dsl_request.m_endline();
	
		dsl_request.m_addstring(STR_SDP_CONNECTION);
		dsl_request.m_addstring(STR_SDP_NETTYPE);
		dsl_request.m_addspace();
		dsl_request.m_addstring(STR_SDP_ADDRTYPE_IP4);
		dsl_request.m_addspace();
		
		// Directions 11 and 12 announce the fixed STR_HOBPHONE_NULLIP address instead of
		// strp_ineta.
		if( (imp_direction == 11) || (imp_direction == 12) )
			dsl_request.m_addstring(STR_HOBPHONE_NULLIP);
		else
			dsl_request.m_addstring(strp_ineta);
					
		dsl_request.m_endline();
		
		// "t=0 0" satisfies m_get_sdp_time's rule that a value is either exactly 0 or at least 10
		// digits.
		dsl_request.m_addstring(STR_SDP_TIME);
		dsl_request.m_addint(0L); 
		dsl_request.m_addspace();
		dsl_request.m_addint(0L); 
		dsl_request.m_endline();	
		dsl_request.m_addstring(STR_SDP_ATTRIBUTE);
		dsl_request.m_addstring(STR_SDP_ATOOL);
		dsl_request.m_addstring(STR_HOBPHONE_TOOL);
		dsl_request.m_endline();
		
		dsl_request.m_addstring(STR_SDP_MEDIA);
		dsl_request.m_addstring(STR_MEDIATYPE_AUDIO);
		dsl_request.m_addspace(); 
		dsl_request.m_addint(imp_port);
		dsl_request.m_addspace(); 
    	boolean bol_hascrypto = (dsp_crypto_map != null && dsp_crypto_map.get(2) != null); 
    	if(bol_hascrypto) 
    	{
	        dsl_request.m_addstring(STR_MEDIAPROT_RTPAVP); 
    	}
    	else
	        dsl_request.m_addstring(STR_MEDIAPROT_RTPAVP);					//RTP/AVP
		
		// The payload numbers on the m= line and the format lines written below come from the same
		// list in the same order.
		List<ca_payloadformat> adsl_payloadformats = c_mediamanager.get_supported_payload_formats(dsp_mediaset);
		for(ca_payloadformat ds_payload_format : adsl_payloadformats)
		{
			dsl_request.m_addspace();
			dsl_request.m_addint(ds_payload_format.imc_id);
		}
			
		dsl_request.m_endline();
		
		for(ca_payloadformat ds_payload_format : adsl_payloadformats)
			ds_payload_format.m_add_as_bytearray(dsl_request);

		
		// Directions 9 and 10 write no attribute line, so the parsed result takes the default
		// direction 10.
		switch(imp_direction) 
		{
			case 11: 
			{
				dsl_request.m_addstring(STR_SDP_ATTRIBUTE);
				dsl_request.m_addstring(STR_ATTRIBUTE_SENDONLY);
				dsl_request.m_endline();
				break;
			}
			case 12: 
			{
				dsl_request.m_addstring(STR_SDP_ATTRIBUTE);
				dsl_request.m_addstring(STR_ATTRIBUTE_INACTIVE);
				dsl_request.m_endline();
				break;
			}
			default: ;
		}
		
	  	// Each suite listed under key 2 becomes an a=crypto line with its index, name and base64
	  	// master keys after inline:.
	  	if(dsp_crypto_map != null) 
		{
		  	List<c_indexedcryptosuite> ds_crypto_list = dsp_crypto_map.get(2);
		  	if(ds_crypto_list != null) 
			{				
		  		for(c_indexedcryptosuite dsl_crypto : ds_crypto_list) 
				{
		  			dsl_request.m_addstring(STR_MEDIA_ACRYPTO);
		  		    dsl_request.m_addint(dsl_crypto.im_index);
		  		    dsl_request.m_addspace();
		  		    dsl_request.m_addstring(dsl_crypto.ds_cryptosuite.m_get_name().getBytes());
		  		    dsl_request.m_addspace();
		  		    dsl_request.m_addstring(STR_MEDIA_ACRYPTO_INLINE);
		  		    dsl_request.m_addstring(dsl_crypto.ds_cryptosuite.m_encodebase64_masters_as_bytes());
			        dsl_request.m_endline();
		  		}
		  	}
		}
		
		// The terminating 0 lets toString find the end of the text; parsing itself stops at
		// imc_offset.
		dsl_request.m_addchar('\0');
		adsl_session = m_parsesdp(dsl_request.byrc_request, 0, dsl_request.imc_offset, dsp_crypto_map);
		// Set after parsing, since the parse leaves imrc_params at 0.
		adsl_session.m_setparams(ill_sessionid, ill_sessionver);
		
		assert(adsl_session.boc_isvalid);
		
		return adsl_session;
	}
	
	/**
	 * Stores id and version for the o= line and for later calls to m_setsessioncontent.
	 */
	private void m_setparams(long ilp_sessionid, long ilp_sessionver)
	{
		imrc_params[0] = ilp_sessionid;
		imrc_params[1] = ilp_sessionver;		
	}
	
	/**
	 * Turns a parsed remote description into the local view: the session and each media connection
	 * address become byrp_ip, with the original offset/length kept in session slots 32/33 and
	 * media slots 36/37, and connections become unicast with TTL 0 and count 1. The remote port
	 * moves to media slot 50 while slot 45 gets the local port, and each media direction is
	 * mirrored against imp_direction. Finally the origin address also becomes byrp_ip.
	 */
	protected void invert(byte[] byrp_ip, int imp_len, Map<Integer, ci_transport> dsp_con_map, int imp_direction)
	{
		int										iml_iplen = imp_len, iml_offset, iml_direction;
		HEADERLIST								dsl_media;
		ci_transport							dsl_con;
		c_networklocator						ds_loc;

	    // Applied only when a session c= address was parsed.
	    if(imrc_sdpoffsets[31] > 0) 
	    {
	    	imrc_sdpoffsets[32] = imrc_sdpoffsets[30];
	    	imrc_sdpoffsets[33] = imrc_sdpoffsets[31];
	    	// The new text is appended to dsc_extra and referenced by its negated start offset;
	    	// e.g. a start of 8 is stored as -8.
	    	iml_offset = dsc_extra.imc_offset * -1;
	    	imrc_sdpoffsets[30] = iml_offset;
	    	imrc_sdpoffsets[31] = iml_iplen;
	      
	    	dsc_extra.m_addstring(byrp_ip);
	      
	    	imrc_sdpoffsets[36] = 0;
	    	imrc_sdpoffsets[34] = 0;
	    	imrc_sdpoffsets[35] = 1;
	    }

		dsl_media = adsc_media;
		while(dsl_media != null)
		{
			// Media sections that copied the session connection also have slot 35 set, so they are
			// rewritten here too.
			if(dsl_media.imrc_sub[35] > 0) 
			{
			    dsl_media.imrc_sub[36] = dsl_media.imrc_sub[34];
			    dsl_media.imrc_sub[37] = dsl_media.imrc_sub[35];
			    dsl_media.imrc_sub[34] = dsc_extra.imc_offset * -1;
			    dsl_media.imrc_sub[35] = iml_iplen;
			      
			    dsc_extra.m_addstring(byrp_ip);
			      
			    dsl_media.imrc_sub[40] = 0;
			    dsl_media.imrc_sub[38] = 0;
			    dsl_media.imrc_sub[39] = 1;
			}
			
			// Only sections with a nonzero announced port get a new port.
			if(dsl_media.imrc_sub[45] != 0)
			{
				dsl_media.imrc_sub[50] = dsl_media.imrc_sub[45];
				
				// The local port comes from the transport stored under the key equal to the media
				// type, 1 or 2; without such a transport, slot 45 keeps the remote port.
				switch(dsl_media.imrc_sub[1]) 
				{
					case 1:
					{
			        	dsl_con = dsp_con_map.get(1);
						if(dsl_con != null) 
		  				{
							ds_loc = (c_networklocator) dsl_con.get_local();
							dsl_media.imrc_sub[45] = ds_loc.get_port();
		  				}

						break;
					}
					case 2:
					{
				        dsl_con = dsp_con_map.get(2);
						if(dsl_con != null) 
				      	{
				        	ds_loc = (c_networklocator) dsl_con.get_local(); 
				        	dsl_media.imrc_sub[45] = ds_loc.get_port();
				      	}

				    	break; 
					}
					default: ;
				}			
			}
			
			iml_direction = dsl_media.imrc_sub[49];
			// Direction table, remote to local: with imp_direction 9, remote 9 or 12 become 12 and
			// 10 or 11 become 9; with 11, remote 9 or 10 become 11 and 11 or 12 become 12; with
			// 12, everything becomes 12; otherwise remote 9 becomes 11, 11 becomes 9 and other
			// values stay.
			switch(imp_direction) 
			{
				case 9: 
				{
					switch(iml_direction) 
					{
						case 9: 
						case 12:
					    	dsl_media.imrc_sub[49] = 12;
					    	break;
					    
					    case 10:
					    case 11: 
					    	dsl_media.imrc_sub[49] = 9;
					    	break;
					    default: ;
					}
			        break;
				}
				case 11: 
				{
					switch(iml_direction) 
					{
						case 9: 
						case 10:
					    	dsl_media.imrc_sub[49] = 11;
					    	break;
					    
					    case 11:
					    case 12: 
					    	dsl_media.imrc_sub[49] = 12;
					    	break;
					    default: ;
					}
			        break;
				}
				case 12:
				        dsl_media.imrc_sub[49] = 12;
				        break;
				default: 
				{
					switch(iml_direction) 
					{
						case 9: 
							dsl_media.imrc_sub[49] = 11; 
							break;
						
						case 11: 
					        dsl_media.imrc_sub[49] = 9; 
					        break;
						default: ;
					}
				}					
			}
			dsl_media = dsl_media.adsc_next;
		}
	      
		// The origin address in slots 10/11 is pointed at byrp_ip as well.
		iml_offset = dsc_extra.imc_offset;
		imrc_sdpoffsets[10] = iml_offset * -1;
		imrc_sdpoffsets[11] = iml_iplen;
		dsc_extra.m_addstring(byrp_ip);
	}
	
	/**
	 * Sorts the formats of one media index into a target list: unsupported ones are removed from
	 * the map itself, supported ones are appended to dsp_target_list and their media type added to
	 * ds_marker_set. Returns true if any format was accepted. Iteration follows the map's
	 * insertion order, so the first accepted format is the one get_primary_*_payload_format
	 * returns.
	 */
	private static boolean m_filter_payload_formats(int imp_mediaindex, Map<Integer, ca_payloadformat> ds_map, List<ca_payloadformat> dsp_target_list, Set<Integer> ds_marker_set)
	{
		int										iml_index;		
		boolean									bol_found;

		bol_found = false;
		Iterator<Map.Entry<Integer, ca_payloadformat>> 			ds_iterator = ds_map.entrySet().iterator();
		while(ds_iterator.hasNext())
		{
			ca_payloadformat					ds_format;
			Map.Entry<Integer, ca_payloadformat> 			ds_entry = ds_iterator.next();
			
			iml_index = ds_entry.getKey();
			if(imp_mediaindex != (iml_index >> 16))
				continue;
				
			ds_format = ds_entry.getValue();
			if(!c_mediamanager.is_supported(ds_format))
			{
				ds_iterator.remove();
				continue;
			}
			
			dsp_target_list.add(ds_format);
			ds_marker_set.add(ds_format.m_getmediatype());
			bol_found = true;
		}

		return bol_found;
	}
	
	/**
	 * Collects the media types of sections whose parsed port (slot 50) is nonzero and whose
	 * direction is not 12.
	 */
	public Set<Integer> get_active_media_set()
	{
		Set<Integer>							ds_set;
		HEADERLIST								dsl_media;
		
		ds_set = new HashSet<Integer>();
		dsl_media = adsc_media;
		while(dsl_media != null) 
		{
			int[] imrl_media = dsl_media.imrc_sub;
			if(imrl_media[50] > 0 && imrl_media[49] != 12)
				ds_set.add(imrl_media[1]);
			dsl_media = dsl_media.adsc_next;
		}
		
		return ds_set;
	}	

	/**
	 * Union of the media types in both format lists and of every media section, in ascending
	 * order.
	 */
	public Set<Integer> get_present_media_set()
	{
		Set<Integer>							ds_media_set = new TreeSet<Integer>();
		
		for(ca_payloadformat ds_format : dsc_outgoing_formats)
			ds_media_set.add(ds_format.m_getmediatype());
		
		for(ca_payloadformat ds_format : dsc_incoming_formats)
			ds_media_set.add(ds_format.m_getmediatype());
		
		for(HEADERLIST dsl_media = adsc_media; dsl_media != null; dsl_media = dsl_media.adsc_next)
		{			
			int[] imrl_media = dsl_media.imrc_sub;			
			ds_media_set.add(imrl_media[1]);
		}
		
		return ds_media_set;
	}	
	
	/**
	 * Prepares a parsed remote description to be sent back as the local answer. After invert, it
	 * writes a new session id, the version and the system user name into dsc_extra for the o=
	 * line. Then, for each media section, it filters the offered formats into the incoming and/or
	 * outgoing lists by direction, lowering the direction or zeroing the port when a side has no
	 * supported format or its media type was already handled by an earlier section.
	 */
	public void m_setsessioncontent(Map<Integer, ci_transport> dsp_con_map, byte[] byrp_ineta, int imp_direction, long[] imrp_params)
	{
		int										iml_userlen;
		byte[]									byrl_username;		
		int										iml_offset;
		long									ill_sessionid, ill_sessionver;

		Set<Integer> ds_channel_processed_outgoing, ds_channel_processed_incoming;
		
		invert(byrp_ineta, byrp_ineta.length, dsp_con_map, imp_direction);
		
		iml_offset = dsc_extra.imc_offset;
		imrc_sdpoffsets[2] = iml_offset * -1;
		// The session id is always the current time in milliseconds; only the version honours
		// imrp_params or an earlier value.
		ill_sessionid = System.currentTimeMillis();
		dsc_extra.m_addint(ill_sessionid);
		imrc_sdpoffsets[3] = dsc_extra.imc_offset - iml_offset;
		
		// Example: with imrp_params null and imrc_params[1] 0, the version equals the new id; with
		// imrp_params {x, 7} it becomes 7 and is also stored in imrc_params[1].
		if(imrp_params == null) 
		{
			if(imrc_params[1] <= 0) 
			{
				ill_sessionver = ill_sessionid;
				imrc_params[1] = ill_sessionver;
			}
			else
				ill_sessionver = imrc_params[1];
		}
		else
			ill_sessionver = imrc_params[1] = imrp_params[1];
		
		iml_offset = dsc_extra.imc_offset;
		imrc_sdpoffsets[4] = iml_offset * -1;
		dsc_extra.m_addint(ill_sessionver);
		imrc_sdpoffsets[5] = dsc_extra.imc_offset - iml_offset;
		
		iml_offset = dsc_extra.imc_offset;
		imrc_sdpoffsets[0] = iml_offset * -1;
		// Whitespace in the user name becomes '_' because the o= fields are separated by spaces.
		byrl_username = System.getProperty ("user.name").replaceAll("\\s","_").getBytes();
		iml_userlen = byrl_username.length;
		dsc_extra.m_addstring(byrl_username);
		imrc_sdpoffsets[1] = dsc_extra.imc_offset - iml_offset;
		
		// Per media type, the first section that accepts formats for a side owns that side; later
		// sections of the same type lose it.
		ds_channel_processed_outgoing = new HashSet<Integer>();
		ds_channel_processed_incoming = new HashSet<Integer>();		
		for(HEADERLIST dsl_media = adsc_media; dsl_media != null; dsl_media = dsl_media.adsc_next)
		{
			int dsl_mediatype;		
			boolean bol_ignore;
			
			int[] imrl_media = dsl_media.imrc_sub;
			
			// A section still without a direction takes imp_direction.
			if(imrl_media[49] == 0) 
			{
				imrl_media[49] = imp_direction;
				assert(imp_direction != 0);
			}
			
			dsl_mediatype = imrl_media[1];
			switch(imrl_media[49]) 
			{
				case 9: //Incoming
				{
					// No supported format, or a media type already served by an earlier receiving
					// section, sets the announced port to 0.
					if(!ds_channel_processed_incoming.contains(dsl_mediatype))
					{
						if(!m_filter_payload_formats(imrl_media[0], dsc_payload_format_map, dsc_incoming_formats, ds_channel_processed_incoming))
							imrl_media[45] = 0;
						
						if(imrl_media[45] > 0)
							ds_channel_processed_incoming.add(dsl_mediatype);
					}
					else
						imrl_media[45] = 0;
					
					break;
				}					
				case 11: //Outgoing
				{
					if(!ds_channel_processed_outgoing.contains(dsl_mediatype))
					{
						if(!m_filter_payload_formats(imrl_media[0], dsc_payload_format_map, dsc_outgoing_formats, ds_channel_processed_outgoing))
							imrl_media[45] = 0;
						
						if(imrl_media[45] > 0)
							ds_channel_processed_outgoing.add(dsl_mediatype);
					}
					else
						imrl_media[45] = 0;					
					
					break;
				}
				// Two-way or inactive: the send side is tried first, falling back to direction 9
				// when it fails. Then the receive side is tried; if it is unavailable, 10 becomes
				// 11 and any other value becomes 10 with port 0. E.g. a 10 section whose receive
				// side was taken by an earlier section ends as 11.
				case 10:
				case 12:
				{
					if(!ds_channel_processed_outgoing.contains(dsl_mediatype))
					{
						if(!m_filter_payload_formats(imrl_media[0], dsc_payload_format_map, dsc_outgoing_formats, ds_channel_processed_outgoing))
							imrl_media[49] = 9;
						
						if(imrl_media[45] > 0)
							ds_channel_processed_outgoing.add(dsl_mediatype);
					}
					else
						imrl_media[49] = 9;					
						
					bol_ignore = ds_channel_processed_incoming.contains(dsl_mediatype);
							
					if(!bol_ignore)
					{
						bol_ignore = !m_filter_payload_formats(imrl_media[0], dsc_payload_format_map, dsc_incoming_formats, ds_channel_processed_incoming);
						if(!bol_ignore && (imrl_media[45] > 0))
							ds_channel_processed_incoming.add(dsl_mediatype);
					}
					
					if(bol_ignore) 
					{
						if(imrl_media[49] == 10)
		  		    		imrl_media[49] = 11;
		  			  	else {
		  			  		imrl_media[49] = 10;
		  			  		imrl_media[45] = 0;
		  			  	}
		  			}
					break;
				}
				default: ;	
			}

			// If every format has been filtered out of the map by now, the current section is
			// announced with port 0.
			if(dsc_payload_format_map.size() == 0)
				imrl_media[45] = 0;
		}
	}

	/**
	 * Convenience forms of m_write_sdp_hdr with no prefix and/or no alternative text, reading from
	 * the session table.
	 */
	private int m_write_sdp_hdr(c_request dsp_request, int imp_pos)
	{
		return m_write_sdp_hdr(dsp_request, imp_pos, null, null, null);
	}
	
	private int m_write_sdp_hdr(c_request dsp_request, int imp_pos, byte[] byrp_alt)
	{
		return m_write_sdp_hdr(dsp_request, imp_pos, null, null, byrp_alt);
	}
	
	private int m_write_sdp_hdr(c_request dsp_request, int imp_pos, byte[] byrp_header, byte[] byrp_alt)
	{
		return m_write_sdp_hdr(dsp_request, imp_pos, byrp_header, null, byrp_alt);
	}

	/**
	 * Appends the field whose offset/length pair starts at imp_pos in imrp_srcoff (default
	 * imrc_sdpoffsets), optionally preceded by byrp_header. Offsets > 0 read byrc_message, offsets
	 * <= -8 read dsc_extra at the negated offset, and -7..0 mean absent: then byrp_alt is written
	 * if given, else -2 is returned with nothing written. Returns the new write position, or -1 if
	 * an append fails.
	 */
	private int m_write_sdp_hdr(c_request dsp_request, int imp_pos, byte[] byrp_header, int[] imrp_srcoff, byte[] byrp_alt)
	{
		int										iml_pos;
		int[]									imrl_srcoff;
		byte[]									byrl_src;
		
		if(imrp_srcoff == null)
			 imrl_srcoff = imrc_sdpoffsets; 
		else
			 imrl_srcoff = imrp_srcoff;
		
		iml_pos = imrl_srcoff[imp_pos];
		// Checked before the header is written, so an absent field leaves no dangling prefix.
		if(iml_pos <= 0 && iml_pos > -8 && byrp_alt == null)
		    return -2;
		
		if(byrp_header != null)
		    dsp_request.m_addstring(byrp_header);
		  
		// Negated offsets are turned back into positions in dsc_extra; e.g. -8 reads from position
		// 8.
		if(iml_pos <= -8) 
		{
    		iml_pos *= -1;
    		byrl_src = dsc_extra.byrc_request;
		} 
		else if(iml_pos > 0)
    		byrl_src = byrc_message;
		else {
			if(byrp_alt != null) {
		    	if(dsp_request.m_addstring(byrp_alt) < 0)
		    		return -1;
		      	}
		    	return dsp_request.imc_offset;
		}
		
		if(dsp_request.m_addbytes(byrl_src, iml_pos, imrl_srcoff[imp_pos + 1]) < 0)
		    return -1;
		  	
		return dsp_request.imc_offset;		
	}
	
	/**
	 * Serializes the tables back to SDP text: origin, session lines, session connection, bandwidth
	 * and time rows, z= and k=. Then, per media section, it writes its m= line (port from slot 45,
	 * payload numbers from that index's format-map keys), i=, its own c= line if any, k=, the
	 * format lines, ptime, the direction line and the crypto lines. Returns the c_request buffer,
	 * which can be longer than the text, or null when a mandatory field is absent or the request
	 * reports an error.
	 */
	public byte[] m_get_bytes()
	{
	    int										iml_index;
	    int										iml_len; 
	    HEADERLIST								adsl_media, adsl_time, adsl_bandwidth;
	    int[]									imrl_media, imrl_time, imrl_bandwidth;
	    c_indexedcryptosuite					dsl_c_suite;
	    byte[]									byrl_encoded;
	    byte[]									byrl_suitename;
		
		c_request								dsl_request;
	    
	    dsl_request = new c_request(512);

		dsl_request.m_addstring(STR_SDP_VER);
		dsl_request.m_endline();
		if(m_write_sdp_hdr(dsl_request, 0, STR_SDP_ORIGIN, null) < 0)
			return null;		
		dsl_request.m_addspace();
		m_write_sdp_hdr(dsl_request, 2);
	    dsl_request.m_addspace();	    
		m_write_sdp_hdr(dsl_request, 4);
	    dsl_request.m_addspace();	    
		// Net type, address type and address fall back to "-" when absent.
		m_write_sdp_hdr(dsl_request, 6, STR_SDP_DASH);
	    dsl_request.m_addspace();	    
		m_write_sdp_hdr(dsl_request, 8, STR_SDP_DASH);
	    dsl_request.m_addspace();	    
		m_write_sdp_hdr(dsl_request, 10, STR_SDP_DASH);
	    dsl_request.m_endline();
	    if(dsl_request.imc_error > 0)
	    	return null;
	    
	    if(m_write_sdp_hdr(dsl_request, 12, STR_SDP_SESSION, null) < 0)
	    	return null;
		m_write_sdp_hdr(dsl_request, 14, STR_SDP_INFO, null);
		m_write_sdp_hdr(dsl_request, 16, STR_SDP_URI, null);
		m_write_sdp_hdr(dsl_request, 18, STR_SDP_EMAIL, null);
		m_write_sdp_hdr(dsl_request, 20, STR_SDP_PHONE, null);
	    if(dsl_request.imc_error > 0)
	    	return null;
	    	    
	    // The result is the new position, > 0 when the c= prefix and net type were written.
	    if(m_write_sdp_hdr(dsl_request, 26, STR_SDP_CONNECTION, null) > 0) 
	    {
	      dsl_request.m_addspace();
	      m_write_sdp_hdr(dsl_request, 28, null);
	      dsl_request.m_addspace();
	      m_write_sdp_hdr(dsl_request, 30, null);
	      // Slot 36 is the multicast flag; TTL and a count above 1 follow as /ttl/n, e.g.
	      // "/127/3".
	      if(imrc_sdpoffsets[36] != 0) 
	      {
	        dsl_request.m_addchar('/');
	        dsl_request.m_addint(imrc_sdpoffsets[34]);
	        if(imrc_sdpoffsets[35] > 1) 
	        {
	          dsl_request.m_addchar('/');
	          dsl_request.m_addint(imrc_sdpoffsets[35]);
	        }	        
	      }	      
	      dsl_request.m_endline();
	    }

		for(adsl_bandwidth = null; null != adsl_bandwidth; adsl_bandwidth = adsl_bandwidth.adsc_next)
		{
			imrl_bandwidth = adsl_bandwidth.imrc_sub;
		    if(imrl_bandwidth[1] > 0 && imrl_bandwidth[3] > 0 
		    		&& m_write_sdp_hdr(dsl_request, 1, STR_SDP_BANDWIDTH, imrl_bandwidth, null) > 0) 
		    {
		      dsl_request.m_addchar(':');
		      if(m_write_sdp_hdr(dsl_request, 3, null, imrl_bandwidth, null) < 0)
		    	  return null;
		      dsl_request.m_endline();
		    }
		}
	    
		// Time and repeat spans include their line ends, so no m_endline follows them.
		for(adsl_time = adsc_time; adsl_time != null; adsl_time = adsl_time.adsc_next)
		{
			imrl_time = adsl_time.imrc_sub;
			if(m_write_sdp_hdr(dsl_request, 0, STR_SDP_TIME, imrl_time, null) > 0) 
		    {
				m_write_sdp_hdr(dsl_request, 2, null, imrl_time, null);
		        m_write_sdp_hdr(dsl_request, 4, null, imrl_time, null);
		        m_write_sdp_hdr(dsl_request, 6, null, imrl_time, null);
		    }
		}
		
		if(m_write_sdp_hdr(dsl_request, 22, STR_SDP_TIMEZONE, null) > 0)
		    dsl_request.m_endline();
		if(m_write_sdp_hdr(dsl_request, 24, STR_SDP_KEY, null) > 0)
		    dsl_request.m_endline();
	    
	    if(dsl_request.imc_error > 0)
	    	return null;
	    
	    for(adsl_media = adsc_media; adsl_media != null; adsl_media = adsl_media.adsc_next)
	    {
	    	imrl_media = adsl_media.imrc_sub;
	        dsl_request.m_addstring(STR_SDP_MEDIA);
	        // Slot 45 is the announced port; 0 rejects or disables the section.
	        iml_len = imrl_media[45];
	        switch(imrl_media[1]) 
	        {
	        	case 1: 
	        	{
					dsl_request.m_addstring(STR_MEDIATYPE_VIDEO);
					break;
	        	}
	        	default:
	        	{
					dsl_request.m_addstring(STR_MEDIATYPE_AUDIO);
					break;
	        	}
	        }
	        	        	          
	        dsl_request.m_addspace();
	        dsl_request.m_addint(iml_len);
	        dsl_request.m_addspace();
	        
	        m_write_sdp_hdr(dsl_request, 4, null, imrl_media, null);	        
	        // The upper 16 bits of a key select this section's formats and the lower 16 bits give
	        // the payload number, e.g. key 0x10008 writes 8 on the line of media 1.
	        for(Integer iml_format : dsc_payload_format_map.keySet())
	        {
	        	if((((iml_format & ~0xffff) >> 16) == imrl_media[0]))
	        	{
	        		dsl_request.m_addspace();
		    		dsl_request.m_addint(iml_format & 0xffff);
	        	}	        	
	        }
	        dsl_request.m_endline();
	        if(m_write_sdp_hdr(dsl_request, 26, STR_SDP_INFO, imrl_media, null) > 0)
			    dsl_request.m_endline();
			  
	        // Sections that copied the session connection (slot 41 = 1) get no c= line of their
	        // own.
	        if(imrl_media[41] != 1 && m_write_sdp_hdr(dsl_request, 30, STR_SDP_CONNECTION, imrl_media, null) > 0) 
	  		{
				dsl_request.m_addspace();
				m_write_sdp_hdr(dsl_request, 32, null, imrl_media, null);
				dsl_request.m_addspace();
				m_write_sdp_hdr(dsl_request, 34, null, imrl_media, null);
				
				if(imrl_media[40] != 0) 
				{
					dsl_request.m_addchar('/');
		        	dsl_request.m_addint(imrl_media[38]);
		        	if(imrl_media[39] > 1) 
		        	{
		        		dsl_request.m_addchar('/');
		          		dsl_request.m_addint(imrl_media[39]);
		        	}
		      	}
		      	dsl_request.m_endline();
		    }
		      
		    if(m_write_sdp_hdr(dsl_request, 28, STR_SDP_KEY, imrl_media, null) > 0)
		    	dsl_request.m_endline();
		    	
			for(Map.Entry<Integer, ca_payloadformat> dsl_formatentry : dsc_payload_format_map.entrySet())
			{
				int iml_key = dsl_formatentry.getKey();
				if((((iml_key & ~0xffff) >> 16) == imrl_media[0]))
					dsl_formatentry.getValue().m_add_as_bytearray(dsl_request);
			}

	        // The ptime span runs to the next line start, so it brings its own line end.
	        m_write_sdp_hdr(dsl_request, 8, STR_MEDIA_APTIME, imrl_media, null);

	        // Direction codes map to their attribute lines; any other value writes none.
	        switch(imrl_media[49]) 
	        {
		      case 9: 
			      dsl_request.m_addstring(STR_MEDIA_RECVONLY);
			      dsl_request.m_endline();
			      break;
	        
		      case 11: 
			      dsl_request.m_addstring(STR_MEDIA_SENDONLY);
			      dsl_request.m_endline();
			      break;
		    
		      case 10: 
			      dsl_request.m_addstring(STR_MEDIA_SENDRECV);
			      dsl_request.m_endline();
			      break;
		    		      
		      case 12:
			      dsl_request.m_addstring(STR_MEDIA_INACTIVE);
			      dsl_request.m_endline();
			      break;
	        } 	     
	      
			// Crypto lines for this section: tag from the stored index, the suite name and the
			// master keys encoded again as base64.
			for(Map.Entry<Integer, c_indexedcryptosuite> dsl_cryptosuites : dsc_crypto_suites.entrySet())
			{
			    int iml_key = dsl_cryptosuites.getKey();
		    	if((((iml_key & ~0xffff) >> 16) == imrl_media[0]))
		    	{
		    		dsl_c_suite = dsl_cryptosuites.getValue();
		    		iml_index = dsl_c_suite.im_index;
		    		byrl_encoded = dsl_c_suite.ds_cryptosuite.m_encodebase64_masters_as_bytes();
		    		byrl_suitename = dsl_c_suite.m_getname();
			        dsl_request.m_addstring(STR_MEDIA_ACRYPTO);
			        dsl_request.m_addint(iml_index);
			        dsl_request.m_addspace();
			        dsl_request.m_addstring(byrl_suitename);
			        dsl_request.m_addspace();
			        dsl_request.m_addstring(STR_MEDIA_ACRYPTO_INLINE);
			        dsl_request.m_addstring(byrl_encoded);
			        dsl_request.m_endline();
		    	}
			}
	    }
	    
	    // The length is recorded even when an error is reported afterwards.
	    imc_sdplength = dsl_request.imc_offset;
	    if(dsl_request.imc_error > 0)
	    	return null;
  
	    return dsl_request.byrc_request;
	}
	
	/**
	 * First accepted receive format of the given media type in filter order, or null.
	 */
	public ca_payloadformat get_primary_incoming_payload_format(int ds_media)
	{		
		for(ca_payloadformat dsl_format : dsc_incoming_formats)
		{
			if(dsl_format.m_getmediatype() == ds_media)
				return dsl_format;
		}
		
		return null;
	}

	/**
	 * First accepted send format of the given media type in filter order, or null.
	 */
	public ca_payloadformat get_primary_outgoing_payload_format(int ds_media)
	{		
		for(ca_payloadformat dsl_format : dsc_outgoing_formats)
		{
			if(dsl_format.m_getmediatype() == ds_media)
				return dsl_format;				
		}
		
		return null;
	}
	
	/**
	 * First send format with protocol RTP/AVP or RTP/SAVP for which m_is_televent returns true, or
	 * null.
	 */
	public ca_payloadformat get_telephone_event_payload_format()
	{
		for(ca_payloadformat ds_format : dsc_outgoing_formats)
		{
			if((ds_format.ds_protocol == c_protocol.RTP_AVP) || (ds_format.ds_protocol == c_protocol.RTP_SAVP))
				if(ds_format.m_is_televent())
				return ds_format;
		}
		
		return null;
	}
	
	
	/**
	 * ptime of the first section of the given type; 0x14, i.e. 20, when that section has none or
	 * no section matches.
	 */
	public int get_packet_time(int ds_media)
	{
	    HEADERLIST								adsl_media;

	    for(adsl_media = adsc_media; adsl_media != null; adsl_media = adsl_media.adsc_next) 
	    {
	        int iml_mediatype = adsl_media.imrc_sub[1];
	        if(ds_media == iml_mediatype) 
	        {
	        	int iml_ptime = adsl_media.imrc_sub[46];
	            if(iml_ptime > 0)
	                return iml_ptime;
	            
	            return 0x14;
	        }
	    }
	    return 0x14;
	}

	/**
	 * Media type to the crypto suites of all sections of that type; sections sharing a type share
	 * one list.
	 */
	public Map<Integer, List<c_indexedcryptosuite>> get_crypto_map()
	{
		if(adsc_crypto_map == null)
		{ 
			// Built once from dsc_crypto_suites and cached; later changes to that map are not
			// reflected unless set_crypto_map replaces the cache.
			adsc_crypto_map = new TreeMap<Integer, List<c_indexedcryptosuite>>();
			for(HEADERLIST adsl_media = adsc_media; adsl_media != null; adsl_media = adsl_media.adsc_next)
			{
				List<c_indexedcryptosuite> ds_i_list;
				
				int iml_mediatype = adsl_media.imrc_sub[1];
				int dsl_mediatype = iml_mediatype; 
				
				int iml_mediaindex = adsl_media.imrc_sub[0];
				ds_i_list = adsc_crypto_map.get(dsl_mediatype);
				
				if(ds_i_list == null)
				{
					ds_i_list = new LinkedList<c_indexedcryptosuite>();
					adsc_crypto_map.put(dsl_mediatype, ds_i_list);
				}
				
				for(Map.Entry<Integer, c_indexedcryptosuite> dsl_suite : dsc_crypto_suites.entrySet())
				{
					int iml_key = dsl_suite.getKey();
					// The upper 16 bits of a suite key are the media index it was parsed for.
					if(iml_key >> 16 == iml_mediaindex)
						ds_i_list.add(dsl_suite.getValue());
				}
			}
		}
		
		return adsc_crypto_map;
	}
	
	/**
	 * Replaces the cached map; a non-null map also enables m_disable_srtp.
	 */
	public void set_crypto_map(Map<Integer, List<c_indexedcryptosuite>> adsp_crypto_map)
	{
		this.adsc_crypto_map = adsp_crypto_map;	
	}
	
	/**
	 * Same text as toString.
	 */
	public String get_content()
	{
		return toString();
	}
	
	/**
	 * Renders through m_get_bytes and decodes the bytes up to the first 0 as UTF-8; returns ""
	 * when rendering fails.
	 */
	@Override
	public String toString()
	{
		byte[] byrl_content;
		int iml_end;
		
		try
		{
			byrl_content = this.m_get_bytes();
			if(byrl_content == null)
				return "";
			
			iml_end = pu.m_findnext(byrl_content, 0, byrl_content.length, '\0');
			if(byrl_content == null)
				return "";
			
			return new String(byrl_content,  0, iml_end, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Combines the directions of all sections of one media type: 10 or 11 count as sending, 10 or
	 * 9 as receiving. Both give 10, only sending 11, only receiving 9, and neither, including no
	 * such section, 12; e.g. one section at 11 and one at 9 give 10.
	 */
	public int get_direction(int dsp_media)
	{
		boolean bo_send, bo_receive;
		
		int[] imrl_media;
		int iml_mediatype = dsp_media;
		
		bo_send = bo_receive = false;
		
		for(HEADERLIST adsl_media = adsc_media; adsl_media != null; adsl_media = adsl_media.adsc_next)
	    {
			imrl_media = adsl_media.imrc_sub;
			int iml_mtype = imrl_media[1];
			if(iml_mediatype == iml_mtype)
			{
				int iml_dir = imrl_media[49]; 
				
				if(iml_dir == 10 ||
				   iml_dir == 11)
					bo_send = true;
				
				if(iml_dir == 10 ||
				   iml_dir == 9)
						bo_receive = true;
			}
	    }
		
		if(bo_send && bo_receive)
			return 10;
		
		if(bo_send)
			return 11;
		
        if(bo_receive)
            return 9;
		
		return 12;
	}

    /**
     * Looks up an accepted receive format by payload number; null if none matches.
     */
    public ca_payloadformat get_incoming_payload_format(int imp_id)
    {         
    	for(ca_payloadformat dsl_format : dsc_incoming_formats)
    	{
    		if(dsl_format.imc_id == imp_id)
        	{ 
        		return dsl_format;
        	}	
    	}
    	
    	return null;
    }
    
    /**
     * Returns a copy, without line end, of the saved original connection address of the first
     * type-1 or type-2 section that sends (direction 10 or 11), or null. Slots 36/37 are written
     * by invert, so before invert there is nothing to return.
     */
    private byte[] m_get_destINETA()
    {
	    HEADERLIST								adsl_media;
	    int										iml_offset;
	    int										iml_len;
	    byte[]									byrl_src;
	    byte[]									byrl_result;
		
	    adsl_media = adsc_media;
	    while(adsl_media != null)
	    {
	    	int[] imrl_media = adsl_media.imrc_sub;
	        if(((imrl_media[1] == 2) || (imrl_media[1] == 1)) &&
	           ((imrl_media[49] == 11) || (imrl_media[49] == 10))) 
	        {
	          iml_len = imrl_media[37];
	          if(iml_len > 0) 
	          {
	            iml_offset = imrl_media[36];
	            if(iml_offset <= -8) 
	            {
	              iml_offset *= -1;
	              byrl_src = dsc_extra.byrc_request;
	            }
	            else if(iml_offset > 0)
	              byrl_src = byrc_message;
	            else
	              continue;
	            
	            // The saved span may end in CR/LF, which is dropped from the copy.
	            if(byrl_src[iml_offset + iml_len - 1] == 0x0a) {
	              iml_len--;
	              if(byrl_src[iml_offset + iml_len - 1] == 0x0d)
	                iml_len--;
	            }
	           
	            byrl_result = new byte[iml_len];
	            for(int imli = 0; imli < iml_len; imli++)
	            	byrl_result[imli] = byrl_src[iml_offset + imli];
	            
	            return byrl_result;
	          }
	        }
		
	        adsl_media = adsl_media.adsc_next;
	    }
	    
	    return null;    	
    }
    
    public String getDestINETA()
    {
    	byte[] byrl_dest;
    	
    	byrl_dest = m_get_destINETA();
    	if(byrl_dest == null)
    		return "0.0.0.0";
    			
    	return new String(byrl_dest);
    }       
        
    /**
     * Returns the remote port kept in slot 50 of the first sending section (direction 10 or 11) of
     * the given type, or 0.
     */
    public int getDestPort(int ds_media)
    {
    	for(HEADERLIST adsl_media = adsc_media; adsl_media != null; adsl_media = adsl_media.adsc_next)
    	{
    		int[] imrl_media = adsl_media.imrc_sub;
    		if(imrl_media[1] == ds_media && 
    			(imrl_media[49] == 11 || imrl_media[49] == 10))
    			return imrl_media[50];    		
    	}
    	return 0;
    }
    
    /**
     * Renders once to learn the length when it is still unknown and the description is valid.
     */
    public int m_get_length()
    {
    	if(imc_sdplength == 0 && boc_isvalid) 
    		get_content();
    	
    	return imc_sdplength;    	
    }    

    /**
     * Does nothing until a crypto map exists. Each section with protocol code 2 (RTP/SAVP) that
     * has stored suites gets port 0. Each section with another protocol clears all crypto state of
     * the session: the crypto row list, the suite map and the crypto map.
     */
    public void m_disable_srtp()
    {
	    HEADERLIST								adsl_media;

	    if(adsc_crypto_map == null)
	      return;
	    
	    adsl_media = adsc_media;
	    while(adsl_media != null)
	    {
	    	int[] imrl_media = adsl_media.imrc_sub;
	        if(adsl_media.imrc_sub[48] == 2) {
	        	int iml_mediaindex = imrl_media[0];
	        	for(Map.Entry<Integer, c_indexedcryptosuite> dsl_suite : dsc_crypto_suites.entrySet())
	        	{
		        	int iml_key = dsl_suite.getKey();    		
	        		if(iml_key >> 16 == iml_mediaindex)	{
	        			imrl_media[45] = 0;
	        		}
	        	}	        	
	        } else {	        	
	        	adsc_mediacrypto = null;
		        dsc_crypto_suites.clear();
		        adsc_crypto_map.clear();
	          }
	        
	        adsl_media = adsl_media.adsc_next;
	    }    	
    }
    
    /**
     * True if any section has a nonzero announced port in slot 45.
     */
    public boolean m_hasactivemedia()
    {
	    HEADERLIST								adsl_media;
	    
	    adsl_media = adsc_media;
	    while(adsl_media != null)
	    {
	    	int[] imrl_media = adsl_media.imrc_sub;
	    	if(imrl_media[45] > 0)
	        	return true;
	    	
	    	adsl_media = adsl_media.adsc_next;
	    }
	    
	    return false;    	
    }    
}
