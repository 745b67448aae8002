/*
 * Builds outgoing SIP messages as raw bytes: responses to a parsed incoming message, and requests
 * for an existing dialog or for registration. Both builders append header-name constants and
 * values into a fresh c_request, ending lines with m_endline. An integer key picks the text after
 * the version or before the URI: keys 0 to 14 index byrr_sipmethods, and any other key is treated
 * as a status code and looked up by get_keyname. m_prepare_response copies Via, Record-Route,
 * From, To, Call-ID and CSeq out of the incoming message's buffer, while m_prepare_request takes
 * tags, Call-ID, CSeq, routes and contacts from the dialog and the line. Each builder returns the
 * builder's buffer and puts the used byte count in imrp_length[0], or returns null.
 */
package hob.phone.protocol.sip;

import hob.phone.common.c_debug;
import hob.phone.common.utils.HEADERLIST;
import hob.phone.common.utils.c_request;

import java.util.List;

/**
 * Holds only static members and no instance state, so each call builds its message in its own
 * c_request.
 */
public class c_siprequest {

  /**
   * Method names indexed by the message key used throughout this class: 0 INVITE, 1 ACK, 2 CANCEL,
   * 3 BYE, 4 OPTIONS, 5 and 6 both REGISTER, 7 MESSAGE, 8 INFO, 9 SUBSCRIBE, 10 NOTIFY, 11 REFER,
   * 12 PRACK, 13 PUBLISH, 14 UPDATE. The two REGISTER rows let m_prepare_request tell key 5
   * (Expires 900) from key 6 (Expires 0) while writing the same method name. The table has 15
   * rows, which is the bound that m_get_sip_method checks.
   */
  static final byte[][] byrr_sipmethods = {
    {'I', 'N', 'V', 'I', 'T',
    'E'},
    {'A', 'C', 'K'},
    {'C', 'A', 'N', 'C', 'E', 'L'},
    {'B', 'Y', 'E'},
    {'O', 'P', 'T', 'I', 'O', 'N',
    'S'},
    {'R', 'E', 'G', 'I', 'S', 'T',
    'E', 'R'},
    {'R', 'E', 'G', 'I', 'S', 'T',
    'E', 'R'},
    {'M', 'E', 'S', 'S', 'A', 'G',
    'E'},
    {'I', 'N', 'F', 'O'},
    {'S', 'U', 'B', 'S', 'C', 'R',
    'I', 'B', 'E'},
    {'N', 'O', 'T', 'I', 'F', 'Y'},
    {'R', 'E', 'F', 'E', 'R'},
    {'P', 'R', 'A', 'C', 'K'},
    {'P', 'U', 'B', 'L', 'I', 'S',
    'H'},
    {'U', 'P', 'D', 'A', 'T', 'E',}};

  /**
   * Complete sipfrag status lines, without a trailing CRLF, that m_prepare_request writes as
   * NOTIFY bodies. Their lengths are hard-coded there as Content-Length values, so editing any of
   * these four arrays means changing the matching literal. This one is 18 bytes: "SIP/2.0" (7), a
   * space, "100", a space and "Trying" (6).
   */
  static final byte[] RFC3515_TRYING = new byte[]{'S', 'I', 'P', '/', '2', '.',
                                                  '0', ' ', '1', '0', '0',
                                                  ' ',
                                                  'T', 'r', 'y', 'i', 'n', 'g'};
  /**
   * 14 bytes, which matches the Content-Length written for imp_data 2.
   */
  static final byte[] RFC3515_OK = new byte[]{'S', 'I', 'P', '/', '2', '.', '0',
                                              ' ',
                                              '2', '0', '0', ' ', 'O', 'K'};
  /**
   * 31 bytes (7 + 1 + 3 + 1 + 19 for the reason phrase), which matches the Content-Length written
   * for imp_data 3.
   */
  static final byte[] RFC3515_UNAVAILABLE = new byte[]{'S', 'I', 'P', '/', '2',
                                                       '.',
                                                       '0', ' ', '5', '0', '3',
                                                       ' ',
                                                       'S', 'e', 'r', 'v', 'i',
                                                       'c',
                                                       'e', ' ', 'U', 'n', 'a',
                                                       'v',
                                                       'a', 'i', 'l', 'a', 'b',
                                                       'l',
                                                       'e'};
  /**
   * 20 bytes, which matches the Content-Length written for imp_data 4.
   */
  static final byte[] RFC3515_DECLINED = new byte[]{'S', 'I', 'P', '/', '2', '.',
                                                    '0', ' ', '6', '0', '3', ' ',
                                                    'D', 'e', 'c', 'l', 'i', 'n',
                                                    'e',
                                                    'd'};

  /**
   * Status-line prefix including its trailing space. Its length of 8 also enters the computed
   * Content-Length of the generic NOTIFY body.
   */
  static final byte[] STR_SIPV = new byte[]{'S', 'I', 'P', '/', '2', '.', '0',
                                            ' '};

  /**
   * URI scheme prefix with no slashes, so the user part or host follows it directly.
   */
  static final byte[] STR_SIP = new byte[]{'s', 'i', 'p', ':'};
  /**
   * Closes a request line with a space, the version and CRLF. It is appended after the URI written
   * by m_buildmethodline or by the REGISTER branch.
   */
  static final byte[] STR_SIPVEOL = new byte[]{' ', 'S', 'I', 'P', '/', '2',
                                               '.', '0', 13, 10};
  /**
   * Via parameters that m_prepare_request appends after the line's Via bytes: rport without a
   * value, then branch= followed by the caller's branch bytes.
   */
  static final byte[] STR_RPORT = new byte[]{';', 'r', 'p', 'o', 'r', 't'};
  static final byte[] STR_BRANCH = new byte[]{';', 'b', 'r', 'a', 'n', 'c',
                                              'h', '='};
  /**
   * Constants that end in bytes 13, 10 are whole header lines and are written without m_endline.
   * The others are header names with ": " or parameter prefixes, after which the caller writes the
   * value and ends the line itself.
   */
  static final byte[] STR_SIPH_ROUTE = new byte[]{'R', 'o', 'u', 't', 'e', ':',
                                                  ' '};
  static final byte[] STR_SIPH_TO = new byte[]{'T', 'o', ':', ' '};
  /**
   * Written before the tag value in the To header only. m_prepare_request appends the From tag
   * bytes straight after the line's From bytes without this prefix.
   */
  static final byte[] STR_PARAM_TAG = new byte[]{';', 't', 'a', 'g', '='};
  static final byte[] STR_SIPH_REFERTO = new byte[]{'R', 'e', 'f', 'e', 'r', '-',
                                                    'T', 'o',
                                                    ':', ' '};

