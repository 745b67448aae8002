package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.utils.HEADERLIST;
import hob.phone.common.utils.c_request;
import hob.phone.common.utils.pu;
import hob.phone.core.sdp.c_sdpsession;

import java.util.LinkedList;
import java.util.List;

/**
 * This class holds one parsed SIP request or response as offset/length pairs into the received
 * byte array, not as copied strings. Bytes are copied out only when a value is read through m_get.
 * All constructors are private, so code outside this class gets instances only from m_parse.
 */
public class c_parsedmessage2
{

	// This array holds offset/length pairs of the parsed fields of this
	// SIP message. A field which is not present has the offset -1.
	// Negative offsets of -8 or below point into adsc_extra.
	// Note: these values may require updating if the original buffer is
	// ever updated!
	public int[] imrc_message = new int[286];
	// byrc_message holds the text for object.
	public byte[] byrc_message = null;
	// This structure holds extra allocations, which are used when modifying
	// values in this message/request.
	c_request adsc_extra = new c_request(128);
	// This holds the length in bytes for the message in byrc_message
	public int imc_messagelen = 0;
	// This holds the request type (greater than 0), if the parsed message
	// was a request, -1 if the request line could not be parsed.
	// If message was a response, this holds 0.
	public int imc_is_request = 0;
	// This holds a list of all contact entries in this request/response.
	private HEADERLIST dsc_contact;
	// This holds a list of all Via entries in this request/response.
	HEADERLIST dsc_via;
	// This holds a list of all routes or null if there is no routes.
	HEADERLIST dsc_route;
	// This holds a list of all recordroutes or null if there is no
	// recordroutes.
	HEADERLIST dsc_record_route;
	// This holds a list(authenticate) for this headertype
	private HEADERLIST dsc_proxy_authenticate;
	// This holds a list(authorization) for this headertype
	private HEADERLIST dsc_proxy_authorization;
	// This holds a list for the www_authenticate headers.
	private HEADERLIST dsc_www_authenticate;
	// This flag holds the content type for the contents
	// 0: SDP
	// 1: SIPFRAG
	// 2: OTHER
	public int imc_content_type;
	// This holds an error code for this message, it is non-zero
	// if an error was detected during parsing.
	private int imc_error;
	// This holds the SIP status of this message, if it is a response.
	// If request, this holds -1.
	private int imc_sipstatus;
	// This holds the CSEQ number within this message.
	int imc_cseq;
	// This holds the content of this SIP message
	// if this is a SDP Message or null otherwise.
	public c_sdpsession adsc_content;
	// This holds a parsed sip message, so that if the content of this sipmessage
	// is SIPFRAg, it will be accessable as a parsed message.
	private c_parsedmessage2 adsc_sipfragmessage;
	// This holds the contentlength of the request.
	private int imc_content_len;

	// Adler-32 values of fixed strings, compared in lower case, mapped
	// to their indices.
	static final int[][] dsrr_sip_const_strings =
		{
			{162071051, 0},
			{42271036, 1},
			{29556968, 2},
			{820315658, 3},
			{809240064, 4}
		};

	// Adler-32 values of the lower case header names, mapped to the
	// header indices used in m_parse.
	static final int[][] dsrr_sip_headers =
		{
			{70844852, 20},
			{6684774, 20},
			{22479075, 39},
			{7602292, 39},
			{195166956, 9},
			{7143533, 9},
			{248578876, 31},
			{138674800, 0},
			{780010980, 1},
			{781256161, 2},
			{362677233, 3},
			{103678495, 4},
			{1315833785, 5},
			{652412305, 6},
			{176423574, 7},
			{285803381, 8},
			{1303644125, 10},
			{920716911, 11},
			{921962092, 12},
			{714737066, 13},
			{7077996, 13},
			{537658602, 14},
			{69206444, 15},
			{67109278, 16},
			{373490691, 17},
			{105906722, 18},
			{200934144, 19},
			{422904896, 21},
			{517539035, 22},
			{436798577, 24},
			{519767259, 23},
			{552600853, 25},
			{262341506, 26},
			{640615788, 29},
			{527434971, 30},
			{201917181, 32},
			{451806325, 33},
			{111280687, 34},
			{152109719, 35},
			{199099120, 36},
			{333448166, 37},
			{321979348, 38},
			{489882825, 40},
			{368116731, 41},
			{43319616, 42},
			{7733366, 42},
			{200737526, 43},
			{1206388595, 45},
			{240517924, 46},
			{1336084480, 28},
			{1191118702, 27},
			{937559697, 44}
		};

	// Adler-32 values of the request methods, mapped to the request types.
	static final int[][] dsrr_sip_request = 
			{
			{26476751, 1},
			{29163744, 2},
			{48824620, 4},
			{74187121, 9},
			{73138548, 11},
			{95289766, 3},
			{106693071, 5},
			{107938265, 7},
			{105775555, 14},
			{138019333, 6},
			{145556012, 8},
			{141623831, 10},
			{179176037, 12},
			{227410594, 13}
			};

	// These are available authentication parameter types, from parsing
	// SIP auth headers
	static final int[][] dsrr_sip_authparams =
		{
			{313197511, 1},
			{104202769, 2},
			{106365459, 3},
			{259982176, 4},
			{44826960, 5},
			{144310904, 6},
			{149947019, 7},
			{107938329, 8},
			{44106064, 9}
		};

	// Fixed string constants
	// STR_GMT
	private final static byte[] STR_GMT =
		{ 0x47, 0x4d, 0x54 };
	// STR_SIPVERSION
	private final static byte[] STR_SIPVERSION =
		{ 0x73, 0x69, 0x70, 0x2f, 0x32, 0x2e, 0x30 };
	// STR_TAG
	private final static byte[] STR_TAG = { 0x74, 0x61, 0x67 };
	// STR_DIGEST
	private final static byte[] STR_DIGEST =
		{ 0x64, 0x69, 0x67, 0x65, 0x73, 0x74 };
	// STR_EXPIRES
	private final static byte[] STR_EXPIRES =
		{ 0x65, 0x78, 0x70, 0x69, 0x72, 0x65, 0x73 };
		private final static byte[] STR_AUTHINT =
		{ 0x61, 0x75, 0x74, 0x68, 0x2d, 0x69, 0x6e, 0x74 };
		private final static byte[] STR_AUTH =
		{ 0x61, 0x75, 0x74, 0x68 };


	// Dummy instance, do not use.
	private c_parsedmessage2()
	{
	}

	// This routine creates a message object for the packet being parsed.
	private c_parsedmessage2(byte[] byrp_packet, int imp_len)
	{
		// Setup preliminary stuff for the message being parsed.
		byrc_message = byrp_packet;
		// Content type 2 (OTHER) holds unless a Content-Type header is matched after the headers.
		imc_content_type = 2;
		imc_messagelen = imp_len;
		// Contact parsing writes imrc_sub[0..19] and auth parsing writes imrc_sub[0..20]. Via,
		// Route and Record-Route stay null until their first header, so m_get_rrlist returns an
		// empty list when there are none.
		dsc_contact = new HEADERLIST(20, false);
		dsc_via = null;
		dsc_route = null;
		dsc_record_route = null;
		dsc_proxy_authenticate = new HEADERLIST(21, false);
		dsc_proxy_authorization = new HEADERLIST(21, false);
		dsc_www_authenticate = new HEADERLIST(21, false);
		// Extra strings start at offset 8, so their negated offsets are -8 or below. They can
		// never collide with -1, which marks an absent field, and m_get relies on that split.
		adsc_extra.imc_offset = 8;
	}

	// This routine looks up the header name ending before imp_end (which
	// points behind the ':'), and returns the index for the header if
	// found and -1 if not.
	private static int m_findheader(byte[] byrp_packet, int imp_start,
		int imp_end)
	{
		// Trim leading and ending whitespace.
		while ((byrp_packet[imp_start] == 0x20)
			|| (byrp_packet[imp_start] == 0x9))
		{
			imp_start++;
		}
		// imp_end points behind the ':'. The first decrement lands on the ':' and the second on
		// the last byte of the name. For "To:" at 0: imp_end 3 becomes 1, then 2 after trimming,
		// so the length is 2.
		imp_end--;
		imp_end--;
		while (byrp_packet[imp_end] == 0x20 || byrp_packet[imp_end] == 0x9)
		{
			imp_end--;
		}
		imp_end++;
		int iml_hdrlen = imp_end - imp_start;
		byte[] byrl_header = new byte[iml_hdrlen];
		int iml_pos = 0;
		while (imp_start < imp_end)
		{
			byrl_header[iml_pos] = pu.m_tolower(byrp_packet[imp_start]);
			imp_start++;
			iml_pos++;
		}
		// The lookup compares the Adler-32 of the lower-cased name, so header names match
		// case-insensitively. Several checksums share one index, so more than one name maps to the
		// same header.
		int iml_adler = pu.m_calc_adler(byrl_header, 0, iml_hdrlen);
		int iml1 = 0;
		int iml_numitems = dsrr_sip_headers.length;
		do
		{
			// The do-while needs a non-empty table. On equal checksums the first entry in table
			// order wins.
			if (dsrr_sip_headers[iml1][0] == iml_adler)
			{
				return dsrr_sip_headers[iml1][1];
			}
		}
		while (++iml1 < iml_numitems);
		c_debug.m_writetolog(800, "Invalid Header", byrp_packet, imp_start, imp_end-imp_start);		
		return -1;
	}

