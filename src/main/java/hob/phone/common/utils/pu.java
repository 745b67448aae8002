package hob.phone.common.utils;

public class pu {

   //--------------------------------------------------------------------------

   public static byte m_tolower(byte byp_byte)
      {
      // Lowers only ASCII 'A'..'Z' by adding 0x20. All other bytes, including non-ASCII ones, are
      // returned unchanged.
      if(byp_byte>=0x41 && byp_byte<=0x5A)
         byp_byte+=0x61-0x41;
      return byp_byte;
      }
   //--------------------------------------------------------------------------

   public static int m_calc_adler(byte[] achp_buffer,int imp_start,int imp_end)
      {
      // Both sums start at 0 and bytes are added as signed values, so results differ from
      // java.util.zip.Adler32. Stored checksums must come from this method. Example: "ab" gives
      // sum1 0xC3, sum2 0x124, result 0x012400C3.
      int iml_sum2 = 0;
      int iml_adler = 0;

      // do-while reads at least one byte, so the range must not be empty.
      do
         {
         iml_adler+=achp_buffer[imp_start]; // no exception can be raised
         imp_start++;
         iml_sum2+=iml_adler;
         if(iml_adler>=0xfff1)
            iml_adler-=0xfff1;  // sum1 gets partial modulo
         } while(imp_start<imp_end);

      iml_sum2 %= 0xfff1;     // only once at the end is needed
      iml_adler|=(iml_sum2<<16);

      return iml_adler;  // returns combined sum2:sum1 sums
      }

   //--------------------------------------------------------------------------

   public static boolean m_eqlowercase(byte[] bryp_compareto, int imp_len,
                                byte[] byrp_packet,int imp_start,int imp_end)
      {
      // Compares two byte arrays byrp_packet[imp_start, imp_end] & bryp_compareto[0, imp_len]
      int iml_i = 0;
      // Lengths must match exactly. Only the packet bytes are lowered, so bryp_compareto must
      // already be lowercase.
      if(imp_end - imp_start != imp_len) return false;
      while(iml_i<imp_len && imp_start<imp_end) // loop through packet
         {
         // no exception can be raised
         if(bryp_compareto[iml_i]!=m_tolower(byrp_packet[imp_start])) // case-insensitive check
            return false;
         imp_start++; iml_i++;
         }

      if(imp_start==imp_end)
         return true;

      return false;   // we never found it
      }

   //--------------------------------------------------------------------------

   public static boolean m_eqlowercase2(int[][] dsrrp_strings, int imp_size, int imp_compareto,
                                byte[] byrp_packet,int imp_start,int imp_len)
      {
      // Compares the lowercase form of byrp_packet[imp_start, imp_start+imp_len]
      // with the stored Adler checksum of the word identified by imp_compareto.
      if(imp_len<=0) return false;

      int imli=0;
      int iml_adlertarget=0;
      int iml_numitems=imp_size;

      do
         {
         // Rows are {checksum, id}, and the first row with a matching id wins. If no row matches,
         // the target stays 0. Row 0 is read even when imp_size is 0.
         if(dsrrp_strings[imli][1]==imp_compareto)
            {
            iml_adlertarget=dsrrp_strings[imli][0]; // if word exists
            break; // no exception can be raised
            }
         imli++;
         } while(imli<iml_numitems);

      int iml_end=imp_start+imp_len;

      byte[] byrl_newstring=new byte[imp_len];

      imli=0;
      while(imli<imp_len && imp_start<iml_end)
         { byrl_newstring[imli]=m_tolower(byrp_packet[imp_start]); imp_start++; imli++; }

      if(imp_start!=iml_end)
         return false;

      int iml_adler=m_calc_adler(byrl_newstring,0,imp_len);

      // Matches on checksum only, so a different word with the same checksum is also accepted.
      if(iml_adler==iml_adlertarget) // checksum of lowercase word matches
         return true;   // we found it

      return false;   // we never found it
      }

   //--------------------------------------------------------------------------

   public static int m_findlast(byte[] byrp_packet, int imp_start, int imp_end, char byp_char)
      {
      // Searches backwards over [imp_start, imp_end). Returns the index of the last match or -1. A
      // char above 0x7F never equals a byte, because bytes are sign-extended.
      imp_end--;
      while(imp_end>=imp_start && byrp_packet[imp_end]!=byp_char) imp_end--;
      if(imp_end<imp_start) return -1;
      return imp_end;
      }

   //--------------------------------------------------------------------------

   // Finds the char from beginning of the array
   public static int m_findnext(byte[] byrp_packet, int imp_start, int imp_end, char byp_char)
      {
      // Lets a -1 from an earlier search be passed straight in, and -1 is returned again.
      if(imp_start<0)
         return -1; // not found
      while(imp_start<imp_end && byrp_packet[imp_start]!=byp_char)
         imp_start++;

      if(imp_start<imp_end)
         return imp_start;

      return -1; // not found
      }