  static final byte[] STR_SIPH_CONTACT = new byte[]{'C', 'o', 'n', 't', 'a',
                                                    'c', 't',
                                                    ':', ' '};
  /**
   * Whole Max-Forwards line with the fixed value 70.
   */
  static final byte[] STR_SIPH_MAXF = new byte[]{'M', 'a', 'x', '-', 'f', 'o',
                                                 'r',
                                                 'w', 'a', 'r', 'd', 's', ':',
                                                 ' ', '7', '0', 13, 10};
  static final byte[] STR_SIPH_CONTENTLEN = new byte[]{'C', 'o', 'n', 't', 'e',
                                                       'n',
                                                       't', '-', 'L', 'e', 'n',
                                                       'g',
                                                       't', 'h', ':', ' '};
  /**
   * Header name only; the date value comes from c_sipdialog.m_getSIPDate and the caller ends the
   * line.
   */
  static final byte[] STR_SIPH_DATE = new byte[]{'D', 'a', 't', 'e', ':', ' '};
  /**
   * Whole Expires lines: the value 900 is used for key 5 and the value 0 (next constant) for key 6
   * in m_prepare_request.
   */
  static final byte[] STR_SIPH_EXPIRES900 = new byte[]{'E', 'x', 'p', 'i', 'r',
                                                       'e', 's', ':', ' ', '9',
                                                       '0',
                                                       '0', 13, 10};
  static final byte[] STR_SIPH_EXPIRES0 = new byte[]{'E', 'x', 'p', 'i', 'r',
                                                     'e',
                                                     's', ':', ' ', '0', 13, 10};

  /**
   * Whole Allow line listing INVITE, ACK, BYE, CANCEL and OPTIONS. It already ends in CRLF, so
   * callers add nothing after it.
   */
  static final byte[] STR_SIPH_ALLOW = new byte[]{'A', 'l', 'l', 'o', 'w', ':',
                                                  ' ',
                                                  'I', 'N', 'V', 'I', 'T', 'E',
                                                  ',',
                                                  ' ', 'A', 'C', 'K', ',', ' ',
                                                  'B',
                                                  'Y', 'E', ',', ' ', 'C', 'A',
                                                  'N',
                                                  'C', 'E', 'L', ',', ' ', 'O',
                                                  'P',
                                                  'T', 'I', 'O', 'N', 'S',
                                                  13, 10};
  /**
   * Header name for the NOTIFY subscription state. The two value constants below carry their own
   * CRLF.
   */
  static final byte[] STR_SIPH_SUBSCRIPTION = new byte[]{'S', 'u', 'b', 's', 'c',
                                                         'r', 'i', 'p', 't', 'i',
                                                         'o', 'n', '-', 's', 't',
                                                         'a',
                                                         't', 'e', ':', ' '};
  static final byte[] STR_SUBSCRIPTION_ACTIVE = new byte[]{'a', 'c', 't', 'i',
                                                           'v', 'e', 13, 10};
  static final byte[] STR_SUBSCRIPTION_TERMINATED = new byte[]{'t', 'e', 'r',
                                                               'm', 'i', 'n',
                                                               'a', 't', 'e',
                                                               'd', 13, 10};
  /**
   * Whole Content-Type line for message/sipfrag, written only for key 10 (NOTIFY).
   */
  static final byte[] STR_SIPH_SIPFRAG = new byte[]{'C', 'o', 'n', 't', 'e', 'n',
                                                    't', '-', 'T', 'y', 'p', 'e',
                                                    ':', ' ', 'm', 'e', 's', 's',
                                                    'a', 'g', 'e', '/', 's', 'i',
                                                    'p', 'f', 'r', 'a', 'g', 13,
                                                    10};

  static final byte[] STR_SIPH_CALLID = new byte[]{'C', 'a', 'l', 'l', '-', 'I',
                                                   'D', ':',
                                                   ' '};
  static final byte[] STR_SIPH_CSEQ = new byte[]{'C', 'S', 'e', 'q', ':', ' '};
  static final byte[] STR_SIPH_UA = new byte[]{'U', 's', 'e', 'r', '-', 'A', 'g',
                                               'e', 'n', 't', ':', ' '};
  static final byte[] STR_SIPH_VIA = new byte[]{'V', 'i', 'a', ':', ' '};
  static final byte[] STR_SIPH_RECORDROUTE = new byte[]{'R', 'e', 'c', 'o', 'r',
                                                        'd', '-',
                                                        'R', 'o', 'u', 't', 'e',
                                                        ':', ' '};
  static final byte[] STR_SIPH_FROM = new byte[]{'F', 'r', 'o', 'm', ':', ' '};
  /**
   * Whole Content-Type line for application/sdp bodies, used by both builders.
   */
  static final byte[] STR_SIPH_SDP = new byte[]{'C', 'o', 'n', 't', 'e', 'n',
                                                't', '-', 'T', 'y', 'p', 'e',
                                                ':', ' ', 'a', 'p', 'p', 'l',
                                                'i', 'c', 'a', 't', 'i', 'o',
                                                'n',
                                                '/', 's', 'd', 'p', 13, 10};
  /**
   * Holds a whole Accept line for application/sdp, CRLF included. m_prepare_response writes it
   * right after STR_SIPH_ACCEPT.
   */
  static final byte[] STR_SIPH_ACCEPTLANG = new byte[]{'A', 'c', 'c', 'e', 'p',
                                                       't', ':', ' ', 'a', 'p',
                                                       'p', 'l',
                                                       'i', 'c', 'a', 't', 'i',
                                                       'o',
                                                       'n', '/', 's', 'd', 'p',
                                                       13,
                                                       10};


  /**
   * Holds a whole Accept-Language line with the value en.
   */
  static final byte[] STR_SIPH_ACCEPT = new byte[]{'A', 'c', 'c', 'e', 'p',
                                                   't', '-',
                                                   'L', 'a', 'n', 'g', 'u', 'a',
                                                   'g',
                                                   'e', ':', ' ', 'e', 'n', 13,
                                                   10};

