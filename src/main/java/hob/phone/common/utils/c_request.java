/*
 * A growable byte buffer that request text is appended to, with imc_offset as the next write
 * position. Each append keeps about 100 bytes of headroom by doubling the buffer, writes its bytes
 * and returns the new offset. m_addbytes instead returns -1 and stores the stop position in
 * imc_error when it cannot copy everything.
 */
package hob.phone.common.utils;

//-----------------------------------------------------------------------------

public class c_request
   {
   public byte[] byrc_request;
   public int imc_offset;
   public int imc_error; // offset where the error occured

   public c_request()
      { byrc_request=new byte[2048]; imc_size=2048; imc_offset=0; imc_error=0; }

   public c_request(int imp_size)
      { byrc_request=new byte[imp_size]; imc_size=imp_size; imc_offset=0; imc_error=0; }

   private void m_resizebuffer()
      {
      // The size doubles, e.g. from 2048 to 4096, and only the old imc_size bytes are copied.
      byte[] adsl_new=new byte[imc_size*2];
      for(int imli=0;imli<imc_size;imli++) // no exception can be raised
         adsl_new[imli]=byrc_request[imli];
      imc_size*=2;
      byrc_request=adsl_new;
      }

   private int imc_size; // size of buffer

   public int m_addstring(byte[] byrp_src)
      {
      if(byrp_src==null) return imc_offset;
      int imli=0; imli=byrp_src.length;
      // Only one trailing zero byte is dropped, so the terminator of a zero-terminated string is
      // not copied.
      if(imli>0 && byrp_src[imli-1]==0)
         imli=imli-1; // skip trailing zero
      return m_addbytes(byrp_src,0,imli);
      }

   public int m_addbytes(byte[] byrp_src, int imp_srcpos, int imp_srclen)
      {
      if(byrp_src==null) return imc_offset;
      int imli=0;
      int iml_maxlen=imc_size-imc_offset;
      // Example: size 2048, offset 2000, length 60 gives 160 > 48, so one doubling to 4096 leaves
      // 2096 free. A zero-sized buffer cannot grow, hence the size check.
      while(imp_srclen+100 > iml_maxlen && imc_size>0)
         {
         m_resizebuffer();
         iml_maxlen=imc_size-imc_offset;
         }

      while(imli<imp_srclen && imli<iml_maxlen)
         {
         byrc_request[imc_offset]=byrp_src[imp_srcpos];
         imc_offset++;
         imp_srcpos++;
         imli++;
         }

      // On a short copy the offset stays advanced past the bytes already written.
      if(imli==imp_srclen)
         return imc_offset;

      imc_error=imc_offset;
      return -1;
      }

   public int m_addchar(char byp_src)
      {
      // A single doubling suffices here because each of these appenders writes at most a few
      // bytes.
      if(imc_size<imc_offset+100)
         m_resizebuffer();

      // The cast keeps only the low 8 bits of the char.
      byrc_request[imc_offset++]=(byte)byp_src;
      return imc_offset;
      }

   public int m_addspace()
      {
      if(imc_size<imc_offset+100)
         m_resizebuffer();

      byrc_request[imc_offset++]=0x20;
      return imc_offset;
      }

   public int m_addint(long iml_val)
      {
      // A long has at most 19 decimal digits, which fit in the 100 bytes of headroom.
      if(imc_size<imc_offset+100)
         m_resizebuffer();

      long iml_temp=iml_val;
      int iml_digits=0;
      if(iml_val==0) iml_digits=1;
      else
         while(iml_val>0) { iml_digits++; iml_val/=10; }

      int iml_newoffset=imc_offset+iml_digits;
      while(iml_digits>0)
         {
         iml_digits--;
         // Digits are written right to left: 205 has 3 digits, so '5' lands at offset+2, '0' at +1
         // and '2' at +0.
         byrc_request[imc_offset+iml_digits]=(byte)(0x30+iml_temp%10);
         iml_temp/=10;
         }
      imc_offset=iml_newoffset;

      return imc_offset;
      }

   public int m_endline()
      {
      if(imc_size<imc_offset+100)
         m_resizebuffer();

      // The line ends with carriage return and line feed.
      byrc_request[imc_offset++]=0x0D;
      byrc_request[imc_offset++]=0x0A;

      return imc_offset;
      }
   }

//-----------------------------------------------------------------------------
/*
INPUT:
-
PROCESSING:
Growable internal buffer for packet building. Objects of this class hold the bytes
of a request packet.

OUTPUT:
-
*/