	// This routine parses the request or response line. It fills in
	// imrp_dest with the offsets and lengths of the method and the request
	// uri, or of the status code, and imrp_isreq with the request type
	// (0 for a response) and an error or status code. It returns the index
	// after the line just matched, -1 if the line is not well formed,
	// -2 if an output array is missing and -3 if the packet is too short.
	private static int m_parserequest(byte[] byrp_packet, int imp_offset,
		int imp_len, int[] imrp_dest, int[] imrp_isreq)
	{
		// imp_len is an end position in byrp_packet. Request fields go to imrp_dest[0..3] and
		// response fields to [4..5].
		int iml_endline = imp_offset;
		int iml_currpos = imp_offset;

		if ((imrp_dest != null) && (imrp_isreq != null))
		{
			// Check for mandatory data first, we should have a fully valid
			// line.
			if (imp_len < 13)
			{
				return -3;
			}
			// The scan stops at imp_len - 1 so that iml_endline + 1 can still be read for the LF.
			while (byrp_packet[iml_endline] != 0xD
				&& iml_endline < imp_len - 1)
			{
				iml_endline++;
			}
			// Operating in a mode where 0xD 0xA has mandatory status.
			if (iml_endline == imp_len - 1
				|| byrp_packet[iml_endline + 1] != 0xA)
			{
				c_debug.m_writetolog(800, "incomplete String terminator");
				return -1;
			}
			// Find the whitespace which separates the 3 entries we look for.
			while (((byrp_packet[iml_currpos] == 0x20)
				|| (byrp_packet[iml_currpos] == 0x9)) && (iml_currpos < iml_endline))
			{
				iml_currpos++;
			}
			int iml_startpos = iml_currpos;
			while ((byrp_packet[iml_currpos] != 0x20) && (iml_currpos < iml_endline))
			{
				iml_currpos++;
			}
			// iml_request1 and iml_request2 are the first and second spaces. For a 7-byte first
			// word followed by " 200 ", request1 = 7, request2 = 11, and the status code gets
			// offset 8 and length 3.
			int iml_request1 = iml_currpos;
			iml_currpos++;
			while (byrp_packet[iml_currpos] != 0x20 && iml_currpos < iml_endline)
			{
				iml_currpos++;
			}
			int iml_request2 = iml_currpos;
			iml_currpos++;
			// Ok, decide if this is a request or response.
			if (pu.m_eqlowercase2(dsrr_sip_const_strings, dsrr_sip_const_strings.length,
				0, byrp_packet, iml_startpos, iml_request1 - iml_startpos))
			{
				// This is a response line.
				imrp_isreq[0] = 0;
				// A status line matches entry 0 of dsrr_sip_const_strings in its first word. A
				// request line matches it in its last word.
				imrp_dest[4] = iml_request1 + 1;
				imrp_dest[5] = iml_request2 - iml_request1 - 1;
				long[] ilrl_responsecode = { 0 };
				if (pu.m_checkint(byrp_packet, imrp_dest[4], imrp_dest[5],
					100, 699, ilrl_responsecode))
				{
					imrp_isreq[1] = (int)ilrl_responsecode[0];
				}
				else
				{
					c_debug.m_writetolog(800,
						"SIP response-code out of range, expected 100-699, found: ",
						byrp_packet, imrp_dest[4], imrp_dest[5]);
					return -1;
				}
			}
			else
			{
				// While request could be possible, see if it makes sense.
				iml_startpos = iml_request2 + 1;

				// Trailing blanks are removed so the last word of a request line can be compared
				// by length.
				while (byrp_packet[iml_endline - 1] == 0x20 ||
					byrp_packet[iml_endline - 1] == 0x9)
				{
					iml_endline--;
				}
				// Is this a request line?
				if (pu.m_eqlowercase2(dsrr_sip_const_strings,
					dsrr_sip_const_strings.length, 0, byrp_packet,
					iml_startpos, iml_endline - iml_startpos))
				{
					// Check and decide if this method is known or not.
					imrp_isreq[0] = m_is_validrequest(byrp_packet, imp_offset,
						iml_request1 - imp_offset);
					// An unknown method is not fatal. The method and URI offsets are still filled
					// in and the line is accepted with status 501.
					if (imrp_isreq[0] == -1)
					{
						c_debug.m_writetolog(800,
							"Invalid URI in request line - unknown request type", byrp_packet, 0, iml_request1);
						imrp_isreq[1] = 501;
					}
					imrp_dest[0] = imp_offset;
					imrp_dest[1] = iml_request1 - imp_offset;
					imrp_dest[2] = iml_request1 + 1;
					imrp_dest[3] = iml_request2 - iml_request1 - 1;
					// This should be a uri, decode it and see.
					int[] imrl_uri_parts = new int[20];
					// Ignore '<' '>' characters if they are present.
					iml_request1++;

					// The brackets are excluded only when both '<' and '>' are present at the
					// ends.
					if (byrp_packet[iml_request1] == '<')
					{
						iml_request2--;
						if (byrp_packet[iml_request2] == '>')
						{
							iml_request1++;
							iml_request2--;
						}
					}
					int iml_sipuri = m_parse_sip_uri(byrp_packet, iml_request1,
						iml_request2, imrl_uri_parts, 0);
					if (iml_sipuri < 0)
					{
						c_debug.m_writetolog(800,
							"Invalid URI in request line", byrp_packet,
							iml_request1,
							iml_request2 - iml_request1);
							// -1 maps to 400, and other codes are negated, so -416 gives 416 and
							// -400 gives 400. The line is still accepted.
							if (iml_sipuri == -1) imrp_isreq[1] = 400;
							else imrp_isreq[1] = iml_sipuri * -1;
					}

				}
				else
				{
					// Could not determine what method, return to sender.
					c_debug.m_writetolog(800, "Could not determine message type - incorrectly formatted request",
						byrp_packet, iml_startpos, iml_endline);
						return -1;
				}
			}
			// The +2 skips the CRLF.
			return iml_endline + 2;
		}
		else
		{
			return -2;
		}
	}

	// Parse host, port and uri parameters of an uri, the positions
	// imp_index+8->imp_index+13 are filled in if available.
	// This routine returns 0 for no error, -1 if an errror of some
	// sort occurred.
	private static int m_parse_host(byte[] byrp_packet, int imp_start,
		int imp_end, int[] imrp_dest, int imp_index)
	{
		// m_findnext returns -1 when the byte is absent. A separator found at buffer position 0 is
		// rejected below.
		int iml_port = pu.m_findnext(byrp_packet, imp_start, imp_end, ':');

		int iml_tags = pu.m_findnext(byrp_packet, imp_start, imp_end, ';');

		if ((iml_port == 0) || (iml_tags == 0)
			|| (((iml_port != -1) && (iml_tags != -1)) && (iml_port > iml_tags)))
		{
			// Treat as error, a ':' after the first ';' is not allowed.
			c_debug.m_writetolog(800,
				"Invalid host part in URI", byrp_packet, imp_start, imp_end-imp_start);
			return -1;
		}
		// Host start is always set. Host length runs to ':', to ';' or to imp_end, whichever comes
		// first. For "h:5060;x" at s: host (s,1), port (s+2,4), params (s+7, imp_end - s - 7).
		imrp_dest[imp_index + 8] = imp_start;
		if (iml_port == -1 && iml_tags == -1)
		{
			imrp_dest[imp_index + 9] = imp_end - imp_start;
		}
		else
		{
			// Find host part first.
			if (iml_port != -1)
			{
				imrp_dest[imp_index + 9] = iml_port - imp_start;
				imrp_dest[imp_index + 10] = iml_port + 1;
				// Get port
				if (iml_tags != -1)
				{
					imrp_dest[imp_index + 11] = iml_tags - iml_port - 1;
				}
				else
				{
					imrp_dest[imp_index + 11] = imp_end - iml_port - 1;
				}
				// The port must be a number from 0 to 65536. On failure both the host and port
				// starts are set to -1.
				if (!pu.m_checkint(byrp_packet, imrp_dest[imp_index + 10],
					imrp_dest[imp_index + 11], 0, 65536, null))
				{
					imrp_dest[imp_index + 10] = -1;
					imrp_dest[imp_index + 8] = -1;		
					c_debug.m_writetolog(800, "Invalid Port",
						byrp_packet, imp_start, imp_end - imp_start);					
					return -1;
				}
			}
			// Get tags.
			if (iml_tags != -1)
			{
				imrp_dest[imp_index + 12] = iml_tags + 1;
				imrp_dest[imp_index + 13] = imp_end - iml_tags - 1;
				// If we have not done this yet...
				if (iml_port == -1)
				{
					imrp_dest[imp_index + 9] = iml_tags - imp_start;
				}
			}
		}
		return 0;
	}

	// This routine parses a sip-uri. It returns 0 if it worked, -1 if the
	// uri is malformed, -416 for an unsupported scheme and -400 for an
	// invalid host part.
	private static int m_parse_sip_uri(byte[] byrp_packet, int imp_start,
		int imp_end, int[] imrp_dest, int imp_index)
	{
		// Trim and see if this is a sip-uri.
		imp_start = pu.m_trimleading(byrp_packet, imp_start, imp_end);
		imp_end = pu.m_trimtrailing(byrp_packet, imp_start, imp_end);
		int iml_prot = pu.m_findnext(byrp_packet, imp_start, imp_end, ':');

		if (iml_prot >= 0)
		{
			// Only the lower case "sip" scheme is accepted.
			if (((iml_prot - imp_start) != 3) || (byrp_packet[imp_start] != 0x73)
				|| (byrp_packet[imp_start + 1] != 0x69)
				|| (byrp_packet[imp_start + 2] != 0x70))
			{
				c_debug.m_writetolog(800,
					"Invalid URI, unknown protocol (only sip supported) ", byrp_packet,
					imp_start,
					iml_prot - imp_start);
					return -416;
			}
		}
		else
		{
			c_debug.m_writetolog(800, "Invalid URI, missing ':' ",
				byrp_packet, imp_start,
				imp_end - imp_start);
				return -1;
		}
		// Slots +2/+3 hold the scheme and exclude the ':'.
		imrp_dest[imp_index + 2] = imp_start;

		imrp_dest[imp_index + 3] = iml_prot - imp_start;
		// Get user name
		int iml_user = pu.m_findnext(byrp_packet, iml_prot, imp_end, '@');

		// With no '@', the user is absent (-1, 0) and the host starts right after the ':'.
		if (iml_user == -1)
		{
			iml_user = iml_prot;
			imrp_dest[imp_index + 6] = -1;
			imrp_dest[imp_index + 7] = 0;
		}
		else
		{
			// Ok, maybe this is a number, look for spaces, if we find one
			// this is an error.
			if (pu.m_findnext(byrp_packet, iml_prot + 1, iml_user - 1, ' ') > 0)
			{
				c_debug.m_writetolog(900,
					"Invalid number, no spaces allowed, attempting to continue!",
					byrp_packet, imp_start,
					imp_end - imp_start);
			}
			imrp_dest[imp_index + 6] = iml_prot + 1;
			imrp_dest[imp_index + 7] = iml_user - 1 - iml_prot;
		}
		if (iml_user >= iml_prot)
		{
			if (0 > m_parse_host(byrp_packet, iml_user + 1, imp_end,
				imrp_dest, imp_index))
			{
				return -400;
			}
		}
		else
		{
			c_debug.m_writetolog(800,
				"Invalid URI, '@' before ':' ", byrp_packet, imp_start,
				imp_end - imp_start);
				return -1;
		}
		// Update the fully qualified URI again.
		imrp_dest[imp_index + 18] = imp_start;
		imrp_dest[imp_index + 19] = imp_end - imp_start;
		return 0;
	}

	// This routine parses tags from the tag section of this entry.
	private static int m_parse_tags(byte[] byrp_packet, int imp_start,
		int imp_end, int[] imrp_dest, int imp_index)
	{
		int iml_fields = 0;

		// Start and end are set to the same value if there
		// are no tags.
		if (imp_start >= imp_end)
		{
			// With no parameters, the tag and extra-param starts equal imp_start with length 0,
			// not -1, and 1 is returned instead of 0.
			imrp_dest[imp_index + 14] = imp_start;
			imrp_dest[imp_index + 15] = 0;
			imrp_dest[imp_index + 16] = imp_start;
			imrp_dest[imp_index + 17] = 0;
			return 1;
		}
		else
		{
			imrp_dest[imp_index + 14] = -1;
			imrp_dest[imp_index + 15] = 0;
			imrp_dest[imp_index + 16] = -1;
			imrp_dest[imp_index + 17] = 0;
		}
		int iml_tag = -1;
		// Find the first tag
		int iml_nexttag = imp_start;
		boolean bol_moretags = true;
		while (bol_moretags)
		{
			if (iml_tag < 0)
			{
				// The first parameter must start with ';'. iml_fields is the position just behind
				// that ';'.
				iml_tag = pu.m_startswith(byrp_packet, iml_nexttag, imp_end, ';');
				iml_fields = iml_tag + 1;
			}
			if (iml_tag == -1)
			{
				// There is some generic text before the parameters.
				c_debug.m_writetolog(800, "Invalid tag: missing tag",
					byrp_packet, imp_start,
					imp_end - imp_start);
				return -1;
			}
			iml_tag++;
			iml_nexttag = pu.m_findnext(byrp_packet, iml_tag, imp_end, ';');
			if (iml_nexttag == -1)
			{
				iml_nexttag = imp_end;
				bol_moretags = false;
			}
			// An empty parameter, including a trailing ';' before imp_end, fails the whole entry.
			if (iml_tag == iml_nexttag)
			{
				// Empty parameter between two ';'.
				c_debug.m_writetolog(800, "Invalid tag, extra ';' ", byrp_packet, imp_start, imp_end-imp_start);
				return -1;
			}
			int iml_equals = pu.m_findnext(byrp_packet, iml_tag, iml_nexttag, '=');

			if (iml_equals != -1)
			{
				// Only one '='
				if (pu.m_findnext(byrp_packet, iml_equals + 1, iml_nexttag, '=')
					!= -1)
				{
					c_debug.m_writetolog(800, "Invalid tag - incomplete ",
						byrp_packet, imp_start,
						imp_end - imp_start);
					return -1;
				}
				// Is this a tag entry, with a tag value no less?
				if (iml_equals - iml_tag == 3)
				{
					// A parameter counts as the tag when its 3-byte name matches entry 1 of
					// dsrr_sip_const_strings, compared in lower case. The value runs from '=' to
					// the next ';'.
					if (pu.m_eqlowercase2(dsrr_sip_const_strings,
						dsrr_sip_const_strings.length, 1, byrp_packet,
						iml_tag, iml_equals - iml_tag))
					{
						imrp_dest[imp_index + 14] = iml_equals + 1;
						imrp_dest[imp_index + 15] = iml_nexttag - iml_equals
							- 1;
					}
				}
			}
			iml_tag = iml_nexttag;
		}
		// The extra params span everything after the first ';', including the tag. For ";tag=ab;x"
		// at s: the tag is (s+5,2) and the extras are (s+1,8).
		imrp_dest[imp_index + 16] = iml_fields;
		imrp_dest[imp_index + 17] = imp_end - iml_fields;
		return 0;
	}