  /**
   * Reason phrases paired with the status code in each trailing comment. get_keyname returns them,
   * and they serve both as status-line text in responses and as the text of generic sipfrag
   * bodies.
   */
  static final byte[] byr_TRYING = new byte[]{'T', 'r', 'y', 'i', 'n',
                                              'g'}; // 100
  static final byte[] byr_RINGING = new byte[]{'R', 'i', 'n', 'g', 'i', 'n',
                                               'g'}; // 180
  static final byte[] byr_CALL_IS_BEING_FORWARDED = new byte[]{'C', 'a', 'l',
                                                               'l', ' ', 'i',
                                                               's', ' ', 'B',
                                                               'e', 'i', 'n',
                                                               'g', ' ', 'F',
                                                               'o', 'r', 'w', 'a',
                                                               'r', 'd', 'e',
                                                               'd'}; // 181
  static final byte[] byr_QUEUED = new byte[]{'Q', 'u', 'e', 'u',
                                              'e', 'd'}; // 182
  static final byte[] byr_SESSION_PROGRESS = new byte[]{'S', 'e', 's', 's', 'i',
                                                        'o', 'n', ' ', 'P', 'r',
                                                        'o', 'g', 'r', 'e', 's',
                                                        's'}; // 183
  static final byte[] byr_OK = new byte[]{'O', 'K'}; // 200
  static final byte[] byr_ACCEPTED = new byte[]{'A', 'c', 'c', 'e', 'p', 't',
                                                'e', 'd'}; // 202
  static final byte[] byr_MULTIPLE_CHOICES = new byte[]{'M', 'u', 'l', 't', 'i',
                                                        'p', 'l', 'e', ' ', 'C',
                                                        'h', 'o', 'i', 'c', 'e',
                                                        's'};
  // 300
  static final byte[] byr_MOVED_PERMANENTLY = new byte[]{'M', 'o', 'v', 'e', 'd',
                                                         ' ', 'P', 'e', 'r', 'm',
                                                         'a', 'n', 'e', 'n', 't',
                                                         'l', 'y'}; // 301
  static final byte[] byr_MOVED_TEMPORARILY = new byte[]{'M', 'o', 'v', 'e', 'd',
                                                         ' ', 'T', 'e', 'm', 'p',
                                                         'o', 'r', 'a', 'r', 'i',
                                                         'l', 'y'}; // 302
  static final byte[] byr_USE_PROXY = new byte[]{'U', 's', 'e', ' ', 'P', 'r', 'o',
                                                 'x', 'y'}; // 305
  static final byte[] byr_ALTERNATIVE_SERVICE = new byte[]{'A', 'l', 't', 'e',
                                                           'r', 'n', 'a', 't',
                                                           'i', 'v', 'e', ' ',
                                                           'S', 'e', 'r', 'v',
                                                           'i', 'c',
                                                           'e'}; // 380
  static final byte[] byr_BAD_REQUEST = new byte[]{'B', 'a', 'd', ' ', 'R',
                                                   'e', 'q', 'u', 'e', 's',
                                                   't'}; // 400
  static final byte[] byr_UNAUTHORIZED = new byte[]{'U', 'n', 'a', 'u', 't', 'h',
                                                    'o', 'r', 'i', 'z', 'e',
                                                    'd'}; // 401
  static final byte[] byr_PAYMENT_REQUIRED = new byte[]{'P', 'a', 'y', 'm', 'e',
                                                        'n', 't', ' ', 'R', 'e',
                                                        'q', 'u', 'i', 'r', 'e',
                                                        'd'}; // 402
  static final byte[] byr_FORBIDDEN = new byte[]{'F', 'o', 'r', 'b', 'i', 'd', 'd',
                                                 'e', 'n'}; // 403
  static final byte[] byr_NOT_FOUND = new byte[]{'N', 'o', 't', ' ', 'F', 'o', 'u',
                                                 'n', 'd'}; // 404
  static final byte[] byr_METHOD_NOT_ALLOWED = new byte[]{'M', 'e', 't', 'h',
                                                          'o', 'd', ' ', 'N', 'o',
                                                          't', ' ', 'A', 'l',
                                                          'l', 'o', 'w', 'e',
                                                          'd'}; // 405
  static final byte[] byr_NOT_ACCEPTABLE = new byte[]{'N', 'o', 't', ' ', 'A',
                                                      'c', 'c', 'e', 'p', 't',
                                                      'a', 'b', 'l', 'e'}; // 406
  static final byte[] byr_PROXY_AUTHENTICATION_REQUIRED = new byte[]{'P', 'r',
                                                                     'o', 'x',
                                                                     'y', ' ',
                                                                     'A', 'u',
                                                                     't', 'h', 'e',
                                                                     'n', 't', 'i',
                                                                     'c', 'a', 't',
                                                                     'i', 'o', 'n',
                                                                     ' ',
                                                                     'R', 'e', 'q',
                                                                     'u', 'i', 'r',
                                                                     'e', 'd'}; // 407
  static final byte[] byr_REQUEST_TIMEOUT = new byte[]{'R', 'e', 'q', 'u', 'e',
                                                       's', 't', ' ', 'T', 'i',
                                                       'm', 'e', 'o', 'u',
                                                       't'}; // 408
  static final byte[] byr_GONE = new byte[]{'G', 'o', 'n', 'e'}; // 410
  static final byte[] byr_REQUEST_ENTITY_TOO_LARGE = new byte[]{'R', 'e', 'q', 'u',
                                                                'e', 's', 't',
                                                                ' ', 'E', 'n',
                                                                't', 'i', 't',
                                                                'y', ' ', 'T',
                                                                'o', 'o', ' ', 'L',
                                                                'a', 'r', 'g',
                                                                'e'}; // 413
  static final byte[] byr_REQUEST_URI_TOO_LONG = new byte[]{'R', 'e', 'q', 'u',
                                                            'e', 's', 't', -85, 'R',
                                                            'I', ' ', 'T', 'o',
                                                            'o', ' ', 'L',
                                                            'o', 'n',
                                                            'g'}; // 414
  static final byte[] byr_UNSUPPORTED_MEDIA_TYPE = new byte[]{'U', 'n', 's', 'u',
                                                              'p', 'p', 'o', 'r',
                                                              't', 'e', 'd', ' ',
                                                              'M', 'e', 'd', 'i',
                                                              'a', ' ', 'T', 'y',
                                                              'p', 'e'}; // 415
  static final byte[] byr_UNSUPPORTED_URI_SCHEME = new byte[]{'U', 'n', 's', 'u',
                                                              'p', 'p', 'o', 'r',
                                                              't', 'e', 'd', ' ',
                                                              'U', 'R', 'I', ' ',
                                                              'S', 'c', 'h', 'e',
                                                              'm', 'e'}; // 416
  static final byte[] byr_BAD_EXTENSION = new byte[]{'B', 'a', 'd', ' ', 'E', 'x',
                                                     't', 'e', 'n', 's', 'i', 'o',
                                                     'n'}; // 420
  static final byte[] byr_EXTENSION_REQUIRED = new byte[]{'E', 'x', 't', 'e', 'n',
                                                          's', 'i', 'o', 'n', ' ',
                                                          'R', 'e', 'q', 'u', 'i',
                                                          'r', 'e', 'd'}; // 421
  static final byte[] byr_INTERNAL_TOO_BRIEF = new byte[]{'I', 'n', 't', 'e', 'r',
                                                          'n', 'a', 'l', ' ', 'T',
                                                          'o', 'o', ' ', 'B', 'r',
                                                          'i', 'e', 'f'}; // 423
  static final byte[] byr_TEMPORARILY_UNAVAILABLE = new byte[]{'T', 'e', 'm', 'p',
                                                               'o', 'r', 'a', 'r',
                                                               'i', 'l', 'y', ' ',
                                                               'U', 'n', 'a', 'v',
                                                               'a', 'i', 'l', 'a',
                                                               'b', 'l', 'e'}; // 480
  static final byte[] byr_CALL_TRANSACTION_DOES_NOT_EXIST = new byte[]{'C', 'a',
                                                                       'l', 'l',
                                                                       '/', 'T',
                                                                       'r', 'a',
                                                                       'n', 's',
                                                                       'a', 'c',
                                                                       't', 'i',
                                                                       'o',
                                                                       'n', ' ',
                                                                       'D', 'o',
                                                                       'e', 's', ' ',
                                                                       'N', 'o',
                                                                       't', ' ',
                                                                       'E', 'x',
                                                                       'i',
                                                                       's',
                                                                       't'}; // 481
  static final byte[] byr_LOOP_DETECTED = new byte[]{'L', 'o', 'o', 'p', ' ', 'D',
                                                     'e', 't', 'e', 'c', 't',
                                                     'e', 'd'}; // 482
  static final byte[] byr_TOO_MANY_HOPS = new byte[]{'T', 'o', 'o', ' ', 'M', 'a',
                                                     'n', 'y', ' ', 'H', 'o', 'p',
                                                     's'}; // 483
  static final byte[] byr_ADDRESS_INCOMPLETE = new byte[]{'A', 'd', 'd', 'r', 'e',
                                                          's', 's', ' ', 'I',
                                                          'n',
                                                          'c', 'o', 'm', 'p', 'l',
                                                          'e', 't',
                                                          'e'}; // 484
  static final byte[] byr_AMBIGOUS = new byte[]{'A', 'm', 'b', 'i', 'g', 'o', 'u',
                                                's'}; // 485
  static final byte[] byr_BUSY_HERE = new byte[]{'B', 'u', 's', 'y', ' ', 'H', 'e',
                                                 'r', 'e'}; // 486
  static final byte[] byr_REQUEST_TERMINATED = new byte[]{'R', 'e', 'q', 'u', 'e',
                                                         's', 't', ' ', 'T', 'e',
                                                         'r', 'm', 'i', 'n', 'a',
                                                         't', 'e',
                                                         'd'}; // 487
  static final byte[] byr_NOT_ACCEPTABLE_HERE = new byte[]{'N', 'o', 't', ' ', 'A',
                                                           'c', 'c', 'e', 'p', 't',
                                                           'a', 'b', 'l', 'e', ' ',
                                                           'H', 'e', 'r', 'e'}; // 488
  static final byte[] byr_REQUEST_PENDING = new byte[]{'R', 'e', 'q', 'u', 'e', 's',
                                                       't', ' ', 'P', 'e', 'n',
                                                       'd', 'i', 'n',
                                                       'g'}; // 491
  static final byte[] byr_UNDECIPHERABLE = new byte[]{'U', 'n', 'd', 'e', 'c', 'i',
                                                      'p', 'h', 'e', 'r', 'a', 'b',
                                                      'l', 'e'}; // 493
  static final byte[] byr_SERVER_INTERNAL_ERROR = new byte[]{'S', 'e', 'r', 'v',
                                                             'e', 'r', 'I', 'n',
                                                             't', 'e', 'r', 'n',
                                                             'a', 'l', 'E', 'r',
                                                             'r', 'o',
                                                             'r'}; // 500
  static final byte[] byr_NOT_IMPLEMENTED = new byte[]{'N', 'o', 't', 'I', 'm',
                                                       'p', 'l', 'e', 'm', 'e',
                                                       'n', 't', 'e',
                                                       'd'}; // 501
  static final byte[] byr_BAD_GATEWAY = new byte[]{'B', 'a', 'd', 'G', 'a', 't', 'e',
                                                   'w', 'a', 'y'}; // 502
  static final byte[] byr_SERVICE_UNAVAILABLE = new byte[]{'S', 'e', 'r', 'v', 'i',
                                                           'c', 'e', 'U', 'n',
                                                           'a', 'v', 'a', 'i', 'l',
                                                           'a', 'b', 'l',
                                                           'e'}; // 503
  static final byte[] byr_SERVER_TIMEOUT = new byte[]{'S', 'e', 'r', 'v', 'e', 'r',
                                                      'T', 'i', 'm', 'e', 'o', 'u',
                                                      't'}; // 504
  static final byte[] byr_VERSION_NOT_SUPPORTED = new byte[]{'V', 'e', 'r', 's',
                                                             'i', 'o', 'n', 'N', 'o',
                                                             't', 'S', 'u', 'p',
                                                             'p', 'o', 'r', 't',
                                                             'e',
                                                             'd'}; // 505
  static final byte[] byr_MESSAGE_TOO_LARGE = new byte[]{'M', 'e', 's', 's', 'a',
                                                         'g', 'e', 'T', 'o', 'o',
                                                         'L', 'a', 'r', 'g',
                                                         'e'}; // 513
  static final byte[] byr_BUSY_EVERYWHERE = new byte[]{'B', 'u', 's', 'y', 'E',
                                                       'v', 'e', 'r', 'y', 'w',
                                                       'h', 'e', 'r',
                                                       'e'}; // 600
  static final byte[] byr_DECLINE = new byte[]{'D', 'e', 'c', 'l', 'i', 'n',
                                               'e'}; // 603
  static final byte[] byr_DOES_NOT_EXIST_ANYWHERE = new byte[]{'D', 'o', 'e', 's',
                                                               'N', 'o', 't', 'E',
                                                               'x', 'i', 's', 't',
                                                               'A', 'n', 'y', 'w',
                                                               'h', 'e', 'r',
                                                               'e'}; // 604
  static final byte[] byr_NOT_ACCEPTABLE_GLOBAL = new byte[]{'N', 'o', 't', 'A',
                                                             'c', 'c', 'e', 'p', 't',
                                                             'a', 'b', 'l', 'e'}; // 606

