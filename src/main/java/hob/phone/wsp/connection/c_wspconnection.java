/*
 * Carries several logical channels over one socket that WSP_Auth.connect_to returns. connect_ssl
 * opens the socket, can send a reload request, always sends a greeting, and starts a reader thread
 * on run_local. The reader appends incoming bytes to a growing work array and hands them to the
 * current ci_state: c_greetprocessor checks the server's greeting reply and then installs
 * c_dataprocessor. That processor decodes length-prefixed frames and dispatches each one by its
 * channel-type byte to the system receiver or to receivers registered by channel id through add.
 * The synchronized send writes frames in the same layout, and terminate stops the loop and closes
 * socket and streams.
 */
package hob.phone.wsp.connection;

import hob.comm.WSP_Auth;
import hob.hlc.HlSet;
import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.packet.c_idexpacket;
import hob.phone.core.packet.c_idpacket;
import hob.phone.core.packet.c_simplepacket;
import hob.phone.core.transport.ci_multiplextransporter;
import hob.tools.CHM;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public final class c_wspconnection implements ci_multiplextransporter<Byte>, Runnable
{
   private Socket dsl_sock_01;
   InputStream dsc_sos_input;
   private OutputStream dsc_sos_output;

   /**
    * Receivers for channel type '1', keyed by channel id; looked up by the reader thread for every
    * type '1' frame.
    */
   private final Map<Byte, ci_packetreceiver> ds_sip_udp_listeners = new TreeMap<Byte, ci_packetreceiver>();
   private final Map<Byte, ci_packetreceiver> ds_udp_listeners = new TreeMap<Byte, ci_packetreceiver>();
   /**
    * Receiver for channel type '0', set by connect_ssl or once through add; the data processor
    * calls it without a null check, so it must be set before type '0' frames arrive.
    */
   private ci_packetreceiver ds_system_listener;

   /**
    * One state of the receive parser: it returns true after consuming a complete unit and may be
    * called again, and false when more bytes are needed, leaving im_read where it was.
    */
   private interface ci_state
   {

      boolean process(final c_buffer dsp_buffer);
   }

   /**
    * Window over the work array: bytes from im_read up to im_write are still unconsumed;
    * processors advance im_read, while im_write stays fixed for the call.
    */
   private final static class c_buffer
   {

      private final byte[] byr_data;
      private int im_read;
      private final int im_write;

      private c_buffer(final byte[] byrp_data, final int imp_read, final int imp_write)
      {
         byr_data = byrp_data;
         im_read = imp_read;
         im_write = imp_write;
      }
   }

   class c_greetprocessor implements ci_state
   {

      @Override
      public boolean process(c_buffer dsp_buffer)
      {
         // The whole reply must be buffered before comparing; until then nothing is consumed.
         if (dsp_buffer.im_write - dsp_buffer.im_read < byr_hello_resp.length)
            return false;

         final int im_count = byr_hello_resp.length;
         boolean bo_found = true;
         int im_index = 0;

         for (; im_index < im_count && bo_found; im_index++)
         {
            // The loop ends at the first mismatching byte.
            bo_found = byr_hello_resp[im_index] == dsp_buffer.byr_data[im_index + dsp_buffer.im_read];
         }

         if (bo_found)
         {
            dsp_buffer.im_read = dsp_buffer.im_read + im_count;
            // Swapping the state means the next process call in run_local parses frames instead of
            // the greeting.
            ds_processor = new c_dataprocessor();
            return true;
         }

         // A wrong greeting throws out of process, which ends the reader thread.
         throw new c_runtimeexception(String.format("Illegal eyecatcher received: %s",
               new String(dsp_buffer.byr_data, 0, im_count)));
      }
   }

   private final byte[] byr_reconnect = "HOBJVOIP SDH RELOAD\r\n".getBytes();
   /**
    * The negative reply differs only in the letter before CR LF, so both replies share their last
    * two bytes with this one.
    */
   private final byte[] byr_reconnect_ok = "HOB WSP JVOIP RELOAD Y\r\n".getBytes();
   private final byte[] byr_reconnect_fail = "HOB WSP JVOIP RELOAD N\r\n".getBytes();
   private final byte[] byr_hello_01 = "HOBJVOIP V01\r\n".getBytes();
   private final byte[] byr_hello_resp = "HOB WSP JVOIP V01\r\n".getBytes();
   int im_last_length = 0;
   /**
    * Header of the most recently decoded frame, written by the data processor.
    */
   byte byc_last_channel_type = '?';
   private Thread ds_thread;
   private boolean bo_terminate;
   ci_state ds_processor;
   /**
    * True while a reply to the reload request is still expected; run_local clears it once that
    * reply is parsed.
    */
   private boolean boc_reconnect;

   /**
    * Returns -1 if fewer than 24 bytes are buffered, 1 for a Y reply, 0 for an N reply, and throws
    * otherwise. It compares the first 21 bytes with the positive reply, reads the letter at index
    * 21, then checks CR LF against the tail of byr_reconnect_ok, which suits both replies.
    */
   private int m_reloadprocess(c_buffer dsp_buffer)
   {

      if (dsp_buffer.im_write - dsp_buffer.im_read < byr_reconnect_ok.length)
         return -1;

      final int im_count = byr_reconnect_ok.length - 3;
      boolean bo_found = true;
      int im_index = 0;
      for (; im_index < im_count && bo_found; im_index++)
      {
         bo_found = byr_reconnect_ok[im_index] == dsp_buffer.byr_data[im_index + dsp_buffer.im_read];
      }

      boolean bol_reloaded = false;

      if (bo_found)
      {
         switch (dsp_buffer.byr_data[im_index + dsp_buffer.im_read])
         {
            // Y falls through into the N case so that both letters get the CR LF check.
            case 'Y':
               bol_reloaded = true;
            case 'N':
               im_index++;
               bo_found &= byr_reconnect_ok[im_index] == dsp_buffer.byr_data[im_index + dsp_buffer.im_read];
               im_index++;
               bo_found &= byr_reconnect_ok[im_index] == dsp_buffer.byr_data[im_index + dsp_buffer.im_read];
               break;
            default:
               bo_found = false;
         }
      }

      if (bo_found)
      {
         // Consumes 21 + 3 = 24 bytes, the full reply.
         dsp_buffer.im_read = dsp_buffer.im_read + im_count + 3;
         return (bol_reloaded) ? 1 : 0;
      }

      throw new c_runtimeexception(String.format("Illegal reload reply received: %s",
            new String(dsp_buffer.byr_data, 0, im_count)));
   }

   /**
    * Frame layout: a length written 7 bits per byte, most significant group first, where a set
    * high bit means another length byte follows; then a type byte, an id byte and the payload. The
    * length counts type, id and payload.
    */
   class c_dataprocessor implements ci_state
   {

      @Override
      public boolean process(c_buffer dsp_buffer)
      {
         int im_length = 0;
         boolean bo_continue = true;
         byte by_value;

         // the read position is only committed once the whole frame is available
         int im_temp_read = dsp_buffer.im_read;
         // Example: bytes 0x81 0x05 give (1 << 7) | 5 = 133, so the type, the id and 131 payload
         // bytes follow.
         for (; dsp_buffer.im_write >
               im_temp_read && bo_continue;)
         {
            by_value = dsp_buffer.byr_data[im_temp_read++];
            bo_continue = (by_value & 0x80) == 0x80;
            // Checking before the shift keeps the next 7-bit shift from overflowing int.
            if (im_length > (Integer.MAX_VALUE >> 7))
               throw new c_runtimeexception("Illegal frame length received");
            im_length = (im_length << 7) | (by_value & (byte) 0x7F);
         }

         // If the input ends right after the length bytes, or while they still continue, no frame
         // body is visible yet; im_read is untouched, so the length is decoded again on the next
         // call.
         if (dsp_buffer.im_write == im_temp_read)
            return false;

         // Type and id take two bytes, so a smaller length cannot form a frame.
         if (im_length < 2)
            throw new c_runtimeexception(String.format("Illegal frame length received: %d", im_length));

         im_last_length = im_length;

         // The frame is only processed once it is fully buffered.
         if (dsp_buffer.im_write - im_temp_read < im_length)
            return false;

         dsp_buffer.im_read = im_temp_read;

         final byte byl_channel_type = dsp_buffer.byr_data[dsp_buffer.im_read++];
         byc_last_channel_type = byl_channel_type;
         im_length--;
         final byte byl_channel_id = dsp_buffer.byr_data[dsp_buffer.im_read++];
         im_length--;

         ci_packetreceiver ds_temp;

         switch (byl_channel_type)
         {
            // Type '0' always goes to the system receiver; the packet carries payload length,
            // offset and channel id.
            case '0':
               ds_system_listener.receive(new c_idpacket(dsp_buffer.byr_data, im_length, dsp_buffer.im_read, byl_channel_id));
               break;
            case '1':
               ds_temp = ds_sip_udp_listeners.get(byl_channel_id);
               if (ds_temp != null)
               {
                  ds_temp.receive(new c_idpacket(dsp_buffer.byr_data, im_length, dsp_buffer.im_read, byl_channel_id));
               }
               else
               {
                  c_debug.out(c_debug.c_level.WARNING, this, "Unknown channel id " + byl_channel_id);
               }
               break;
            case '2':
               // Type '2' frames are passed as c_simplepacket, which carries no channel id.
               ds_temp = ds_udp_listeners.get(byl_channel_id);
               if (ds_temp != null)
               {
                  ds_temp.receive(new c_simplepacket(dsp_buffer.byr_data, im_length, dsp_buffer.im_read));
               }
               else
               {
                  c_debug.out(c_debug.c_level.WARNING, this, "Unknown channel id " + byl_channel_id);
               }
               break;
            // Frames of an unknown type are logged, and their payload is still skipped below.
            default:
               c_debug.out(c_debug.c_level.EXCEPTION, this, "Unknown channel type " + byl_channel_type);
               break;
         }

         // Skips the payload whether or not a receiver took it, so parsing stays aligned with the
         // next frame.
         dsp_buffer.im_read = dsp_buffer.im_read + im_length;
         return true;
      }
   }

   public c_wspconnection()
   {
      ds_processor = new c_greetprocessor();
   }



   /**
    * Returns false when connect_to yields no socket, and true once the reader thread has started;
    * any failure on the way is wrapped in c_phoneexception. The reconnect flag and system receiver
    * are stored first because the reader thread depends on both.
    */
   public boolean connect_ssl(String strp_username, String strp_hpw, ci_packetreceiver dsp_system_receiver, boolean bop_reconnect)
      throws c_phoneexception
   {
      boc_reconnect = bop_reconnect;
      ds_system_listener = dsp_system_receiver;
      String[] userData = new String[3];
      // With a password value, userData holds the name, that value and the result of
      // HlSet.m_decrypt_password; without one, both password slots are empty strings.
      if (strp_hpw != null)
      {
         userData[0] = strp_username;
         userData[1] = strp_hpw;
         try
         {
            userData[2] = HlSet.m_decrypt_password(userData[1], userData[0]);
         }
         catch (Exception e)
         {
            throw new c_phoneexception(e);
         }
      }
      else
      {
         userData[0] = strp_username;
         userData[2] = "";
         userData[1] = userData[2];
      }

      Socket ds_socket = null;

      // Fixed parameters handed to connect_to on every call.
      String strHttpHost = "*";
      int iHttpPort = 8080;
      String str_protocol = "HOB-VOIP-1";
      boolean bSecure = true;
      String str_host = null;
      int in_port = 0;

      try
      {
         ds_socket = WSP_Auth.connect_to(userData, strHttpHost, iHttpPort, str_host, in_port, str_protocol, bSecure, CHM.vRD_VPN, null);

         if (ds_socket == null)
            return false;

         c_debug.out(c_debug.c_level.INFO, toString(), "SSL READY - trying to connect SDH...");
         dsl_sock_01 = ds_socket;

         // Disables Nagle's algorithm so that small frames go out at once.
         dsl_sock_01.setTcpNoDelay(true);
         dsc_sos_input = dsl_sock_01.getInputStream();
         dsc_sos_output = dsl_sock_01.getOutputStream();

         if (bop_reconnect)
         {
            // The reload request goes before the greeting, so the reader expects the reload reply
            // first and the greeting reply after it.
            dsc_sos_output.write(byr_reconnect);
         }

         dsc_sos_output.write(byr_hello_01);
         ds_thread = new Thread(this, toString());
         ds_thread.start();
         return true;
      }
      catch (Throwable exp)
      {
         final c_phoneexception ex = new c_phoneexception(exp);
         throw ex;
      }
   }

   public void remove_receiver(final byte iep_channel_type, final byte byp_channel_id)
   {
      remove(iep_channel_type, byp_channel_id);
   }

   /**
    * Type '0' is accepted but changes nothing, so the system receiver stays in place; unknown
    * types throw.
    */
   @Override
   public void remove(Byte dsp_type, byte byp_id)
   {
      switch (dsp_type)
      {
         case '0':
            break;
         case '1':
            ds_sip_udp_listeners.remove(byp_id);
            break;
         case '2':
            ds_udp_listeners.remove(byp_id);
            break;
         default:
            throw new RuntimeException("Unknown channel type " + dsp_type);

      }
   }

   @Override
   public void run()
   {
      run_local(true);
   }

   /**
    * With bo_continuously false, one read is done and parsed; otherwise reading goes on until
    * terminate sets the flag.
    */
   void run_local(boolean bo_continuously) throws c_runtimeexception
   {
      int im_readpointer = 0;
      byte[] byr_recv = new byte[16384];

      int im_worksize = 32768;
      byte[] byr_work = new byte[32768];
      int im_writepointer = 0;

      do
      {
         try
         {
            // A negative count means end of stream, which is turned into c_runtimeexception.
            final int im_received = dsc_sos_input.read(byr_recv);

            if (im_received < 0)
            {
               throw new c_runtimeexception("Underlying socket closed");
            }

            // When new bytes would not fit, the unconsumed bytes move to the start of a new array.
            // Example: write 32000, read 31990, received 1000 gives old length 10 and a new array
            // of max(32768, 1010) = 32768 bytes, filled up to 1010.
            if (im_writepointer + im_received > byr_work.length)
            {
               final int im_old_length = im_writepointer - im_readpointer;
               final byte[] byr_temp = new byte[Math.max(im_worksize, im_received + im_old_length)];
               System.arraycopy(byr_work, im_readpointer, byr_temp, 0, im_old_length);
               System.arraycopy(byr_recv, 0, byr_temp, im_old_length, im_received);
               im_readpointer = 0;
               im_writepointer = im_old_length + im_received;
               byr_work = byr_temp;
            }
            else
            {
               System.arraycopy(byr_recv, 0, byr_work, im_writepointer, im_received);
               im_writepointer = im_writepointer + im_received;
            }
         }
         catch (IOException ex)
         {
            throw new c_runtimeexception(ex);
         }

         // Stays true only if every process call consumed a unit, which means the loop ended with
         // all bytes used and both pointers can go back to 0.
         boolean bo_complete = true;

         while (im_readpointer < im_writepointer && bo_complete)
         {
            final c_buffer ds_buffer = new c_buffer(byr_work, im_readpointer, im_writepointer);

            // The reload reply is parsed before the current state; if it is not yet complete, the
            // loop stops until more bytes arrive.
            if (boc_reconnect)
            {

               final int iml_ret = m_reloadprocess(ds_buffer);
               if (iml_ret >= 0)
               {
                  boc_reconnect = false;

                  if (iml_ret == 1)
                  {
                     c_debug.m_writetolog(800, "SDH successfully reloaded");
                  }
                  else
                  {
                     c_debug.m_writetolog(800, "SDH instance not found on server - new instance started");
                  }
               }
               else
               {
                  bo_complete = false;
                  break;
               }
            }
            // In the same pass as a reload reply, the greeting processor then sees whatever bytes
            // follow it.
            bo_complete = ds_processor.process(ds_buffer);
            im_readpointer = ds_buffer.im_read;
            im_writepointer = ds_buffer.im_write;
         }

         if (bo_complete)
         {
            im_readpointer = 0;
            im_writepointer = 0;
         }
      }
      while (bo_continuously && !bo_terminate);

      c_debug.out(c_debug.c_level.EXCEPTION, getClass().toString(), "SSL CONNECTION TERMINATED");
   }

   /**
    * Builds the frame backwards: the payload at offset 10, then id and type before it, then length
    * groups from the lowest 7 bits up, with the high bit set on all but the last. For 131 payload
    * bytes the length is 133: 0x05 goes at offset 7 and 0x81 at 6, and the write starts at 6. The
    * 10-byte head room fits type, id and up to five length bytes, and synchronization stops frames
    * from different threads from interleaving.
    */
   public synchronized boolean send(final byte byp_channel_type, final byte byp_channel_id, final byte[] byr_data)
   {
      final int im_len = byr_data.length;
      final byte[] byrlwork1 = new byte[10 + im_len];
      System.arraycopy(byr_data, 0, byrlwork1, 10, im_len);
      int iml_off = 10;
      byrlwork1[--iml_off] = byp_channel_id;
      byrlwork1[--iml_off] = byp_channel_type;

      int im_length_remain = im_len + 2;
      int iml_more = 0;

      do
      {
         byrlwork1[--iml_off] = (byte) (im_length_remain & (byte) 0x07F | iml_more);
         im_length_remain = im_length_remain >> 7;
         iml_more = 0x80;
      }
      while (im_length_remain != 0);

      // Returns false if connect_ssl never obtained the output stream.
      if (dsc_sos_output == null)
         return false;
      try
      {
         dsc_sos_output.write(byrlwork1, iml_off, (10 - iml_off) + im_len);
         return true;
      }
      catch (IOException ex)
      {
         c_debug.err(getClass().toString(), ex);
         return false;
      }
   }

   /**
    * The system receiver can be set only once; types '2' and '3' share one map, and a repeated id
    * replaces the earlier receiver.
    */
   @Override
   public void add(ci_packetreceiver dsp_receiver, Byte dsp_type, byte byp_id)
   {

      switch (dsp_type)
      {
         case '0':
            if (ds_system_listener == null)
               ds_system_listener = dsp_receiver;
            else
               throw new c_runtimeexception("Trying to reset the system channel");
            break;
         case '1':
            ds_sip_udp_listeners.put(byp_id, dsp_receiver);
            break;
         case '2':
         case '3':
            ds_udp_listeners.put(byp_id, dsp_receiver);
            break;
         default:
            throw new c_runtimeexception("Unknown channel type " + dsp_type);
      }

   }

   /**
    * The flag is checked after each read cycle; closing the socket ends a blocked read with an
    * IOException, which the reader turns into c_runtimeexception.
    */
   public void terminate()
   {
      bo_terminate = true;
      if (ds_thread != null)
         ds_thread.interrupt();

      if(dsl_sock_01 != null)
      {
         try {
            dsl_sock_01.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      else 
      {
         c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "Cannot close SSL-Socket - dsl_sock_01 is null.");
      }

      if(dsc_sos_output != null)
      {
         try {
            dsc_sos_output.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      else 
      {
         c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "Cannot close SSL-OutputStream - dsc_sos_output is null.");
      }

      if(dsc_sos_input != null)
      {
         try {
            dsc_sos_input.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      else 
      {
         c_debug.out(c_debug.c_level.EXCEPTION, this.getClass().toString(), "Cannot close SSL-InputStream - dsc_sos_input is null.");
      }

   }

   /**
    * Needs a c_idexpacket whose extra value is a Byte; that value becomes the channel type, and
    * the packet's id and data are framed by the byte-level send.
    */
   @Override
   public boolean send(final ci_packet dsp_packet, final int imp_targetport, final String strp_host)
   {
      if (!(dsp_packet instanceof c_idexpacket))
         throw new IllegalArgumentException(dsp_packet.toString());

      final c_idexpacket<?> ds_packet = (c_idexpacket<?>) dsp_packet;

      if (!(ds_packet.get_ex() instanceof Byte))
         throw new IllegalArgumentException(ds_packet.get_ex().toString());

      final Byte ds_type = (Byte) ds_packet.get_ex();
      return send(ds_type, ds_packet.get_id(), ds_packet.get_data());
   }

   /**
    * Delegates to send(packet, 0, null); the params argument plays no part.
    */
   @Override
   public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params)
   {

      return send(dsp_packet, 0, null);
   }

   /**
    * Also delegates to send(packet, 0, null), so params, port and host play no part.
    */
   @Override
   public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params, int imp_targetport, String strp_host)
   {
      return send(dsp_packet, 0, null);
   }
}