   public static int m_startswith(byte[] byrp_packet, int imp_start, int imp_end, char byp_char)
      {
      // The whitespace skip stops one byte before the end, so the last byte is always tested. The
      // range must not be empty.
      imp_end--;
      while(imp_start<imp_end && (byrp_packet[imp_start]==0x20   // space
                               || byrp_packet[imp_start]==0x09   // TAB
                               || byrp_packet[imp_start]==0x0D   // carriage return
                               || byrp_packet[imp_start]==0x0A)) // linefeed
         imp_start++;


      if(byrp_packet[imp_start]==byp_char)
         return imp_start;

      return -1; // not found
      }

   public static int m_endswith(byte[] byrp_packet, int imp_start, int imp_end, char byp_char)
      {
      // Here imp_end is the index of the last byte and is read, unlike the exclusive ends of the
      // other methods.
      while(imp_end >= imp_start && (byrp_packet[imp_end]==0x20   // space
                               || byrp_packet[imp_end]==0x09   // TAB
                               || byrp_packet[imp_end]==0x0D   // carriage return
                               || byrp_packet[imp_end]==0x0A)) // linefeed
         imp_end--;

      if(byrp_packet[imp_end]==byp_char)
         return imp_end;

      return -1; // not found
      }

   /**
    * Returns the first non-whitespace index, or imp_end if the range is all whitespace.
    */
   public static int m_trimleading(byte[] byrp_packet, int imp_start, int imp_end)
      {
      while(imp_start<imp_end && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         imp_start++;

      return imp_start;
      }

   /**
    * Returns the exclusive end after trimming, or imp_start if the range is all whitespace.
    */
   public static int m_trimtrailing(byte[] byrp_packet, int imp_start, int imp_end)
      {
      while(imp_start<imp_end && (byrp_packet[imp_end-1]==0x20   // space
            || byrp_packet[imp_end-1]==0x09   // TAB
            || byrp_packet[imp_end-1]==0x0D   // carriage return
            || byrp_packet[imp_end-1]==0x0A)) // linefeed
         imp_end--;

      return imp_end;
      }

   public static int m_findtrimmed(byte[] byrp_packet, int imp_start, int imp_end, char byp_char)
      {
      while(imp_start<imp_end && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         imp_start++;

      // imp_end is read here as the last byte index, and the search below covers up to and
      // including it.
      while(imp_end >= imp_start && (byrp_packet[imp_end]==0x20   // space
            || byrp_packet[imp_end]==0x09   // TAB
            || byrp_packet[imp_end]==0x0D   // carriage return
            || byrp_packet[imp_end]==0x0A)) // linefeed
         imp_end--;

      return m_findnext(byrp_packet, imp_start, imp_end+1, byp_char);
      }

   public static boolean m_iswhitespace(byte[] byrp_packet, int imp_start, int imp_end)
      {
      while(imp_start<imp_end && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         imp_start++;

      // An empty range counts as whitespace.
      return imp_start==imp_end;
      }

   //--------------------------------------------------------------------------

   public static boolean m_checkint(byte[] byrp_packet, int imp_start, int imp_len,
                             int imp_min, long ilp_max, long[] ilr_outval)
      {
      // Surrounding whitespace is allowed, but no sign is accepted. A negative imp_min or ilp_max
      // disables that bound. Example: "  42\r\n" with length 6 yields 42.
      if(imp_len<=0) return false;
      long ull_num=0;

      while(imp_len>0 && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         { imp_start++; imp_len--; }

      int iml_end=imp_start+imp_len-1;

      while(imp_len>0 && (byrp_packet[iml_end]==0x20   // space
            || byrp_packet[iml_end]==0x09   // TAB
            || byrp_packet[iml_end]==0x0D   // carriage return
            || byrp_packet[iml_end]==0x0A)) // linefeed
         { iml_end--; imp_len--; }

      iml_end++;

      // At most 10 digits, so the value (at most 9999999999) always fits in the long.
      if(imp_len<=0 || imp_len>10) return false;

      while(imp_start<iml_end && byrp_packet[imp_start]>=0x30 && byrp_packet[imp_start]<=0x39)
         {
         // We need a long size minimum for this.
         ull_num=ull_num*10+byrp_packet[imp_start]-0x30; // no exception can be raised
         imp_start++;
         }

      // Every byte left after trimming must be a digit.
      if(   imp_start==iml_end
            && (imp_min<0 || ull_num>=imp_min)
            && (ilp_max<0 || ull_num<=ilp_max) )
         {
         if(ilr_outval!=null) ilr_outval[0]=(int)ull_num;
         return true;
         }

      return false;
      }

   //--------------------------------------------------------------------------

   public static boolean m_isnum(byte[] byrp_packet, int imp_start, int imp_len)
      {
      // True only for one or more decimal digits after trimming, with no sign or decimal point.
      if(imp_len<=0) return false;

      while(imp_len>0 && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         { imp_start++; imp_len--; }

      int iml_end=imp_start+imp_len-1;

      while(imp_len>0 && (byrp_packet[iml_end]==0x20   // space
            || byrp_packet[iml_end]==0x09   // TAB
            || byrp_packet[iml_end]==0x0D   // carriage return
            || byrp_packet[iml_end]==0x0A)) // linefeed
         { iml_end--; imp_len--; }
      iml_end++;

      while(imp_start<iml_end && byrp_packet[imp_start]>=0x30 && byrp_packet[imp_start]<=0x39)
         imp_start++;

      if(imp_len>0 && imp_start==iml_end)
         return true;

      return false;
      }

   //--------------------------------------------------------------------------

   public static boolean m_ishexnum(byte[] byrp_packet, int imp_start, int imp_len)
      {
      // Accepts 0-9, A-F and a-f only, without any "0x" prefix.
      if(imp_len<=0) return false;

      // eliminate whitespace
      while(imp_len>0 && (byrp_packet[imp_start]==0x20   // space
            || byrp_packet[imp_start]==0x09   // TAB
            || byrp_packet[imp_start]==0x0D   // carriage return
            || byrp_packet[imp_start]==0x0A)) // linefeed
         { imp_start++; imp_len--; }

      int iml_end=imp_start+imp_len-1;

      while(imp_len>0 && (byrp_packet[iml_end]==0x20   // space
            || byrp_packet[iml_end]==0x09   // TAB
            || byrp_packet[iml_end]==0x0D   // carriage return
            || byrp_packet[iml_end]==0x0A)) // linefeed
         { iml_end--; imp_len--; }

      iml_end++;

      while(imp_start<iml_end &&
                 (   (byrp_packet[imp_start]>=0x30 && byrp_packet[imp_start]<=0x39)
                     || (byrp_packet[imp_start]>=0x41 && byrp_packet[imp_start]<=0x46)
                     || (byrp_packet[imp_start]>=0x61 && byrp_packet[imp_start]<=0x66)))
         imp_start++;

      if(imp_len>0 && imp_start==iml_end)
         return true;

      return false;
      }

   //--------------------------------------------------------------------------

   public static boolean m_compare_ignorecase(byte[] byrp_src, int imp_offset, int imp_end, byte[] byrp_dst, int imp_len)
      {
      // Compare byrp_src[imp_offset, imp_offset + imp_len] and byrp_dst[0, imp_len] bytes for equality
      int imp_pos = 0;

      // This is a prefix test: byrp_src may hold more bytes after imp_len. An imp_len of 0 always
      // returns true.
      if(imp_end-imp_offset<imp_len) return false; // not even so many bytes

      while(imp_pos<imp_len)
         {
         //byrp_src[imp_offset++] and byrp_dst[imp_pos++] no exception can be raised
         if(m_tolower(byrp_src[imp_offset++])!=m_tolower(byrp_dst[imp_pos++]))
            return false; // found mismatching byte - nothing to do
         }

      if(imp_pos==imp_len) // we processed (compared) the whole field and found everything OK
         return true;

      return false; // we never found it
      }

   //--------------------------------------------------------------------------

   public static boolean m_compare(byte[] byrp_src, int imp_offset, int imp_end, byte[] byrp_dst, int imp_len)
      {   // Compare byrp_src[imp_offset, imp_offset + imp_len] and byrp_dst[0, imp_len] bytes for equality
      int imp_pos=0;

      // This is a case-sensitive prefix test: extra bytes in byrp_src after imp_len are ignored.
      if(imp_end-imp_offset<imp_len) return false; // not even so many bytes

      while(imp_pos<imp_len)
         {
         // byrp_src[imp_offset++] and byrp_dst[imp_pos++] no exception can be raised
         if(byrp_src[imp_offset++]!=byrp_dst[imp_pos++])
            return false; // found mismatching byte - nothing to do
         }

      if(imp_pos==imp_len) // we processed (compared) the whole field and found everything OK
         return true;

      return false; // we never found it
      }

   //--------------------------------------------------------------------------

   // Case-insensitive comparison of two byte arrays
   public static boolean m_compare(byte[] byrp_a, byte[] byrp_b)
      {
      // Arrays of different lengths never match, even if one is a prefix of the other.
      if(byrp_a.length!=byrp_b.length)  return false;
      for(int iml_i=0; iml_i<byrp_b.length; iml_i++)
         {
         if(m_tolower(byrp_a[iml_i])!=m_tolower(byrp_b[iml_i]))
            return false;
         }
      return true;
      }

   //--------------------------------------------------------------------------
   }