  /**
   * Maps a numeric status code to its reason-phrase bytes with a plain switch; for example 486
   * gives "Busy Here" and 603 gives "Decline". Any code without a case, including every method key
   * below 100, falls to the default. Known codes return the shared static arrays, so callers must
   * not modify what they get back.
   */
  static final byte[] get_keyname(int imp_key) {
    switch (imp_key) {
      case 100:
        return byr_TRYING; // 100
      case 180:
        return byr_RINGING; // 180
      case 181:
        return byr_CALL_IS_BEING_FORWARDED; // 181
      case 182:
        return byr_QUEUED; // 182
      case 183:
        return byr_SESSION_PROGRESS; // 183
      case 200:
        return byr_OK; // 200
      case 202:
        return byr_ACCEPTED; // 202
      case 300:
        return byr_MULTIPLE_CHOICES; // 300
      case 301:
        return byr_MOVED_PERMANENTLY; // 301
      case 302:
        return byr_MOVED_TEMPORARILY; // 302
      case 305:
        return byr_USE_PROXY; // 305
      case 380:
        return byr_ALTERNATIVE_SERVICE; // 380
      case 400:
        return byr_BAD_REQUEST; // 400
      case 401:
        return byr_UNAUTHORIZED; // 401
      case 402:
        return byr_PAYMENT_REQUIRED; // 402
      case 403:
        return byr_FORBIDDEN; // 403
      case 404:
        return byr_NOT_FOUND; // 404
      case 405:
        return byr_METHOD_NOT_ALLOWED; // 405
      case 406:
        return byr_NOT_ACCEPTABLE; // 406
      case 407:
        return byr_PROXY_AUTHENTICATION_REQUIRED; // 407
      case 408:
        return byr_REQUEST_TIMEOUT; // 408
      case 410:
        return byr_GONE; // 410
      case 413:
        return byr_REQUEST_ENTITY_TOO_LARGE; // 413
      case 414:
        return byr_REQUEST_URI_TOO_LONG; // 414
      case 415:
        return byr_UNSUPPORTED_MEDIA_TYPE; // 415
      case 416:
        return byr_UNSUPPORTED_URI_SCHEME; // 416
      case 420:
        return byr_BAD_EXTENSION; // 420
      case 421:
        return byr_EXTENSION_REQUIRED; // 421
      case 423:
        return byr_INTERNAL_TOO_BRIEF; // 423
      case 480:
        return byr_TEMPORARILY_UNAVAILABLE; // 480
      case 481:
        return byr_CALL_TRANSACTION_DOES_NOT_EXIST; // 481
      case 482:
        return byr_LOOP_DETECTED; // 482
      case 483:
        return byr_TOO_MANY_HOPS; // 483
      case 484:
        return byr_ADDRESS_INCOMPLETE; // 484
      case 485:
        return byr_AMBIGOUS; // 485
      case 486:
        return byr_BUSY_HERE; // 486
      case 487:
        return byr_REQUEST_TERMINATED; // 487
      case 488:
        return byr_NOT_ACCEPTABLE_HERE; // 488
      case 491:
        return byr_REQUEST_PENDING; // 491
      case 493:
        return byr_UNDECIPHERABLE; // 493
      case 500:
        return byr_SERVER_INTERNAL_ERROR; // 500
      case 501:
        return byr_NOT_IMPLEMENTED; // 501
      case 502:
        return byr_BAD_GATEWAY; // 502
      case 503:
        return byr_SERVICE_UNAVAILABLE; // 503
      case 504:
        return byr_SERVER_TIMEOUT; // 504
      case 505:
        return byr_VERSION_NOT_SUPPORTED; // 505
      case 513:
        return byr_MESSAGE_TOO_LARGE; // 513
      case 600:
        return byr_BUSY_EVERYWHERE; // 600
      case 603:
        return byr_DECLINE; // 603
      case 604:
        return byr_DOES_NOT_EXIST_ANYWHERE; // 604
      case 606:
        return byr_NOT_ACCEPTABLE_GLOBAL; // 606
      default:
        // An empty array instead of null means byrl_content.length in the generic NOTIFY branch
        // gives 0 rather than failing.
        return "".getBytes();
    }
  }