	// This routine assumes that the array imrp_dest has 20 entries
	// at and after imp_index. Positions are set such that:
	// imp_index+0: whole entry start
	// imp_index+1: whole entry length
	// imp_index+2: protocol start
	// imp_index+3: protocol length
	// imp_index+4: display name start
	// imp_index+5: display name length
	// imp_index+6: user start
	// imp_index+7: user length
	// imp_index+8: host start
	// imp_index+9: host length
	// imp_index+10: port start
	// imp_index+11: port length
	// imp_index+12: url-param start
	// imp_index+13: url-param length
	// imp_index+14: tag-param start
	// imp_index+15: tag-param length
	// imp_index+16: extra-params start
	// imp_index+17: extra-params length
	// imp_index+18: full uri start
	// imp_index+19: full uri length
	private static int m_parse_uri_content(byte[] byrp_packet, int imp_start,
		int imp_len, int[] imrp_dest, int imp_index)
	{
		// The whole-entry pair is set only on success. On some failures all 20 slots are zeroed
		// instead.
		imrp_dest[imp_index + 0] = -1;
		imrp_dest[imp_index + 1] = 0;
		// The last '<' and the last '>' in the entry are used.
		int iml_lquot = pu.m_findlast(byrp_packet, imp_start,
			imp_start + imp_len, '<');

		if (iml_lquot >= 0)
		{
			int iml_rquot = pu.m_findlast(byrp_packet, imp_start,
				imp_start + imp_len, '>');
			if (iml_rquot <= 0 && iml_rquot >= iml_lquot)
			{
				c_debug.m_writetolog(800, "Invalid URIm missing closing '>' ",
					byrp_packet, imp_start, imp_len);
				return -1;
			}
			// Looks good so far, try to find the string value next to the uri.
			int iml_quotepos = pu.m_startswith(byrp_packet, imp_start,
				iml_lquot, '"');

			if (iml_quotepos >= 0)
			{
				int iml_endquote = iml_quotepos;
				do
				{
					// Skip quotes escaped with a backslash.
					iml_endquote = pu.m_findnext(byrp_packet, iml_endquote + 1,
						iml_lquot, '"');
				}
				// A quote preceded by a backslash is skipped. The search stops at the '<'.
				while (iml_endquote > 0
					&& byrp_packet[iml_endquote - 1] == 0x5C);

				if (iml_endquote != -1)
				{
					// Does the remaining segment until we get to the first
					// '<' only contain whitespace?
					if (pu.m_iswhitespace(byrp_packet, iml_endquote + 1,
						iml_lquot))
					{
						// The display name excludes the quotes. For "\"ab\" <" the name is
						// (quote+1, 2).
						imrp_dest[imp_index + 4] = iml_quotepos + 1;
						imrp_dest[imp_index + 5] = iml_endquote - 1
							- iml_quotepos;
					}
					else
					{
						// Text between the end quote and the '<', abort and
						// return empty.
						for (int imli = 0; imli < 20; imli++)
						{
							// All 20 slots are set to 0, not -1, so the offsets read as absent in
							// m_get.
							imrp_dest[imp_index + imli] = 0;
						}
						c_debug.m_writetolog(800,
							"Invalid URI content text found between name and uri",
							byrp_packet, imp_start, imp_len);
						return -1;
					}
				}
				else
				{
					// We have an unterminated quoation mark, try to compensate.
					imrp_dest[imp_index + 4] = iml_quotepos + 1;
					// With an unterminated quote, the name runs from behind the quote to two bytes
					// before '<'.
					imrp_dest[imp_index + 5] = iml_lquot - 1
						- iml_quotepos - 1;
				}
			}
			else
			{
				// Look for quotation marks, if they exist, we have a problem here.
				iml_quotepos = pu.m_findnext(byrp_packet, imp_start, iml_lquot,
					'"');
				if (iml_quotepos != -1)
				{
					// Exit here, abort parsing of this entry
					for (int imli = 0; imli < 20; imli++)
					{
						imrp_dest[imp_index + imli] = 0;
					}
					c_debug.m_writetolog(800,
						"Invalid URI content '\"' out of place ", byrp_packet,
						imp_start, imp_len);
					return -1;
				}
				// Set the value to the segment up until start of '<'
				// Well, if the start and the end of the segment are the same
				// set to -1 to indicate nothing is present.
				if (iml_lquot == imp_start)
				{
					imrp_dest[imp_index + 4] = -1;
					imrp_dest[imp_index + 5] = 0;
				}
				else
				{
					// The length excludes the byte just before '<'. For "Bob <" at s, the name is
					// (s,3).
					imrp_dest[imp_index + 4] = imp_start;
					imrp_dest[imp_index + 5] = iml_lquot - 1 - imp_start;
				}
			}
			// Now parse what is between the pointy brackets.
			if (m_parse_sip_uri(byrp_packet, iml_lquot + 1, iml_rquot,
				imrp_dest, imp_index) < 0)
			{
				c_debug.m_writetolog(800,
					"Invalid SIP URI - ignored ", byrp_packet, imp_start,
					imp_len);
				return -1;
			}
			// Look for tags after '>' bracket.
			if (-1 == m_parse_tags(byrp_packet, iml_rquot + 1,
				imp_len + imp_start, imrp_dest, imp_index))
			{
				c_debug.m_writetolog(800,
					"Invalid SIP URI - ignored", byrp_packet, imp_start,
					imp_len);
				return -1;
			}
		}
		else
		{
			// Parse this as a sip-uri and return that uri.
			int iml_semi = pu.m_findnext(byrp_packet, imp_start,
				imp_start + imp_len, ';');

			// Without brackets, everything from the first ';' onward is handed to m_parse_tags
			// rather than m_parse_sip_uri.
			if (iml_semi == -1)
			{
				iml_semi = imp_start + imp_len;
			}
			if (0 > m_parse_sip_uri(byrp_packet, imp_start, iml_semi,
				imrp_dest, imp_index))
			{
				c_debug.m_writetolog(800,
					"Invalid SIP URI - ignored ", byrp_packet, imp_start,
					imp_len);
				return -1;
			}
			// Look for tags after end of data parsed so far.
			if (-1 == m_parse_tags(byrp_packet, iml_semi,
				imp_len + imp_start, imrp_dest, imp_index))
			{
				c_debug.m_writetolog(800,
					"Invalid SIP URI - ignored", byrp_packet, imp_start,
					imp_len);
				return -1;
			}
		}
		imrp_dest[imp_index + 0] = imp_start;
		imrp_dest[imp_index + 1] = imp_len;
		return 1;
	}

	// This routine returns the request type for the specified method,
	// or -1 if no match was found.
	private static int m_is_validrequest(byte[] byrp_packet, int imp_start,
		int imp_len)
	{
		// The checksum is taken over the raw bytes, so methods match case-sensitively, unlike
		// header names. The third argument here is an end position.
		int iml_adler = pu.m_calc_adler(byrp_packet, imp_start,
			imp_start + imp_len);
		int iml1 = 0;
		int iml_numitems = dsrr_sip_request.length;
		do
		{
			if (dsrr_sip_request[iml1][0] == iml_adler)
			{
				return dsrr_sip_request[iml1][1];
			}
		}
		while (++iml1 < iml_numitems);
		c_debug.m_writetolog(800, "Unknown request type",
			byrp_packet, imp_start, imp_len);
		return -1;
	}

	// This routine will parse a cseq line, returning values in
	// imrp_dest according to where the entries should be filled in
	// in the imc_message array.
	// This routine makes sure that the first value is an integer number,
	// which is returned in ilrl_cseqval, it then looks up the method.
	// It returns the request type of the method, -1 for an unknown
	// method and -2 if the number is invalid.

	private static int m_parse_cseq(byte[] byrp_packet, int imp_start,
		int imp_len, int[] imrp_dest, int imp_index, long[] ilrl_cseqval)
	{
		imrp_dest[imp_index] = -1;
		imrp_dest[imp_index + 1] = 0;
		int iml_end = imp_start + imp_len;
		// Ok, first entry should be an integer number, so see if we
		// can find that first, the prerequisite is that
		// there is some space behind it.
		int iml_space = pu.m_findnext(byrp_packet, imp_start, iml_end, ' ');
		if (iml_space < 0)
		{
			iml_space = iml_end;
		}
		if (!pu.m_checkint(byrp_packet, imp_start, iml_space - imp_start, 0,
			2147483647, ilrl_cseqval))
		{
			c_debug.m_writetolog(800, "Invalid CSeq - non numeric or out of range",
				byrp_packet, imp_start, imp_len);
			return -2;
		}
		// Move to first non whitespace-character of the method.
		iml_space = pu.m_trimleading(byrp_packet, iml_space, iml_end - 1);
		// See if we can validate the request.
		int iml_requesttype = m_is_validrequest(byrp_packet, iml_space, iml_end
			- iml_space);
		// The CSeq slots are set only for a known method. -1 is returned for an unknown one.
		if (iml_requesttype > 0)
		{
			imrp_dest[imp_index] = imp_start;
			imrp_dest[imp_index + 1] = imp_len;
		}
		return iml_requesttype;
	}

	// This routine returns true if this segment is a weekday.
	private static boolean m_is_weekday(byte[] byrp_packet, int imp_start,
		int imp_len)
	{
		// This routine works with capital letters only.
		if (imp_len != 3)
		{
			return false;
		}
		// Matching is exact and case-sensitive: the first letter upper case, the other two lower
		// case.
		switch (byrp_packet[imp_start])
		{
			case 'M':
			{
				if (byrp_packet[imp_start + 1] == 'o'
					&& byrp_packet[imp_start + 2] == 'n')
				{
					return true;
				}
				break;
			}
			case 'T':
			{
				if (byrp_packet[imp_start + 1] == 'u'
					&& byrp_packet[imp_start + 2] == 'e'
					|| byrp_packet[imp_start + 1] == 'h'
					&& byrp_packet[imp_start + 2] == 'u')
				{
					return true;
				}
				break;
			}
			case 'W':
			{
				if (byrp_packet[imp_start + 1] == 'e'
					&& byrp_packet[imp_start + 2] == 'd')
				{
					return true;
				}
				break;
			}
			case 'S':
			{
				if (byrp_packet[imp_start + 1] == 'a'
					&& byrp_packet[imp_start + 2] == 't'
					|| byrp_packet[imp_start + 1] == 'u'
					&& byrp_packet[imp_start + 2] == 'n')
				{
					return true;
				}
				break;
			}
			case 'F':
			{
				if (byrp_packet[imp_start + 1] == 'r'
					&& byrp_packet[imp_start + 2] == 'i')
				{
					return true;
				}
				break;
			}
			default:
			{
				return false;
			}
		}
		return false;
	}