  /**
   * Builds a response to adsp_msg_in. The status line comes from imp_msgkey, so 180 yields
   * "SIP/2.0 180 Ringing". Via and Record-Route are echoed in received order, and From, To,
   * Call-ID and CSeq are copied from the incoming buffer through index pairs in imrc_message.
   * Contact and User-Agent come from the line, and an optional body goes after Content-Type and
   * Content-Length.
   */
  public static byte[] m_prepare_response(c_line adsp_line, int imp_msgkey,
                                          c_sipdialog adsp_dialog, byte[] byrp_content,
                                          c_parsedmessage2 adsp_msg_in, int[] imrp_length) {
    // None of the appends below is checked on its own. Only imc_error after the last append
    // decides between returning the buffer and returning null.
    c_request adsl_request = new c_request(2048);
    // A key of 15 or more is looked up as a status code and gives the reason phrase. A key from 0
    // to 14 would put a method name after the code instead.
    byte[] byrl_method = m_get_sip_method(imp_msgkey);
    byte[] byrl_srcbuffer = adsp_msg_in.byrc_message;
    int[] imrl_message = adsp_msg_in.imrc_message;
    HEADERLIST adsl_via;
    HEADERLIST adsl_recordroute;
    // Status line: version prefix, the numeric key, a space, then the reason phrase.
    adsl_request.m_addstring(STR_SIPV);
    adsl_request.m_addint(imp_msgkey);
    adsl_request.m_addspace();
    adsl_request.m_addstring(byrl_method);
    adsl_request.m_endline();
    // Each Via of the incoming message becomes its own Via line, in list order. The header name is
    // written again because only the value span (imrc_sub[0], imrc_sub[1]) is copied from the
    // source buffer.
    adsl_via = adsp_msg_in.dsc_via;
    if (adsl_via != null) {
      do {
        adsl_request.m_addstring(STR_SIPH_VIA);
        adsl_request.m_addbytes(byrl_srcbuffer, adsl_via.imrc_sub[0],
                                adsl_via.imrc_sub[1]);
        adsl_request.m_endline();
        adsl_via = adsl_via.adsc_next;
      }
      while (adsl_via != null);
    }
    // Record-Route values are echoed the same way, one line per list entry.
    adsl_recordroute = adsp_msg_in.dsc_record_route;
    if (adsl_recordroute != null) {
      do {
        adsl_request.m_addstring(STR_SIPH_RECORDROUTE);
        adsl_request.m_addbytes(byrl_srcbuffer, adsl_recordroute.imrc_sub[0],
                                adsl_recordroute.imrc_sub[1]);
        adsl_request.m_endline();
        adsl_recordroute = adsl_recordroute.adsc_next;
      }
      while (adsl_recordroute != null);
    }
    adsl_request.m_addstring(STR_SIPH_FROM);
    // From is copied using the pair at imrc_message[44] and [45]. The other copied headers use
    // their own fixed pairs: 110/111 for To, 20/21 for Call-ID and 34/35 for CSeq.
    adsl_request.m_addbytes(byrl_srcbuffer, imrl_message[44], imrl_message[45]);
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_TO);
    // The To line is left open here so that a tag can be appended before the m_endline below.
    adsl_request.m_addbytes(byrl_srcbuffer, imrl_message[110], imrl_message[111]);