	// This routine returns true if this segment is a month.
	private static boolean m_is_month(byte[] byrp_packet, int imp_start,
		int imp_len)
	{
		// This routine works with capital letters only.
		if (imp_len != 3)
		{
			return false;
		}
		switch (byrp_packet[imp_start])
		{
			case 'F':
			{
				if (byrp_packet[imp_start + 1] == 'e'
					&& byrp_packet[imp_start + 2] == 'b')
				{
					return true;
				}
				break;
			}
			case 'M':
			{
				if (byrp_packet[imp_start + 1] == 'a'
					&& byrp_packet[imp_start + 2] == 'r'
					|| byrp_packet[imp_start + 1] == 'a'
					&& byrp_packet[imp_start + 2] == 'y')
				{
					return true;
				}
				break;
			}
			case 'A':
			{
				if (byrp_packet[imp_start + 1] == 'p'
					&& byrp_packet[imp_start + 2] == 'r'
					|| byrp_packet[imp_start + 1] == 'u'
					&& byrp_packet[imp_start + 2] == 'g')
				{
					return true;
				}
				break;
			}
			case 'J':
			{
				switch (byrp_packet[imp_start + 1])
				{
					case 'a':
					{
						if (byrp_packet[imp_start + 2] == 'n')
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					case 'u':
					{
						if (byrp_packet[imp_start + 2] == 'n'
							|| byrp_packet[imp_start + 2] == 'l')
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					default:
					{
						return false;
					}
				}
			}
			case 'S':
			{
				if (byrp_packet[imp_start + 1] == 'e'
					&& byrp_packet[imp_start + 2] == 'p')
				{
					return true;
				}
				break;
			}
			case 'O':
			{
				if (byrp_packet[imp_start + 1] == 'c'
					&& byrp_packet[imp_start + 2] == 't')
				{
					return true;
				}
				break;
			}
			case 'N':
			{
				if (byrp_packet[imp_start + 1] == 'o'
					&& byrp_packet[imp_start + 2] == 'v')
				{
					return true;
				}
				break;
			}
			case 'D':
			{
				if (byrp_packet[imp_start + 1] == 'e'
					&& byrp_packet[imp_start + 2] == 'c')
				{
					return true;
				}
				break;
			}
			default:
			{
				return false;
			}
		}
		return false;
	}

	// This routine returns true if this segment is a parseable rfc1123 date
	// ("Wkd, DD Mon YYYY HH:MM:SS GMT").
	// imrp_dest will fill in suitable offsets for later parsing.
	private static boolean m_parse_rfc1123_date(byte[] byrp_packet,
		int imp_start, int imp_len, int[] imrp_dest, int imp_index)
	{
		imrp_dest[imp_index] = -1;
		imrp_dest[imp_index + 1] = 0;
		int iml_end = imp_start + imp_len;
		int iml_space1 = pu.m_findnext(byrp_packet, imp_start, iml_end, ' ');
		if (iml_space1 == -1)
		{
			return false;
		}
		// The weekday must be directly followed by ',' before the first space. Exactly one space
		// is expected between the fields.
		int iml_comma = pu.m_endswith(byrp_packet, imp_start, iml_space1, ',');
		if (iml_comma == -1)
		{
			return false;
		}
		// The weekday must be followed by a comma.
		if (!m_is_weekday(byrp_packet, imp_start, iml_comma - imp_start))
		{
			return false;
		}
		int iml_space2 = pu.m_findnext(byrp_packet, iml_space1 + 1, iml_end,
			' ');
		if (iml_space2 == -1)
		{
			return false;
		}
		// Day of the month.
		if (!pu.m_checkint(byrp_packet, iml_space1 + 1, iml_space2 - 1
			- iml_space1, 1, 31, null))
		{
			return false;
		}
		iml_space1 = pu.m_findnext(byrp_packet, iml_space2 + 1, iml_end, ' ');
		if (iml_space1 == -1)
		{
			return false;
		}
		if (!m_is_month(byrp_packet, iml_space2 + 1, iml_space1 - 1
			- iml_space2))
		{
			return false;
		}
		iml_space2 = pu.m_findnext(byrp_packet, iml_space1 + 1, iml_end, ' ');
		if (iml_space2 == -1)
		{
			return false;
		}
		// Year.
		if (!pu.m_checkint(byrp_packet, iml_space1 + 1, iml_space2 - 1
			- iml_space1, 1000, 9999, null))
		{
			return false;
		}
		iml_space1 = pu.m_findnext(byrp_packet, iml_space2 + 1, iml_end, ' ');
		// Expect first field to be digits ending with ':'.
		int iml_colon = pu.m_findnext(byrp_packet, iml_space2 + 1,
			iml_space1, ':');

		if (iml_colon == -1)
		{
			return false;
		}
		if (!pu.m_checkint(byrp_packet, iml_space2 + 1, iml_colon - 1
			- iml_space2, 0, 23, null))
		{
			return false;
		}
		// This should be 2 ':' separated entries following.
		int iml_colon2 = pu.m_findnext(byrp_packet, iml_colon + 1, iml_space1,
			':');
		if (iml_colon2 == -1)
		{
			return false;
		}
		if (!pu.m_checkint(byrp_packet, iml_colon + 1, iml_colon2 - 1
			- iml_colon, 0, 59, null))
		{
			return false;
		}
		if (!pu.m_checkint(byrp_packet, iml_colon2 + 1, iml_space1 - 1
			- iml_colon2, 0, 59, null))
		{
			return false;
		}
		// Match leftover three characters.

		if ((iml_end - 1 - iml_space1) != 3)
		{
			return false;
		}
		// The last space must be 4 bytes before iml_end, and the 3 bytes after it must equal
		// STR_GMT exactly.
		int imli = 0;
		while (imli < 3)
		{
			iml_space1++;
			if (byrp_packet[iml_space1] != STR_GMT[imli++])
			{
				return false;
			}
		}
		// Slots 36/37 are set only when every field passed. Day 1 to 31 is not checked against the
		// month.
		imrp_dest[imp_index] = imp_start;
		imrp_dest[imp_index + 1] = imp_len;
		return true;
	}

	// This routine parses the specified data segment as a SIP warning.
	// This routine returns -1 if it detected an error, otherwise the last
	// warn-code. The offset and length of the entry are only set if it
	// is valid.

	private static int m_parse_warning(byte[] byrp_packet, int imp_start,
		int imp_len, int[] imrp_dest, int imp_index)
	{
		int iml_start = imp_start;
		int iml_comma = -1;
		imrp_dest[imp_index] = -1;
		imrp_dest[imp_index + 1] = 0;
		long[] ilrl_value = { 0 };
		// Process each warning entry, checking if this was
		// a valid value or not, setting dest to the entire header
		// or removing it.
		while (iml_start < imp_start + imp_len)
		{
			// Each comma-separated entry needs a code, a space, an agent, a space and text. The
			// code must be 0 to 999.
			iml_comma = pu.m_findnext(byrp_packet, iml_start, imp_start
				+ imp_len, ',');
			if (iml_comma == -1)
			{
				iml_comma = imp_start + imp_len;
			}
			// Find the spaces for this warning, there should be 2 spaces.
			int iml_space1 = pu.m_findnext(byrp_packet, iml_start, iml_comma,
				' ');
			if (iml_space1 == -1)
			{
				c_debug.m_writetolog(800,
					"Invalid warning - missing warn-agent", byrp_packet,
					imp_start, imp_len);
				return -1;
			}
			int iml_space2 = pu.m_findnext(byrp_packet, iml_space1 + 1,
				iml_comma, ' ');

			if (iml_space2 == -1)
			{
				c_debug.m_writetolog(800,
					"Invalid warning - missing warning text",
					byrp_packet, imp_start, imp_len);
				return -1;
			}
			// Make sure that warn-code is a correct warn code
			if (!pu.m_checkint(byrp_packet, iml_start, iml_space1 - iml_start,
				0, 999, ilrl_value))
			{
				c_debug.m_writetolog(800,
					"Invalid warning - non-numeric", byrp_packet,
					imp_start, imp_len);
				return -1;
			}
			iml_start = iml_comma + 1;
		}
		// We can safely add this warning.
		imrp_dest[imp_index] = imp_start;
		// Slots 134/135 are set only if every entry is valid. An empty value sets length 0 and
		// returns 0.
		imrp_dest[imp_index + 1] = imp_len;
		return (int)ilrl_value[0];
	}

	// This routine finds a specified authorization parameter value or returns
	// -1 if it could not be found.
	private static int m_find_authparam(byte[] byrp_packet, int imp_start,
		int imp_end)
	{
		// Trim leading and trailing whitespace.
		while ((byrp_packet[imp_start] == 0x20)
			|| (byrp_packet[imp_start] == 0x9))
		{
			imp_start++;
		}
		while (byrp_packet[imp_end] == 0x20 || byrp_packet[imp_end] == 0x9)
		{
			imp_end--;
		}
		int iml_len = imp_end - imp_start;
		if (iml_len <= 0)
		{
			c_debug.m_writetolog(800, "Invalid Auth Param - header ignored",
				byrp_packet, imp_start,
				imp_end - imp_start);
			return -1;
		}
		// This is a lower case_value.
		byte[] byrl_temp = new byte[iml_len];
		for (int imli = 0; imli < iml_len; imli++)
		{
			byrl_temp[imli] = pu.m_tolower(byrp_packet[imp_start + imli]);
		}
		// The match is case-insensitive. The returned type 1 to 9 selects the pair at type*2 in
		// the auth array.
		int iml_adler = pu.m_calc_adler(byrl_temp, 0, iml_len);
		int iml1 = 0;
		int iml_numitems = dsrr_sip_authparams.length;
		do
		{
			if (dsrr_sip_authparams[iml1][0] == iml_adler)
			{
				return dsrr_sip_authparams[iml1][1];
			}
		}
		while (++iml1 < iml_numitems);
		c_debug.m_writetolog(800, "Unknown Auth Param - header ignored",
			byrp_packet, imp_start,
			imp_end - imp_start);
		return -1;
	}


	// This is a specialized routine used for parsing QOP. It simply finds
	// the commas and compares those entries against auth and auth-int.
	// It returns 0 if it could not find any of those, 1 if it could only
	// find auth, 2 if it could only find auth-int, and 3 if it could find
	// them both.
	private static int m_parse_qop(byte[] byrp_packet, int imp_start, int imp_end)
	{

		int iml_comma = imp_start;
		int iml_itemstart = imp_start;
		int iml_type = 0;
		do
		{
			// Find the first delimiter.
			iml_comma = pu.m_findnext(byrp_packet, iml_comma, imp_end, ',');
			if (iml_comma < 0)
			{
				iml_comma = imp_end;
			}
			int iml_len = iml_comma - iml_itemstart;
			// Entries are compared exactly as they lie between commas, so a blank after a comma
			// prevents a match.
			if (iml_len == 8)
			{
				if (pu.m_eqlowercase(STR_AUTHINT, iml_len, byrp_packet, iml_itemstart, iml_comma)) iml_type |= 2;
			}
			else if (iml_len == 4)
			{
				if (pu.m_eqlowercase(STR_AUTH, iml_len, byrp_packet, iml_itemstart, iml_comma)) iml_type |= 1;
			}
			iml_itemstart = iml_comma + 1;
		}
		while (++iml_comma < imp_end);
		return iml_type;
	}

	// This routine parses data in a specified auth parameter respecting whether
	// this value is quoted or not. If it is qoted, it uses only the
	// data within the quote region and that is what it returns in imrp_dest.
	// The return value is true if it worked (may be empty if non-quoted)
	// If it returns false, imrp_dest[x*2] is = -1 and imrp_dest[x*2+1] = 0.
	private static boolean m_parse_authparam(byte[] byrp_packet,
		int imp_start, int imp_end, int imp_paramtype, int[] imrp_dest)
	{
		int iml_dquote1 = pu.m_findnext(byrp_packet, imp_start, imp_end, '"');
		// Must have 2 quotes present, or it was an error.
		if (iml_dquote1 != -1)
		{
			int iml_dquote2 = iml_dquote1;
			do
			{
				iml_dquote2 = pu.m_findnext(byrp_packet, iml_dquote2 + 1,
					imp_end, '"');
			}
			while (iml_dquote2 > 0 && byrp_packet[iml_dquote2 - 1] == 0x5c);
			if (iml_dquote2 != -1)
			{
				imrp_dest[imp_paramtype * 2] = iml_dquote1 + 1;
				imrp_dest[imp_paramtype * 2 + 1] = iml_dquote2 - 1 - iml_dquote1;
				// QOP is an extra method which goes into this one.
				if (imp_paramtype == 9)
				{
					// Type 9 also fills slot 20 with the qop bits from m_parse_qop.
					imrp_dest[20] = m_parse_qop(byrp_packet, iml_dquote1 + 1, iml_dquote2);
				}
				return true;
			}
			else
			{
				imrp_dest[imp_paramtype * 2] = -1;
				imrp_dest[imp_paramtype * 2 + 1] = 0;
				return false;
			}
		}
		else
		{
			// An unquoted value is stored untrimmed and may have length 0.
			imrp_dest[imp_paramtype * 2] = imp_start;
			imrp_dest[imp_paramtype * 2 + 1] = imp_end - imp_start;
		}
		return true;

	}

	// This routine returns true if imp_end lies inside a quoted string
	// which starts at or after imp_start.
	private static boolean m_inquotes(byte[] byrp_packet, int imp_start, int imp_end)
	{
		boolean bol_quoted = false;
		for (int imli = imp_start; imli < imp_end; imli++)
		{
			// A quote at imp_start toggles even if a backslash precedes it.
			if ((byrp_packet[imli] == '"')
				&& ((imli == imp_start) || (byrp_packet[imli - 1] != 0x5c)))
			{
				bol_quoted = !bol_quoted;
			}
		}
		return bol_quoted;
	}

	// This routine parses an authentication entry into imrp_dest.
	// The return value is true if the scheme is digest and all parameters
	// are well formed. If the return value from this routine is false,
	// imrp_dest may not contain any valid data.
	private static boolean m_parse_auth(byte[] byrp_packet, int imp_start,
		int imp_len, int[] imrp_dest)
	{
		int iml_end = imp_start + imp_len;
		int iml_space = pu.m_findnext(byrp_packet, imp_start, iml_end, ' ');
		if (iml_space == -1)
		{
			return false;
		}
		int iml_len = iml_space - imp_start;
		// Only digest supported, check for that.
		if (iml_len == 6)
		{
			int iml_offset = imp_start;
			for (int imli = 0; imli < 6; imli++)
			{
				if (pu.m_tolower(byrp_packet[iml_offset++]) != STR_DIGEST[imli])
				{
					c_debug.m_writetolog(800, "Invalid SIP auth - method not DIGEST", byrp_packet,
					imp_start, iml_len);
				return false;
				}
			}
		}
		else
		{
			c_debug.m_writetolog(800, "Invalid SIP auth - method not DIGEST", byrp_packet,
				imp_start, iml_len);
			return false;
		}
		// Add the length of the auth-type down here.
		imrp_dest[0] = imp_start;
		// Slots 0/1 hold the scheme. Slots 2 to 19 hold parameter types 1 to 9, and slot 20 holds
		// the qop bits.
		imrp_dest[1] = iml_len;
		// Parse the authenticate values in the order that they appear.
		int iml_comma = iml_space;
		while (iml_comma < iml_end)
		{
			do
			{
				// Commas inside quoted values are skipped, so a quoted value may contain ','.
				iml_comma = pu.m_findnext(byrp_packet, iml_comma + 1, iml_end, ',');
			}
			while ((iml_comma != -1) && m_inquotes(byrp_packet, iml_space, iml_comma));
			if (iml_comma == -1)
			{
				iml_comma = iml_end;
			}
			int iml_equals = pu.m_findnext(byrp_packet, iml_space, iml_comma, '=');

			if (iml_equals == -1)
			{
				c_debug.m_writetolog(800, "Invalid SIP auth - missing param value ", byrp_packet,
					imp_start, iml_comma - imp_start);
				return false;
			}
			// Values in quotes must be terminated, values without quotes
			// must not contain whitespace.
			if (pu.m_startswith(byrp_packet, iml_equals + 1, iml_comma, '"') != -1)
			{
				// Yes it is, must end with quote without trailing whitespace
				if (pu.m_endswith(byrp_packet, iml_equals + 1, iml_comma -1, '"') == -1)
				{
					c_debug.m_writetolog(800, "Invalid SIP auth - missing end quote in quoted param value ", byrp_packet,
						imp_start, iml_comma - imp_start);
					return false;
				}
			}
			else
			{
				// Not in quotes, shouldnt contain whilespace.
				if ((pu.m_findtrimmed(byrp_packet, iml_equals+1, iml_comma-1, ' ') != -1) || (pu.m_findnext(byrp_packet, iml_equals + 1, iml_comma, '"') != -1))
				{
					c_debug.m_writetolog(800, "Invalid SIP auth - whitespace or quote not in quoted string", byrp_packet,
						imp_start, iml_comma - imp_start);
					return false;
				}
			}
			// Find the auth parameter, and see if it is one we can use.
			int iml_authparamtype = m_find_authparam(byrp_packet, iml_space, iml_equals);
			// Unknown parameter names are still checked for quoting but not stored. The result of
			// m_parse_authparam is not checked.
			if (iml_authparamtype >= 0)
			{
				m_parse_authparam(byrp_packet, iml_equals + 1, iml_comma,
					iml_authparamtype, imrp_dest);
			}
			// Update and continue.
			iml_space = iml_comma + 1;
		}
		// We can do digest on this.
		return true;
	}

	/**
	 * This routine parses one SIP message starting at imp_offset. imp_len is an end position in
	 * byrp_packet, not a count from imp_offset. It returns null if the start line is malformed, a
	 * line has no CRLF, From, To or Max-Forwards is invalid, a response has an unusable CSeq, or
	 * no empty line ends the headers. Other problems only set imc_error (for example 400, 416 or
	 * 501), and the object is still returned. bop_parsecontents asks for an SDP or sipfrag body to
	 * be parsed. bop_issipfrag lets the message end right after its start line.
	 */
	public static c_parsedmessage2 m_parse(byte[] byrp_packet,
		int imp_offset, int imp_len, boolean bop_parsecontents, boolean bop_issipfrag)
	{
		// skip empty lines.
		while ((imp_offset < imp_len)
			&& (byrp_packet[imp_offset] == 0xD || byrp_packet[imp_offset]
				== 0xA))
		{
			imp_offset++;
		}
		// Request type and error/status code of the first line.
		int[] imrl_isreq = { -1, 0 };
		// The length counts from the first non-empty line, after the leading CR and LF bytes above
		// were skipped.
		c_parsedmessage2 adsl_parsed = new c_parsedmessage2(byrp_packet,
			imp_len - imp_offset);
		int[] imrl_message = adsl_parsed.imrc_message;
		int iml_currpos = m_parserequest(byrp_packet, imp_offset, imp_len,
			imrl_message, imrl_isreq);
		adsl_parsed.imc_is_request = imrl_isreq[0];
		// A request with a bad request URI is still parsed. imc_error then holds the 400 or 416
		// set by m_parserequest.
		if (imrl_isreq[0] > 0)
		{
			adsl_parsed.imc_error = imrl_isreq[1];
			adsl_parsed.imc_sipstatus = -1;
		}
		else
		{
			// An unknown method also lands here, with imrl_isreq[0] = -1. Both imc_sipstatus and
			// imc_error then get imrl_isreq[1], which is 501 unless a URI error replaced it, so
			// imc_sipstatus is not -1 in that case.
			adsl_parsed.imc_sipstatus = imrl_isreq[1];
			if (imrl_isreq[0] == 0)
			{
				adsl_parsed.imc_error = 0;
			}
			else
			{
				// Note that imrl_isreq[0] was an error value here, since it
				// could not parse out the request/response.
				adsl_parsed.imc_error = imrl_isreq[1];
			}
		}
		if (iml_currpos < 0)
		{
			c_debug.m_writetolog(900,
				"Invalid SIP Message, error in Request/Response Line",
				byrp_packet, imp_offset, imp_len);
			return null;
		}
		// Always allow <CR><LF> to terminate a SIP fragment message.
		boolean bol_eom;
		// && binds tighter than ||. A sipfrag therefore ends at once when the start line used up
		// all data, or when exactly one CRLF remains after it.
		if (bop_issipfrag && (iml_currpos == imp_len || iml_currpos == (imp_len-2) && byrp_packet[iml_currpos] == 0xD && byrp_packet[iml_currpos+1] == 0xA))
			bol_eom = true;
		else
			bol_eom = false;
		while ((iml_currpos < imp_len) && (!bol_eom))
		{
			// Ok, we should now be parsing a header, parse it either as a
			// known or as an unknown header.

			// Find the ':'
			int iml_endheader = iml_currpos;
			while (iml_endheader < imp_len
				&& byrp_packet[iml_endheader] != ':')
			{
				iml_endheader++;
			}
			// Shuffle position into content
			if (iml_endheader < imp_len)
			{
				iml_endheader++;
			}
			else
			{
				// An empty line ends the headers.
				if ((byrp_packet[iml_currpos] == 0xD) && (byrp_packet[iml_currpos+1] == 0xA))
				{
					break;
				}
			}
			int iml_endline = iml_endheader;
			boolean bol_eolfound = false;
			while (!bol_eolfound)
			{
				while (iml_endline < imp_len && byrp_packet[iml_endline] != 0xD)
				{
					iml_endline++;
				}
				// No line terminator before the end of the data.
				if (iml_endline == imp_len)
				{
					c_debug.m_writetolog(900, "Invalid SIP Message - incomplete line terminator", byrp_packet,
						0, imp_len);
					return null;
				}
				if (byrp_packet[iml_endline + 1] == 0xA)
				{
					// This is the end of one line, it can be CRLF followed by whitespace,
					// check here for that case.
					if (iml_endline + 2 < imp_len - 1)
					{
						// This look-ahead reads iml_endline + 3, hence the bound in the test
						// above. A CRLF followed by a space or tab folds the next line into this
						// value: stepping past the CR lets the scan go on, and the CRLF bytes stay
						// inside the value range.
						if (byrp_packet[iml_endline + 2] == 0x20
							|| byrp_packet[iml_endline + 2] == 0x9)
						{
							// Yes, this is a continuation line.
							iml_endline++;
						}
						else
						{
							// The empty line ends the headers. iml_currpos is set to iml_endline +
							// 2 below, so it is left pointing at the CRLF of that empty line, not
							// at the body.
							if (byrp_packet[iml_endline + 2] == 0xd && byrp_packet[iml_endline + 3] == 0xa)
							{
								// An empty line follows, this is the end of the headers.
								bol_eolfound = true;
								bol_eom = true;
							}
							else
							{
								// Yes, this is the line ender.
								bol_eolfound = true;
							}
						}
					}
					else
					{
						// When too few bytes follow the CRLF, the header is taken as the last one
						// and a missing empty line is only logged.
						c_debug.m_writetolog(900, "Invalid SIP Message - does not end with double CRLF - attempting to continue!", byrp_packet,
						0, imp_len);
					bol_eolfound = true;
					bol_eom = true;
					}
				}
				else
				{
					// A CR without LF is part of the value.
					iml_endline++;
				}
			}
			// By now, we should have the entire data range available for
			// the next output element.
			int iml_header = m_findheader(byrp_packet, iml_currpos,
				iml_endheader);
			// Only leading whitespace is trimmed. The length runs up to the CR, so trailing
			// whitespace and folded CRLFs stay in the value.
			iml_endheader = pu.m_trimleading(byrp_packet, iml_endheader,
				iml_endline);
			// This is the line length in bytes for the specified header.
			int iml_len = iml_endline - iml_endheader;
			// Move behind the CRLF.
			iml_currpos = iml_endline + 2;
			// Each simple header stores the offset and length of its value in one pair of
			// imrc_message slots. A repeated header overwrites the earlier pair, so only the last
			// one is kept.
			int[] imrc_message = adsl_parsed.imrc_message;
			switch (iml_header)
			{
				case 0:
				{
					imrc_message[6] = iml_endheader;
					imrc_message[7] = iml_len;
					break;
				}
				case 1:
				{
					imrc_message[8] = iml_endheader;
					imrc_message[9] = iml_len;
					break;
				}
				case 2:
				{
					imrc_message[10] = iml_endheader;
					imrc_message[11] = iml_len;
					break;
				}
				case 3:
				{
					imrc_message[12] = iml_endheader;
					imrc_message[13] = iml_len;
					break;
				}
				case 4:
				{
					imrc_message[14] = iml_endheader;
					imrc_message[15] = iml_len;
					break;
				}
				case 5:
				{
					imrc_message[16] = iml_endheader;
					imrc_message[17] = iml_len;
					break;
				}
				case 6:
				{
					imrc_message[18] = iml_endheader;
					imrc_message[19] = iml_len;
					break;
				}
				case 7:
				{
					imrc_message[20] = iml_endheader;
					imrc_message[21] = iml_len;
					break;
				}
				case 8:
				{
					imrc_message[22] = iml_endheader;
					imrc_message[23] = iml_len;
					break;
				}
				case 9:
				{
				// Contact: there can be one entry, with possible tags or there can be
				// a large number of entries in the contact each containing several
				// entries.
				// Contact entries are separated by commas, not by new segments
				// as in Via/Route etc. So search for commas.
					if (adsl_parsed.dsc_contact == null)
					{
						// Once an invalid Contact has set dsc_contact to null, later Contact
						// headers are skipped here.
						break;
					}
					// iml_comma starts on the ':' before the value. Each comma closes one entry
					// and opens the next, and the last entry ends at the CR. For "a,b" at position
					// p, the entries are (p,1) and (p+2,1).
					int iml_comma = iml_endheader - 1;
					int iml_startcontact = iml_endheader;
					HEADERLIST adsl_next = adsl_parsed.dsc_contact.m_append();
				// index 0 always contains the first entry.
					adsl_next.imrc_sub[0] = iml_endheader;
					while (iml_comma < iml_endline)
					{
						while (byrp_packet[iml_comma] != ',' && iml_comma
							< iml_endline)
						{
							iml_comma++;
						}
						adsl_next.imrc_sub[1] = iml_comma - iml_startcontact;
						if (iml_comma < iml_endline)
						{
						// Skip the comma and start the next entry.
							iml_comma++;
							adsl_next = adsl_next.m_append();
							adsl_next.imrc_sub[0] = iml_comma;
							iml_startcontact = iml_comma;
						}
					}
					adsl_next = adsl_parsed.dsc_contact;
					while (adsl_next != null)
					{
						if (-1 == m_parse_uri_content(byrp_packet,
							adsl_next.imrc_sub[0], adsl_next.imrc_sub[1],
							adsl_next.imrc_sub, 0))
						{
							// Only request type 5 turns a bad Contact into imc_error 400. In every
							// case the whole contact list is dropped at the first bad entry, and
							// parsing goes on.
							if (imrl_isreq[0] == 5)
							{
								c_debug.m_writetolog(900,
									"Invalid SIP Message - Invalid Contact in INVITE",
									byrp_packet, iml_endheader, iml_len);
									adsl_next = null;
									adsl_parsed.dsc_contact = null;
									adsl_parsed.imc_error = 400;

							}
							else
							{
								c_debug.m_writetolog(800, "Contact invalid, Header ignored",
									byrp_packet,
									iml_endheader, iml_len);
								adsl_parsed.dsc_contact = null;
							}
							break;
						}
						adsl_next = adsl_next.adsc_next;
					}
					break;
				}
				case 10:
				{
					imrc_message[24] = iml_endheader;
					imrc_message[25] = iml_len;
					break;
				}
				case 11:
				{
					imrc_message[26] = iml_endheader;
					imrc_message[27] = iml_len;
					break;
				}
				case 12:
				{
					imrc_message[28] = iml_endheader;
					imrc_message[29] = iml_len;
					break;
				}
				case 13:
				{
					// Content-Length
					long[] ilrl_content = {0};
					// The range is 0 to 65535. An invalid value leaves imc_content_len at 0 and
					// marks the header absent.
					if (pu.m_checkint(byrp_packet, iml_endheader, iml_len, 0,
						65535, ilrl_content))
					{
						imrc_message[30] = iml_endheader;
						imrc_message[31] = iml_len;
						adsl_parsed.imc_content_len = (int)ilrl_content[0];
					}
					else
					{
						c_debug.m_writetolog(800,
							"Content Length invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
						imrc_message[30] = -1;
						imrc_message[31] = 0;
					}
					break;
				}
				case 14:
				{
					// Content-Type
					imrc_message[32] = iml_endheader;
					imrc_message[33] = iml_len;
					break;
				}
				case 15:
				{
					// CSeq
					long[] ilrl_cseqval = new long[]{-1};
					// The CSeq number is limited to 0..2147483647, so the cast to int below keeps
					// its value.
					int iml_cseqreqtype = m_parse_cseq(byrp_packet, iml_endheader, iml_len,
						imrc_message, 34, ilrl_cseqval);
					// A response with an unusable CSeq is dropped (null), while a request only
					// gets imc_error 400 and is still returned.
					if (imrl_isreq[0] == 0)
					{
						if (iml_cseqreqtype < 0)
						{
							c_debug.m_writetolog(900,
								"Invalid SIP RESPONSE - INVALID CSEQ", byrp_packet,
								iml_header, iml_len);
							return null;
						}
						adsl_parsed.imc_cseq = (int)ilrl_cseqval[0];
					}
					else
					{
					// This is a request.
						if (-2 == iml_cseqreqtype)
						{
							c_debug.m_writetolog(900,
								"Invalid SIP REQUEST - INVALID CSEQ",
								byrp_packet, iml_header, iml_len);
							adsl_parsed.imc_error = 400;
						}
						else if (iml_cseqreqtype != imrl_isreq[0])
						{
							c_debug.m_writetolog(900,
								"Invalid SIP REQUEST - CSEQ Method does not match with Request line", byrp_packet, iml_header, iml_len);
								adsl_parsed.imc_error = 400;
						}
						else if (-1 == iml_cseqreqtype)
						{
							// This is reached only when the request line method was unknown too. A
							// known request line with an unknown CSeq method already fails the
							// mismatch test above.
							c_debug.m_writetolog(900,
								"Invalid SIP REQUEST - Unknown request type");
						}
						else
						{
							adsl_parsed.imc_cseq = (int)ilrl_cseqval[0];
						}
					}
					break;
				}
				case 16:
				{
					// Date
					if (!m_parse_rfc1123_date(byrp_packet, iml_endheader, iml_len,
						imrc_message, 36))
					{
						c_debug.m_writetolog(800,
							"Non-conforming date, ignored:",
							byrp_packet, iml_endheader, iml_len);
					}
					break;
				}
				case 17:
				{
					imrc_message[38] = iml_endheader;
					imrc_message[39] = iml_len;
					break;
				}
				case 18:
				{
					imrc_message[42] = iml_endheader;
					imrc_message[43] = iml_len;
					break;
				}
				case 19:
				{
					// Expires
					if (pu.m_checkint(byrp_packet, iml_endheader, iml_len, 0,
						-1, null))
					{
						imrc_message[40] = iml_endheader;
						imrc_message[41] = iml_len;
					}
					else
					{
						c_debug.m_writetolog(800,
							"Expires invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
						imrc_message[40] = -1;
						imrc_message[41] = 0;
					}
					break;
				}
				case 20:
				{
					// From
					if (-1 == m_parse_uri_content(byrp_packet, iml_endheader,
						iml_len, imrc_message, 44))
					{
						c_debug.m_writetolog(900,
							"Invalid SIP MESSAGE - INVALID FROM",
							byrp_packet, iml_header, iml_len);
						return null;
					}
					break;
				}
				case 21:
				{
					imrc_message[64] = iml_endheader;
					imrc_message[65] = iml_len;
					break;
				}
				case 22:
				{
				// Max-Forwards: values above 255 are overwritten with zeros.
					long[] ilrl_maxforwards = { 0 };
					if (pu.m_checkint(byrp_packet, iml_endheader, iml_len, 0,
						-1, ilrl_maxforwards))
					{
						if (ilrl_maxforwards[0] > 255)
						{
							// A Max-Forwards value above 255 is rewritten in place: every digit in
							// byrp_packet becomes '0', so "300" then reads "000". This modifies
							// the caller's buffer, and slots 66/67 below point at the rewritten
							// digits.
							for (int iml_i = 0; iml_i < iml_len; iml_i++)
							{
								byrp_packet[iml_endheader + iml_i] = 0x30;
							}
						}
						imrc_message[66] = iml_endheader;
						imrc_message[67] = iml_len;
					}
					else
					{
						c_debug.m_writetolog(900,
							"Invalid SIP Message - Invalid Max-Forwards",
							byrp_packet, iml_endheader, iml_len);
							return null;
					}
					break;
				}
				case 23:
				{
					imrc_message[68] = iml_endheader;
					imrc_message[69] = iml_len;
					break;
				}
				case 24:
				{
					// Min-Expires
					if (pu.m_checkint(byrp_packet, iml_endheader, iml_len, 0,
						-1, null))
					{
						imrc_message[70] = iml_endheader;
						imrc_message[71] = iml_len;
					}
					else
					{
						c_debug.m_writetolog(800,
							"Min-Expires invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
						imrc_message[70] = -1;
						imrc_message[71] = 0;
					}
					break;
				}
				case 25:
				{
					imrc_message[72] = iml_endheader;
					imrc_message[73] = iml_len;
					break;
				}
				case 26:
				{
					imrc_message[74] = iml_endheader;
					imrc_message[75] = iml_len;
					break;
				}
				case 27:
				{
					// Proxy-Authenticate
					HEADERLIST adsl_next = adsl_parsed.dsc_proxy_authenticate;
					// The element is appended before parsing. When m_parse_auth fails, m_clean is
					// called on it rather than unlinking it from the list.
					adsl_next = adsl_next.m_append();
					int[] imrl_dest = adsl_next.imrc_sub;
					if (!m_parse_auth(byrp_packet, iml_endheader, iml_len,
						imrl_dest))
					{
						c_debug.m_writetolog(800, "Proxy AUthenticate Invalid",
							byrp_packet, iml_endheader, iml_len);
				// Clear the list element just added, because this was not any good.
						adsl_next.m_clean();
					}
					break;
				}
				case 28:
				{
					// Proxy-Authorization
					HEADERLIST adsl_next = adsl_parsed.dsc_proxy_authorization;
					adsl_next = adsl_next.m_append();
					int[] imrl_dest = adsl_next.imrc_sub;
					if (!m_parse_auth(byrp_packet, iml_endheader, iml_len,
						imrl_dest))
					{
						c_debug.m_writetolog(800, "Proxy Authorization Invalid",
							byrp_packet, iml_endheader, iml_len);
				// Clear the list element just added, because this was not any good.
						adsl_next.m_clean();
					}
					break;
				}
				case 29:
				{
					imrc_message[76] = iml_endheader;
					imrc_message[77] = iml_len;
					break;
				}
				case 30:
				{
					// Record-Route
					HEADERLIST adsl_next = adsl_parsed.dsc_record_route;
				// Create an entry at the end of the recordroute list.
					if (adsl_next == null)
					{
						// Record-Route, Route and Via lists are created on their first header and
						// appended to afterwards. Each header line becomes one entry, in message
						// order, without splitting at commas.
						adsl_next = new HEADERLIST(2);
						adsl_parsed.dsc_record_route = adsl_next;
					}
					else
					{
						adsl_next = adsl_next.m_append();
					}
					int[] imrl_dest = adsl_next.imrc_sub;
					imrl_dest[0] = iml_endheader;
					imrl_dest[1] = iml_len;
					break;
				}
				case 31:
				{
					// Reply-To
					if (-1 == m_parse_uri_content(byrp_packet, iml_endheader,
						iml_len, imrc_message, 78))
					{
						c_debug.m_writetolog(800,
							"Reply-To invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
					}
					break;
				}
				case 32:
				{
					imrc_message[98] = iml_endheader;
					imrc_message[99] = iml_len;
					break;
				}
				case 33:
				{
					// Retry-After
					if (pu.m_checkint(byrp_packet, iml_endheader, iml_len, 0,
						-1, null))
					{
						imrc_message[100] = iml_endheader;
						imrc_message[101] = iml_len;
					}
					else
					{
						c_debug.m_writetolog(800,
							"Retry-After invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
						imrc_message[100] = -1;
						imrc_message[101] = 0;
					}
					break;
				}
				case 34:
				{
					// Route
					HEADERLIST adsl_next = adsl_parsed.dsc_route;
				// Create an entry at the end of the route list.
					if (adsl_next == null)
					{
						adsl_next = new HEADERLIST(2);
						adsl_parsed.dsc_route = adsl_next;
					}
					else
					{
						adsl_next = adsl_next.m_append();
					}
					int[] imrl_dest = adsl_next.imrc_sub;
					imrl_dest[0] = iml_endheader;
					imrl_dest[1] = iml_len;
					break;
				}
				case 35:
				{
					imrc_message[102] = iml_endheader;
					imrc_message[103] = iml_len;
					break;
				}
				case 36:
				{
					imrc_message[104] = iml_endheader;
					imrc_message[105] = iml_len;
					break;
				}
				case 37:
				{
					imrc_message[106] = iml_endheader;
					imrc_message[107] = iml_len;
					break;
				}
				case 38:
				{
					imrc_message[108] = iml_endheader;
					imrc_message[109] = iml_len;
					break;
				}
				case 39:
				{
					// To
					if (-1 == m_parse_uri_content(byrp_packet, iml_endheader,
						iml_len, imrc_message, 110))
					{
						c_debug.m_writetolog(900,
							"Invalid SIP MESSAGE - INVALID TO",
							byrp_packet, iml_header, iml_len);
						return null;
					}
					break;
				}
				case 40:
				{
					imrc_message[130] = iml_endheader;
					imrc_message[131] = iml_len;
					break;
				}
				case 41:
				{
					imrc_message[132] = iml_endheader;
					imrc_message[133] = iml_len;
					break;
				}
				case 42:
				{
					// Via
					HEADERLIST adsl_next = adsl_parsed.dsc_via;
					// Create an entry at the end of the via list.
					if (adsl_next == null)
					{
						adsl_next = new HEADERLIST(2);
						adsl_parsed.dsc_via = adsl_next;
					}
					else
					{
						adsl_next = adsl_next.m_append();
					}
					int[] imrl_dest = adsl_next.imrc_sub;
					imrl_dest[0] = iml_endheader;
					imrl_dest[1] = iml_len;
					break;
				}
				case 43:
				{
					// Warning
					if (m_parse_warning(byrp_packet, iml_endheader,
						iml_len, imrc_message, 134) < 0)
					{
						c_debug.m_writetolog(800,
							"Warning invalid, Header ignored",
							byrp_packet, iml_endheader, iml_len);
					}
					break;
				}
				case 44:
				{
					// WWW-Authenticate
					HEADERLIST adsl_next = adsl_parsed.dsc_www_authenticate;
					adsl_next = adsl_next.m_append();
					int[] imrl_dest = adsl_next.imrc_sub;
					if (!m_parse_auth(byrp_packet, iml_endheader, iml_len,
						imrl_dest))
					{
						c_debug.m_writetolog(800, "WWW AUthenticate Invalid",
							byrp_packet, iml_endheader, iml_len);
				// Clear the list element just added, because this was not any good.
						adsl_next.m_clean();
					}
					break;
				}
				case 45:
				{
					imrc_message[136] = iml_endheader;
					imrc_message[137] = iml_len;
					break;
				}
				case 46:
				{
					imrc_message[138] = iml_endheader;
					imrc_message[139] = iml_len;
					break;
				}
				default:
				{
					c_debug.m_writetolog(800,
						"Unknown Header ignored", byrp_packet,
						iml_endheader, iml_len);
					break;
				}
			}
		}
		if (!bol_eom)
		{
			c_debug.m_writetolog(900, "Invalid SIP Message - No end of message marker found", byrp_packet,
				0, imp_len);
			return null;
		}
		// Message is finished, check the content type if set. Both known
		// content types are 15 characters long.
		if (imrl_message[33] == 15)
		{

			// Entries 3 and 4 of dsrr_sip_const_strings select SDP and sipfrag. A Content-Type
			// carrying parameters is longer than 15 bytes, so it is never compared and
			// imc_content_type stays 2.
			if (pu.m_eqlowercase2(dsrr_sip_const_strings, dsrr_sip_const_strings.length, 3,
				byrp_packet, imrl_message[32], imrl_message[33]))
			{
					// This is an SDP document.
				adsl_parsed.imc_content_type = 0;
				// This is a sdp message, parse this as a sdp message if requested
				if (bop_parsecontents)
				{
				// The received data determines the content length.
				if (adsl_parsed.imc_content_len != 0 && adsl_parsed.imc_content_len != (imp_len - iml_currpos - 2))
				{
					// iml_currpos still points at the CRLF of the empty line, so the body proper
					// is imp_len - iml_currpos - 2 bytes. A Content-Length of 0 skips this
					// comparison.
					c_debug.m_writetolog(900, "Content length in SIP contents does not match with received data - ignoring SIP content length");
				}
				// The stored length includes those two CRLF bytes, and SDP parsing starts at them
				// as well.
				adsl_parsed.imc_content_len = imp_len - iml_currpos;
				adsl_parsed.adsc_content =
					c_sdpsession.m_parsesdp(byrp_packet, iml_currpos, imp_len, null);
				}
			}
			else if (pu.m_eqlowercase2(dsrr_sip_const_strings,
					dsrr_sip_const_strings.length, 4,
					byrp_packet,
					imrl_message[32],
					imrl_message[33]))
			{
				// This is a message/sipfrag message.
				adsl_parsed.imc_content_type = 1;
				// The fragment is parsed with bop_parsecontents false, so nesting stops at one
				// level. adsc_sipfragmessage stays null if the fragment fails to parse. The
				// leading CRLF at iml_currpos is skipped by m_parse.
				if (bop_parsecontents)
					adsl_parsed.adsc_sipfragmessage = m_parse(byrp_packet, iml_currpos, imp_len, false, true);
			}
		}

		// Record the rport and received parameters of the last Via entry.
		adsl_parsed.m_setup_rport();
		// The result of m_setup_rport is not checked. A failed lookup leaves slots 140 to 142 as
		// they were.
		return adsl_parsed;
	}

	/**
	 *  This routine sets up the rport and received values from the last
	 * element of the via list.
	 *
	 *  imrc_message[140|141] = received parameter
	 *  imrc_message[142] = rport value
	 *
	 *  It returns true if both were found.
	 */
	private boolean m_setup_rport()
	{
		boolean bol_rport = false;
		boolean bol_received = false;
		HEADERLIST dsl_via = dsc_via;
		if (dsl_via!= null)
		{
			// Only the last Via entry is inspected, which is the last Via header line in the
			// message.
			while (dsl_via.adsc_next != null)
			{
				dsl_via = dsl_via.adsc_next;
			}
			int iml_viastart = dsl_via.imrc_sub[0];
			int iml_viaend = dsl_via.imrc_sub[0] + dsl_via.imrc_sub[1];
			// look for "rport", if something follows it, it should be
			// an '=' followed by an integer value.
			int iml_irportstart=-1;
			int iml_irportend=-1;
			// The name match is case-sensitive and the loop does not stop, so the last occurrence
			// wins.
			for (int imli=iml_viastart; imli < iml_viaend-5; imli++)
			{
				if ((byrc_message[imli] == 'r')&&(byrc_message[imli+1] == 'p')&&
				(byrc_message[imli+2] == 'o') && (byrc_message[imli+3] == 'r')&&
				(byrc_message[imli+4] == 't'))
				{
					iml_irportstart = imli;
					iml_irportend = pu.m_findnext(byrc_message, imli+5, iml_viaend, ';');
				}
			}
			if (-1 != iml_irportstart)
			{
				if (-1 == iml_irportend) iml_irportend = iml_viaend;
				// When only the five name bytes lie before ';' or the end, rport has no value and
				// slot 142 is left unchanged.
				if ((iml_irportend-5) != iml_irportstart)
				{
				// There is some value following the rport item, try to convert this as an integer.
					int iml_equals = pu.m_findnext(byrc_message, iml_irportstart, iml_irportend, '=');
					// A value without '=' returns before received is searched.
					if (iml_equals <= 0)
					{
						return false;
					}
					long[] ilrl_outval = { 0 };
					if (!pu.m_checkint(byrc_message,
						iml_equals + 1, iml_irportend - iml_equals - 1, 0, 65536, ilrl_outval))
					{
						return false;
					}
					imrc_message[142] = (int)ilrl_outval[0];
					bol_rport = true;
				}
			}
			int iml_irrecstart=-1;
			int iml_irrectend=-1;
			for (int imli=iml_viastart; imli < iml_viaend-8; imli++)
			{
			// Look for "received".
				if ((byrc_message[imli] == 'r')&&(byrc_message[imli+1] == 'e')&&
				(byrc_message[imli+2] == 'c') && (byrc_message[imli+3] == 'e')&&
				(byrc_message[imli+4] == 'i')&&(byrc_message[imli+5] == 'v')&&
				(byrc_message[imli+6] == 'e') && (byrc_message[imli+7] == 'd'))
				{
					iml_irrecstart = imli;
					iml_irrectend = pu.m_findnext(byrc_message, imli+5, iml_viaend, ';');
				}
			}
			if (-1 != iml_irrecstart)
			{
				if (-1 == iml_irrectend) iml_irrectend = iml_viaend;
				int iml_equals = pu.m_findnext(byrc_message, iml_irrecstart, iml_irrectend, '=');
				if (iml_equals <= 0)
				{
					return false;
				}
				// Slots 140/141 start at the parameter name, so they hold the name and '=' as well
				// as the value.
				imrc_message[140] = iml_irrecstart;
				imrc_message[141] = (iml_irrectend-iml_irrecstart);
				bol_received = true;
			}
		}
		if (bol_rport && bol_received)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 *  This routine returns the local tag, the To tag for a request and
	 *  the From tag for a response.
	 *  Upon failure an empty array is returned.
	 */
	public byte[] m_get_local_tag()
	{
		return m_get_local_tag(null);
	}

	/**
	 *  This routine returns the local tag, the To tag for a request and
	 *  the From tag for a response.
	 *  Upon failure an empty array is returned. If imrl_outlen is set,
	 *  it receives the stored length.
	 */
	public byte[] m_get_local_tag(int[] imrl_outlen)
	{
		if (imc_is_request > 0)
		{
			// Slot 124 is the tag of To: To is parsed with base 110, and the tag-param start sits
			// at base+14, so 110+14 = 124. From uses base 44, giving 58.
			return m_get(124, imrl_outlen);
		}
		else
		{
			return m_get(58, imrl_outlen);
		}
	}

	/**
	 *  This routine returns the remote tag, the From tag for a request and
	 *  the To tag for a response.
	 *  Upon failure an empty array is returned.
	 */
	public byte[] m_get_remote_tag()
	{
		return m_get_remote_tag(null);
	}

	/**
	 *  This routine returns the remote tag, the From tag for a request and
	 *  the To tag for a response.
	 *  Upon failure an empty array is returned. If imrl_outlen is set,
	 *  it receives the stored length.
	 */
	public byte[] m_get_remote_tag(int[] imrl_outlen)
	{
		if (imc_is_request > 0)
		{
			// Swapped from m_get_local_tag: the From tag is at slot 58 and the To tag at slot 124.
			return m_get(58, imrl_outlen);
		}
		else
		{
			return m_get(124, imrl_outlen);
		}
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a string referenced through the imp_item entry.
	 *
	 */
	public byte[] m_get(HEADERLIST dsp_list, int imp_item)
	{
		return m_get(dsp_list, imp_item, null);
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a string referenced through the imp_item entry.
	 *  If imrl_outlen is set, this returns the length of returned data.
	 */
	public byte[] m_get(HEADERLIST dsp_list, int imp_item, int[] imrl_outlen)
	{
		int[] imrl_offsets = dsp_list.imrc_sub;
		if (imrl_outlen != null)
		{
			imrl_outlen[0] = imrl_offsets[imp_item + 1];
		}
		return m_get(byrc_message, imrl_offsets[imp_item],
			imrl_offsets[imp_item + 1]);
	}

	/** -----------------------------------------------------------------
	 *  This routine returns the integer value of the string referenced
	 *  through the imp_item entry. If no conversion can be made,
	 *  -1 is returned.
	 *
	 */
	public int m_getint(HEADERLIST dsp_list, int imp_item)
	{
		long[] ilrl_val = { 0 };
		int[] imrl_offsets = dsp_list.imrc_sub;
		if (pu.m_checkint(byrc_message, imrl_offsets[imp_item],
			imrl_offsets[imp_item + 1], 0, -1, ilrl_val))
		{
			return (int)ilrl_val[0];
		}
		return -1;
	}

	/** -----------------------------------------------------------------
	 *  This routine returns the integer value of the string referenced
	 *  through imrc_message[imp_pos]. If no conversion can be made,
	 *  -1 is returned.
	 *
	 */
	public int m_getint(int imp_pos)
	{
		long[] ilrl_val = { 0 };
		if (pu.m_checkint(byrc_message, imrc_message[imp_pos],
			imrc_message[imp_pos + 1], 0, -1, ilrl_val))
		{
			return (int)ilrl_val[0];
		}
		return -1;
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a copy of the specified range of byrp_src.
	 *  This routine never returns null, for an invalid range it returns
	 *  an empty array of length 0.
	 * 
	 */
	public static byte[] m_getcopy(byte[] byrp_src, int imp_offset,
		int imp_len)
	{
		return m_get(byrp_src, imp_offset, imp_len);
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a copy of the specified range of byrp_src.
	 *  This routine never returns null, for an invalid range it returns
	 *  an empty array of length 0.
	 * 
	 */
	public static byte[] m_get(byte[] byrp_src, int imp_offset, int imp_len)
	{
		if ((imp_offset < 0) || (imp_len <= 0))
		{
			return new byte[0];
		}
		byte[] byrl_new = new byte[imp_len];
		for (int imli = 0; imli < imp_len; imli++)
		{
			byrl_new[imli] = byrp_src[imp_offset];
			imp_offset++;
		}
		return byrl_new;
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a copy of the value at imrc_message[imp_pos].
	 *  This routine never returns null, if the value is not present, it
	 *  returns an empty array of length 0.
	 * 
	 */
	public byte[] m_get(int imp_pos)
	{
		return m_get(imp_pos, null);
	}

	/** -----------------------------------------------------------------
	 *  This routine returns a copy of the value at imrc_message[imp_pos].
	 *  This routine never returns null, if the value is not present, it
	 *  returns an empty array of length 0.
	 * 
	 */
	public byte[] m_get(int imp_pos, int[] imrl_outlen)
	{
		if ((imrc_message == null) || (byrc_message == null)) return new byte[0];
		int iml_len = imrc_message[imp_pos + 1];
		int iml_offset = imrc_message[imp_pos];
		if (imrl_outlen != null) imrl_outlen[0] = iml_len;
		// imrc_message starts as all zeros, so a header never seen has offset 0, not -1. Offset 0
		// therefore counts as absent here, although m_get(byte[], int, int) accepts 0. Offsets
		// from -1 to -7 also yield an empty array.
		if (iml_offset > 0)
		{
			return m_get(byrc_message, iml_offset, iml_len);
		}
		else if (iml_offset <= -8)
		{
			// Offsets of -8 or below were written by m_set_totag and index adsc_extra.byrc_request
			// at the negated value.
			return m_get(adsc_extra.byrc_request, iml_offset * -1, iml_len);
		}
		else
		{
			return new byte[0];
		}
	}

	/**
	 *  This routine returns the record-route entries of this message
	 *  in the order they appear, the list is empty if there are none.
	 */
	public List<byte[]> m_get_rrlist()
	{
		List<byte[]> dsl_list = new LinkedList<byte[]>();

		HEADERLIST dsl_rr = dsc_record_route;
		while (dsl_rr != null)
		{
			byte[] byrl_route = m_getcopy(byrc_message, dsl_rr.imrc_sub[0],
				dsl_rr.imrc_sub[1]);
			dsl_list.add(byrl_route);
			dsl_rr = dsl_rr.adsc_next;
		}
		return dsl_list;
	}

	/**
	 *  This routine returns the record-route entries of this message
	 *  in reverse order, the list is empty if there are none.
	 */
	public List<byte[]> m_get_rrlist_inverted()
	{
		List<byte[]> dsl_list = new LinkedList<byte[]>();

		HEADERLIST dsl_rr = dsc_record_route;
		while (dsl_rr != null)
		{
			byte[] byrl_route = m_getcopy(byrc_message, dsl_rr.imrc_sub[0], dsl_rr.imrc_sub[1]);
			// Inserting at index 0 reverses the header order.
			dsl_list.add(0, byrl_route);
			dsl_rr = dsl_rr.adsc_next;
		}
		return dsl_list;
	}

	/**
	 *  This routine returns the uri part of the first contact.
	 *  Upon failure an empty array is returned.
	 */
	public byte[] m_getcontact_uri()
	{
		return m_getcontact_uri(null);
	}

	/**
	 *  This routine returns the uri part of the first contact.
	 *  Upon failure an empty array is returned.
	 */
	public byte[] m_getcontact_uri(int[] imrl_outlen)
	{
		if ((dsc_contact != null) && (dsc_contact.imrc_sub != null))
		{
			if (imrl_outlen != null)
			{
				// The URI is read from the head element of the contact list.
				imrl_outlen[0] = dsc_contact.imrc_sub[19];
			}
			return m_get(byrc_message, dsc_contact.imrc_sub[18],
				dsc_contact.imrc_sub[19]);
		}
		else
		{
			return new byte[0];
		}
	}

	/**
	 *  This routine returns the contact of this request.
	 *  This may be null, if an invalid contact was present in
	 *  the message.
	 */
	public HEADERLIST m_get_contact()
	{
		return dsc_contact;
	}

	/**
	 *  This routine returns the proxy authenticate parameters of this
	 *  packet if any.
	 *
	 */
	public HEADERLIST get_proxy_authenticate()
	{
		return dsc_proxy_authenticate;
	}

	/**
	 *  This routine returns the www authenticate parameters of this
	 *  packet if any.
	 *
	 */
	public HEADERLIST get_www_authenticate()
	{
		return dsc_www_authenticate;
	}

	/**
	 *  This routine returns true if this parsed sip message was
	 *  parsed without errors, false otherwise.
	 */
	public boolean m_isvalid()
	{
		// A message whose method was unknown carries error 501 and is therefore not valid.
		return (imc_error == 0);
	}

	/**
	 *  This routine returns the error code for this parsed SIP entry.
	 *  This value can be used as an error code to respond to a
	 *  sip request.
	 */
	public int m_geterror()
	{
		return imc_error;
	}

	/**  This returns the sip statuscode as a value in the range 100->699.
	 * Note: this routine returns -1 if this object holds a sip request.
	 */
	public int m_get_sip_status()
	{
		return imc_sipstatus;
	}

	/**
	 *  This routine sets the specified totag for a response to a
	 *  request.
	 */
	public void m_set_totag(byte[] byrp_src)
	{
		int iml_offset = adsc_extra.imc_offset;
		int iml_newoffset = adsc_extra.m_addstring(byrp_src);
		// The offset is stored negated so m_get reads the value from adsc_extra. The return of
		// m_addstring is used as the end offset. For the first string added after construction,
		// with 5 bytes: imrc_message[124] = -8 and imrc_message[125] = 13 - 8 = 5.
		imrc_message[124] = (iml_offset * -1);
		imrc_message[125] = iml_newoffset - iml_offset;
	}

	/**
	 *  This routine returns the parsed sip fragment message, or null
	 *  if none was parsed.
	 */
	public c_parsedmessage2 m_get_sipfrag()
	{
		return adsc_sipfragmessage;
	}

	/**
	 *  This routines retrieves the content-length of this object from the
	 *  structure. It does not check the characters parsed for content, it
	 *  only returns what was defined in the structure as the content-length
	 *  size.
	 */
	public int m_get_contentlen()
	{
		// This may be -1 if not specified.
		return m_getint(30);
	}

	/** --------------------------------------------------------------------
	 *  This routine returns the expires value for this contact as specified
	 *  by the remote end. This has 2 locations where it is found, either
	 *  as a part of the contact or as a part of an expires header.
	 *
	 */
	public int m_get_expires(HEADERLIST dsp_contact)
	{
		int iml_expires = 0;

		// Does this contain parameters?
		int iml_nexttag = dsp_contact.imrc_sub[16];
		int iml_len = dsp_contact.imrc_sub[17];
		int iml_endtags = iml_nexttag + iml_len;
		// Contact parameters are scanned for expires, compared in lower case. The scan stops at
		// the first value above 0.
		while ((iml_nexttag > 0) && (iml_nexttag < iml_endtags) && (iml_expires <= 0))
		{
			// Is this an expires entry?
			int iml_endtag = pu.m_findnext(byrc_message, iml_nexttag, iml_endtags, ';');
			if (iml_endtag < 0)
			{
				iml_endtag = iml_endtags;
			}
			int iml_equals = pu.m_findnext(byrc_message, iml_nexttag, iml_endtag, '=');
			if ((iml_equals - iml_nexttag == 7)
				&& pu.m_eqlowercase(STR_EXPIRES, 7, byrc_message, iml_nexttag, iml_equals))
			{
				long[] ilrl_val = {0};
				if (pu.m_checkint(byrc_message, iml_equals+1, iml_endtag - iml_equals - 1, 0, -1, ilrl_val))
				{
					iml_expires = (int)ilrl_val[0];
				}
			}
			iml_nexttag = iml_endtag + 1;
		}
		// A contact value of 0 or none falls back to the Expires header in slot 40. A contact
		// expires of 0 with an Expires header of 3600 gives 3600.
		if (iml_expires <= 0)
		{
			iml_expires = m_getint(40);
		}
		// A missing or unparsable value gives 0, never -1.
		if (iml_expires < 0)
		{
			return 0;
		}
		return iml_expires;
	}

	/**
	 *  This routine sets content for this request.
	 */
	public void m_set_content(c_sdpsession adsp_content, int imp_len)
	{
		// The content type and the header slots are left unchanged.
		adsc_content = adsp_content;
		imc_content_len = imp_len;
	}

}