    // A 100 response never gets a To tag from this method.
    if (imp_msgkey != 100) {
      // add the dialog tag only if the received To carries no tag
      if (adsp_dialog != null && (imrl_message[124] <= 0 || imrl_message[125] == 0)) {
        adsl_request.m_addstring(STR_PARAM_TAG);
        byte[] byrl_localtag = adsp_dialog.m_get_localtag();
        adsl_request.m_addstring(byrl_localtag);
      }
      else {
        // This branch runs when there is no dialog or when the received To already carries a tag.
        // Only when imc_is_request equals 8 is a new random tag from m_create_random(5) appended,
        // and that tag is not stored anywhere here.
        if (adsp_msg_in.imc_is_request == 8) {
          adsl_request.m_addstring(STR_PARAM_TAG);
          adsl_request.m_addstring(c_sipdialog.m_create_random(5));
        }
      }
    }
    // Ends the To line in every case, including 100 where nothing was appended.
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_CALLID);
    adsl_request.m_addbytes(byrl_srcbuffer, imrl_message[20], imrl_message[21]);
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_CSEQ);
    adsl_request.m_addbytes(byrl_srcbuffer, imrl_message[34], imrl_message[35]);
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_CONTACT);
    // Contact is the line's own contact bytes, not a value copied from the incoming message.
    adsl_request.m_addstring(adsp_line.m_get_contact());
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_UA);
    adsl_request.m_addstring(adsp_line.get_useragent());
    adsl_request.m_endline();
    // Uses the same imc_is_request value 8 as the tag branch. These three constants each end in
    // CRLF and give an Allow line, an Accept-Language line (STR_SIPH_ACCEPT) and an Accept line
    // (STR_SIPH_ACCEPTLANG).
    if (adsp_msg_in.imc_is_request == 8) {
      adsl_request.m_addstring(STR_SIPH_ALLOW);
      adsl_request.m_addstring(STR_SIPH_ACCEPT);
      adsl_request.m_addstring(STR_SIPH_ACCEPTLANG);
    }
    // A null content array is treated the same as an empty one.
    int iml_contentlen = 0;
    if (byrp_content != null) {
      iml_contentlen = byrp_content.length;
    }
    // With a body, the method writes the SDP Content-Type line, then Content-Length equal to the
    // array length. The second m_endline gives the blank line, and the body bytes follow
    // unchanged. For example, a 250-byte body writes "Content-Length: 250".
    if (iml_contentlen > 0) {
      adsl_request.m_addstring(STR_SIPH_SDP);
      adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
      adsl_request.m_addint(iml_contentlen);
      adsl_request.m_endline();
      adsl_request.m_endline();
      adsl_request.m_addbytes(byrp_content, 0, iml_contentlen);
    }
    else {
      // Without a body the message still ends with Content-Length 0 and the blank line that closes
      // the header section.
      adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
      adsl_request.m_addint(0L);
      adsl_request.m_endline();
      adsl_request.m_endline();
    }
    // imc_offset is passed on as the message length, so the caller must read only imrp_length[0]
    // bytes of the returned array.
    if (adsl_request.imc_error == 0) {
      imrp_length[0] = adsl_request.imc_offset;
      c_debug.m_writesipmessage(800, "Prepared SIP response",
                                adsl_request.byrc_request, 0,
                                imrp_length[0]);
      return adsl_request.byrc_request;
    }
    else {
      // On error the length is set to 0 and null is returned, so callers must check for null
      // before sending.
      imrp_length[0] = 0;
      return null;
    }
  }

  /**
   * Writes "<method> <request URI>" without the version or line end; the caller appends
   * STR_SIPVEOL. The URI is byrp_contact as given when it is not null, otherwise "sip:" + byrp_to
   * + "@" + byrp_hostto, so number T and host H give sip:T@H. Returns -1 as soon as a checked
   * append reports failure, else 1. m_prepare_request does not look at this value.
   */
  private static int m_buildmethodline(byte[] byrp_message, byte[] byrp_contact,
                                       byte[] byrp_to, byte[] byrp_hostto,
                                       c_request adsp_request) {
    if (adsp_request.m_addstring(byrp_message) < 0) {
      return -1;
    }
    adsp_request.m_addspace();
    if (byrp_contact != null) {
      if (adsp_request.m_addstring(byrp_contact) == -1) {
        return -1;
      }
    }
    else {
      if (adsp_request.m_addstring(STR_SIP) == -1) {
        return -1;
      }
      if (adsp_request.m_addstring(byrp_to) == -1) {
        return -1;
      }
      if (adsp_request.m_addchar('@') == -1) {
        return -1;
      }
      if (adsp_request.m_addstring(byrp_hostto) == -1) {
        return -1;
      }
    }
    return 1;
  }

  /**
   * Maps a message key to the bytes written as the method or after a status code. For example, 3
   * gives BYE, 6 gives REGISTER and 486 gives "Busy Here"; negative keys also go to get_keyname
   * and match no case there.
   */
  private static byte[] m_get_sip_method(int imp_method) {
    // Keys below 15 index the method table, everything else is a status code
    if (imp_method >= 0 && imp_method < 15) {
      return byrr_sipmethods[imp_method];
    }
    else {
      return get_keyname(imp_method);
    }
  }

  /**
   * Builds an outgoing request for imp_msgkey from dialog state (number, tags, remote contact,
   * outgoing CSeq, Call-ID, routes, SDP content, digest) and line state (Via, From, local contact,
   * gateway name, User-Agent). byrp_branch becomes the Via branch value, byrp_data is the Refer-To
   * user for key 11, and imp_data selects the NOTIFY body for key 10. The result and length follow
   * the same rule as in m_prepare_response.
   */
  public static byte[] m_prepare_request(c_line adsp_line, int imp_msgkey,
                                         c_sipdialog adsp_dialog, byte[] byrp_branch,
                                         byte[] byrp_data, int imp_data,
                                         int[] imrp_length) {

    // With no dialog nothing is built and imrp_length[0] keeps whatever the caller set, so callers
    // must test the result for null rather than the length.
    if (adsp_dialog == null) {
      return null;
    }
    c_request adsl_request = new c_request(2048);
    byte[] byrl_to = adsp_dialog.m_get_number();
    byte[] byrl_totag = adsp_dialog.m_get_remotetag();
    byte[] byrl_contactremote = adsp_dialog.m_get_contact();
    byte[] byrl_fromtag = adsp_dialog.m_get_localtag();
    // The outgoing CSeq is read once and written unchanged; this method never advances it.
    int iml_cseq = adsp_dialog.get_outcseq();
    byte[] byrl_callid = adsp_dialog.m_get_callid();
    byte[] byrl_via = adsp_line.m_get_via();
    byte[] byrl_from = adsp_line.m_get_from();
    byte[] byrl_contactlocal = adsp_line.m_get_contact();
    byte[] byrl_hostto = adsp_line.get_config_sipgatewayname();
    byte[] byrl_method = m_get_sip_method(imp_msgkey);
    // Request line: keys 0, 1, 3, 4, 10 and 11 target the remote contact when there is one. CANCEL
    // (2) always targets sip:number@gateway, and both REGISTER keys target the gateway alone. Any
    // other key writes no request line at all.
    switch (imp_msgkey) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 10:
      case 11:
        // request URI taken from the remote contact if present
        m_buildmethodline(byrl_method, byrl_contactremote, byrl_to, byrl_hostto,
                          adsl_request);
        adsl_request.m_addstring(STR_SIPVEOL);
        break;
      case 2:
        // Passing null as the contact forces the sip:number@gateway form.
        m_buildmethodline(byrl_method, null, byrl_to, byrl_hostto, adsl_request);
        adsl_request.m_addstring(STR_SIPVEOL);
        break;
      case 5:
      case 6:
        adsl_request.m_addstring(byrl_method); // REGISTER goes to the gateway
        adsl_request.m_addspace();
        adsl_request.m_addstring(STR_SIP);
        adsl_request.m_addstring(byrl_hostto);
        adsl_request.m_addstring(STR_SIPVEOL);
        break;
      default:
        break;
    }

    // The line's Via bytes are written with no header name of their own, followed by
    // ;rport;branch= and the branch bytes. For example, branch bytes B end the line with
    // ";rport;branch=B".
    adsl_request.m_addstring(byrl_via);
    adsl_request.m_addstring(STR_RPORT);
    adsl_request.m_addstring(STR_BRANCH);
    adsl_request.m_addstring(byrp_branch);
    adsl_request.m_endline();

    // One Route line is written per route-list entry, in list order; a null list writes none.
    List<byte[]> adsl_routelist = adsp_dialog.get_routelist();
    if (adsl_routelist != null) {
      for (byte[] byrl_route : adsl_routelist) {
        adsl_request.m_addstring(STR_SIPH_ROUTE);
        adsl_request.m_addstring(byrl_route);
        adsl_request.m_endline();
      }
    }
    // The From bytes come from the line, and the local tag is appended directly with no ";tag="
    // inserted here.
    adsl_request.m_addstring(byrl_from);
    adsl_request.m_addstring(byrl_fromtag);
    adsl_request.m_endline();
    // To is always rebuilt as <sip:number@gateway>, or as <sip:number> when the gateway name is
    // null, instead of reusing a URI stored in the dialog.
    adsl_request.m_addstring(STR_SIPH_TO);
    adsl_request.m_addchar('<');
    adsl_request.m_addstring(STR_SIP);
    adsl_request.m_addstring(byrl_to);
    if (byrl_hostto != null) {
      adsl_request.m_addchar('@');
      adsl_request.m_addstring(byrl_hostto);
    }
    adsl_request.m_addchar('>');
    // The remote tag is added for every key except 2 (CANCEL) and 5 (REGISTER with Expires 900),
    // and only when it is non-empty. Key 6 still gets a tag if the dialog holds one.
    switch (imp_msgkey) {
      case 2:
      case 5:
        break;
      default:
        if (byrl_totag != null && byrl_totag.length > 0) {
          adsl_request.m_addstring(STR_PARAM_TAG);
          adsl_request.m_addstring(byrl_totag);
        }
        break;
    }
    adsl_request.m_endline();
    // Key 11 writes Refer-To <sip:byrp_data@gateway> and has no break. It therefore continues into
    // the 0/5/6 branch and also gets the local Contact and Allow lines.
    switch (imp_msgkey) {
      case 11:
        adsl_request.m_addstring(STR_SIPH_REFERTO);
        adsl_request.m_addchar('<');
        adsl_request.m_addstring(STR_SIP);
        adsl_request.m_addstring(byrp_data);
        if (byrl_hostto != null) {
          adsl_request.m_addchar('@');
          adsl_request.m_addstring(byrl_hostto);
        }
        adsl_request.m_addchar('>');
        adsl_request.m_endline();
      case 0:
      case 5:
      case 6:
      {
        // INVITE, REFER and both REGISTER keys advertise the line's local contact. The Allow line
        // follows even when that contact is null.
        if (byrl_contactlocal != null) {
          adsl_request.m_addstring(STR_SIPH_CONTACT);
          adsl_request.m_addstring(byrl_contactlocal);
          adsl_request.m_endline();
        }
        adsl_request.m_addstring(STR_SIPH_ALLOW);
        break;
      }
      // ACK carries the remote contact as Contact and falls through to add Allow. BYE and OPTIONS
      // get only Allow, while CANCEL, NOTIFY and unlisted keys get neither.
      case 1:
        if (byrl_contactremote != null) {
          adsl_request.m_addstring(STR_SIPH_CONTACT);
          adsl_request.m_addstring(byrl_contactremote);
          adsl_request.m_endline();
        }
      case 3:
      case 4:
        adsl_request.m_addstring(STR_SIPH_ALLOW);
        break;
      default:
        break;
    }
    // CSeq is the dialog number, a space, then the method name, so 5 and BYE give "CSeq: 5 BYE".
    adsl_request.m_addstring(STR_SIPH_CALLID);
    adsl_request.m_addstring(byrl_callid);
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_CSEQ);
    adsl_request.m_addint(iml_cseq);
    adsl_request.m_addspace();
    adsl_request.m_addstring(byrl_method);
    adsl_request.m_endline();
    adsl_request.m_addstring(STR_SIPH_UA);
    adsl_request.m_addstring(adsp_line.get_useragent());
    adsl_request.m_endline();
    // Max-Forwards already ends its own line, so the authentication bytes that follow start on a
    // new line.
    adsl_request.m_addstring(STR_SIPH_MAXF);
    // Keys other than 0 and 4 get the digest computed without a body. INVITE gets a body-aware
    // digest below, and OPTIONS gets none.
    if (imp_msgkey != 4 && imp_msgkey != 0) {
      adsl_request.m_addstring(adsp_dialog.m_get_authenticationdigest());
    }
    switch (imp_msgkey) {
      case 0:
      {
        // The content length comes from the dialog as a long and is narrowed to int.
        // Content-Length uses that value, and exactly that many bytes of the content array are
        // copied.
        byte[] byrl_sdpcontent = adsp_dialog.get_content();
        int iml_sdplen = (int) adsp_dialog.get_content_len();
        adsl_request.m_addstring(adsp_dialog.m_get_authenticationdigest(
            byrl_sdpcontent, iml_sdplen));
        // The SDP Content-Type line is written only when the dialog has an SDP manager.
        // Content-Length and the body are written either way.
        if (adsp_dialog.get_sdp_manager() != null) {
          adsl_request.m_addstring(STR_SIPH_SDP);
        }
        adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
        adsl_request.m_addint(iml_sdplen);
        adsl_request.m_endline();
        adsl_request.m_endline();
        adsl_request.m_addbytes(byrl_sdpcontent, 0, iml_sdplen);
        break;
      }
      case 1:
      case 2:
      case 3:
      case 4:
      case 11:
        // These keys send no body: they get Content-Length 0 and the empty line that closes the
        // header section.
        adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
        adsl_request.m_addint(0L);
        adsl_request.m_endline();
        adsl_request.m_endline();
        break;
      case 5:
      {
        // Key 5 adds Expires 900 and a Date line from m_getSIPDate before the zero Content-Length.
        adsl_request.m_addstring(STR_SIPH_EXPIRES900);
        adsl_request.m_addstring(STR_SIPH_DATE);
        adsl_request.m_addstring(c_sipdialog.m_getSIPDate());
        adsl_request.m_endline();
        adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
        adsl_request.m_addint(0L);
        adsl_request.m_endline();
        adsl_request.m_endline();
        break;
      }
      case 6:
      {
        // Key 6 differs from key 5 only in writing Expires 0.
        adsl_request.m_addstring(STR_SIPH_EXPIRES0);
        adsl_request.m_addstring(STR_SIPH_DATE);
        adsl_request.m_addstring(c_sipdialog.m_getSIPDate());
        adsl_request.m_endline();
        adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
        adsl_request.m_addint(0L);
        adsl_request.m_endline();
        adsl_request.m_endline();
        break;
      }
      case 10:
      {
        // NOTIFY carrying the sipfrag status of a REFER
        adsl_request.m_addstring(STR_SIPH_SIPFRAG);
        // imp_data picks the sipfrag status line. The Content-Length literals below equal the byte
        // lengths of the RFC3515_* arrays written after the blank line, so the two must change
        // together.
        switch (imp_data) {
          case 1:
          {
            adsl_request.m_addstring(STR_SIPH_SUBSCRIPTION);
            adsl_request.m_addstring(STR_SUBSCRIPTION_ACTIVE);
            adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
            adsl_request.m_addint(18L);
            adsl_request.m_endline();
            adsl_request.m_endline();
            adsl_request.m_addstring(RFC3515_TRYING);
            break;
          }
          case 2:
          {
            adsl_request.m_addstring(STR_SIPH_SUBSCRIPTION);
            adsl_request.m_addstring(STR_SUBSCRIPTION_ACTIVE);
            adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
            adsl_request.m_addint(14L);
            adsl_request.m_endline();
            adsl_request.m_endline();
            adsl_request.m_addstring(RFC3515_OK);
            break;
          }
          case 3:
          {
            adsl_request.m_addstring(STR_SIPH_SUBSCRIPTION);
            adsl_request.m_addstring(STR_SUBSCRIPTION_ACTIVE);
            adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
            adsl_request.m_addint(31L);
            adsl_request.m_endline();
            adsl_request.m_endline();
            adsl_request.m_addstring(RFC3515_UNAVAILABLE);
            break;
          }
          case 4:
          {
            adsl_request.m_addstring(STR_SIPH_SUBSCRIPTION);
            // Only this case reports the subscription as terminated; every other imp_data keeps it
            // active.
            adsl_request.m_addstring(STR_SUBSCRIPTION_TERMINATED);
            adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
            adsl_request.m_addint(20L);
            adsl_request.m_endline();
            adsl_request.m_endline();
            adsl_request.m_addstring(RFC3515_DECLINED);
            // get_keyname has no case for 4, so it falls to the default and the body stays exactly
            // the 20 bytes declared above.
            adsl_request.m_addstring(get_keyname(imp_data));
            break;
          }
          case 5:
          // Any other value of imp_data, including 5, is treated as a status code, and the sipfrag
          // line is built from it.
          default:
          {
            adsl_request.m_addstring(STR_SIPH_SUBSCRIPTION);
            adsl_request.m_addstring(STR_SUBSCRIPTION_ACTIVE);
            adsl_request.m_addstring(STR_SIPH_CONTENTLEN);
            int iml_contentlen = 0;
            byte[] byrl_content = get_keyname(imp_data);
            iml_contentlen = byrl_content.length;
            // The length is the prefix (8), plus the digit count of imp_data, plus 1 for the
            // space, plus the reason length. For 486 that is 8 + 3 + 1 + 9 = 21, for the body
            // "SIP/2.0 486 Busy Here" with no trailing CRLF.
            adsl_request.m_addint(STR_SIPV.length + String.valueOf(imp_data).length()
                                  + 1 + iml_contentlen);
            adsl_request.m_endline();
            adsl_request.m_endline();
            adsl_request.m_addstring(STR_SIPV);
            adsl_request.m_addint(imp_data);
            adsl_request.m_addspace();
            adsl_request.m_addstring(byrl_content);
            break;
          }
        }
        break;
      }
      // Keys without a case here, such as 7, 8, 9 and 12 to 14, get no Content-Length and no blank
      // line after their headers.
      default:
        break;
    }
    // As in m_prepare_response, the builder's buffer is returned with imc_offset as its length, or
    // null with length 0 when imc_error is set.
    if (adsl_request.imc_error == 0) {
      imrp_length[0] = adsl_request.imc_offset;
      c_debug.m_writesipmessage(800, "Prepared SIP request",
                                adsl_request.byrc_request, 0, imrp_length[0]);
      return adsl_request.byrc_request;
    }
    else {
      imrp_length[0] = 0;
      return null;
    }

  }
}
