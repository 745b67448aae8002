package hob.phone.wsp.connection;

import hob.phone.common.c_debug;
import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.c_transportexception;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.crypto.aes.c_authexception;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.packet.c_idexpacket;
import hob.phone.core.rtp.c_rtppacket;
import hob.phone.core.rtp.exception.c_rtpexception;
import hob.phone.core.transport.ci_multiplextransporter;
import hob.phone.core.transport.ci_statelistener;
import hob.phone.core.util.c_stringtranscoder;
import hob.phone.core.util.c_timeoutguard;
import hob.phone.wsp.timeouttasks.c_udpwspkeepalivetask;
import hob.phone.wsp.timeouttasks.c_udpwsptimeouttask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the WSP channel connection.
 */
public final class c_udpwspconnection implements ci_multiplextransporter<Byte>
{
  /**
   * This class + method decrypts the incoming packet data if
   * encryption is set, then forwards to the regitered receiver inside
   * the packet's id.
   */
  private final class c_authenticating_receiver
  {
    private c_authenticating_receiver()
    {
      // empty
    }

    /**
     * Checks for a keepalive packet, then removes the authentication prefix,
     * decrypts the incoming datagram if the map has the channel id
     * and registers it for forwarding to the receiver.
     * @param dsp_packet the received datagram
     */
    private void receive(final DatagramPacket dsp_packet)
    {
      int im_length = dsp_packet.getLength();
      byte[] byr_data = new byte[im_length];
      int im_offset = 0;
      // The payload is copied because the receive thread reuses its 16 K buffer for the next
      // datagram, while the task queued below reads these bytes later.
      System.arraycopy(dsp_packet.getData(), dsp_packet.getOffset(), byr_data, 0, im_length);
      // A keepalive answer must equal the "!" payload exactly, so only its exact length can match.
      if (is_keepalive(byr_data, im_offset, im_length))
      {
        // we got the keepalive, postpone next timeout
        c_udpwspconnection.this.ds_queue.register(new ci_task()
        {
          /**
           * Must run from the taskqueue
           */
          @Override
          public void run()
          {
            // remove timeouts again
            timeout_kept();
          }

        });
        return;
      }

      // the datagram must carry the authentication prefix and a channel id
      if (im_length < byr_header.length + 1 || !array_equals(byr_header, byr_data, im_offset, im_length))
      {
        return;
      }

      // remove authentication prefix
      im_offset += byr_header.length;
      // The channel id is the single byte directly after the prefix.
      final byte byl_channel_id = byr_data[im_offset++];

      // For example, with a 20-byte prefix, a 172-byte datagram leaves a 151-byte payload starting
      // at offset 21.
      im_length -= (byr_header.length + 1);
      // get registered receiver
      if (!ds_receivers.containsKey(byl_channel_id))
      {
        // Datagrams for channels without a registered receiver are dropped silently.
        return;
      }
      final ci_packetreceiver dsl_receiver = ds_receivers.get(byl_channel_id);
      final int im_modlength = im_length;
      final int im_modoffset = im_offset;
      ds_queue.register(new ci_task()
      {
        @Override
        public void run()
        {
          try
          {
            // The crypto map is read when the task runs, so set_crypto or remove_crypto_suites
            // calls made before then decide whether this packet is decrypted.
            if (!ds_crypto_map_local.containsKey(byl_channel_id))
            {
              dsl_receiver.receive(new c_rtppacket(byr_data, im_modlength, im_modoffset));
              return;
            }
            // do the decryption stuff
            ci_cryptosuite ds_suite = ds_crypto_map_local.get(byl_channel_id);
            c_rtppacket ds_packet = new c_rtppacket(byr_data, im_modlength, im_modoffset);
            ds_suite.m_to_receive(ds_packet);
            // forward the authenticated packet
            dsl_receiver.receive(ds_packet);
          }
          catch (c_rtpexception e)
          {
            // RTP parse errors end the task with an unchecked exception, but authentication
            // failures are only logged and the packet is dropped.
            throw new c_runtimeexception(e);
          }
          catch (c_authexception e)
          {
            c_debug.out(c_debug.c_level.EXCEPTION, this, String.format("channel %c", byl_channel_id));
            c_debug.err(this, e);
          }
        }
      });

    }

  }

  private final Map<Byte, ci_cryptosuite> ds_crypto_map_local;

  /* package private!! */
  final Map<Byte, ci_packetreceiver> ds_receivers;

  private final byte[] byr_header;

  /**
   * Payload of a keepalive answer packet.
   */
  private final byte[] byr_keepalive;

  /* count of lost keepalives for the timeout check */
  int im_lost_keepalives = 0;

  /**
   * The stop flag. Must be set to stop the receive loop.
   */
  private boolean bo_stopped = false;

  /**
   * Thread for datagram receiving.
   */
  private final Thread ds_receive_thread = new Thread(c_udpwspconnection.class.getCanonicalName())
  {

    @Override
    public void run()
    {
      // Datagrams longer than 16 K are truncated by DatagramPacket.
      final byte[] byr_buffer = new byte[16 * 1024]; // 16 K receive buffer size
      // close() closes the socket, which makes receive() throw a SocketException; the loop then
      // ends on isClosed().
      while (!bo_stopped && !isInterrupted() && !ds_socket.isClosed())
      {
        final DatagramPacket ds_packet = new DatagramPacket(byr_buffer, byr_buffer.length);
        try
        {
          ds_socket.receive(ds_packet);
          ds_authreceiver.receive(ds_packet);
        }
        catch (SocketException e)
        {
          // empty, thread will be stopped
        }
        catch (IOException e)
        {
          // Any other I/O error ends the receive thread.
          throw new c_runtimeexception(e);
        }
      }
    }
  };

  private final ci_statelistener ds_state_listener;

  /* difference between now and timeout */
  private long il_timeout;
  /**
   * Remote endpoint
   */
  private final InetAddress ds_address;

  /* keepalive interval in seconds */
  private int im_keepalive;

  /* remote port */
  private final int im_port;
  /**
   * The nonce of this connection.
   */
  final String str_nonce;

  /**
   * The encapsulated datagram socket.
   */
  final DatagramSocket ds_socket;

  /**
   * The receive component of type c_authenticated receiver
   */
  private final c_authenticating_receiver ds_authreceiver;

  private final ci_taskqueue ds_queue;

  /**
   * Constructs a new connection.
   * @param dsp_queue The task queue
   * @param dsp_listener The state listener
   * @param strp_ineta Remote endpoint server address
   * @param imp_port Remote endpoint server port
   * @param strp_nonce The nonce for senders and receivers
   * @param ilp_timeout
   * @param imp_keeapalive
   * @throws c_runtimeexception If initialization fails
   */
  public c_udpwspconnection(ci_taskqueue dsp_queue, ci_statelistener dsp_listener,
    String strp_ineta, int imp_port, String strp_nonce, long ilp_timeout, int imp_keeapalive)
  {
    ds_queue = dsp_queue;
    ds_state_listener = dsp_listener;
    // These maps are read from both the receive thread and the task queue.
    ds_crypto_map_local = new HashMap<Byte, ci_cryptosuite>(3, (float) 0.8);
    ds_receivers = new HashMap<Byte, ci_packetreceiver>(3, (float) 0.8);
    try
    {
      ds_address = InetAddress.getByName(strp_ineta);
      this.im_port = imp_port;
      this.str_nonce = strp_nonce;
      il_timeout = ilp_timeout;
      im_keepalive = imp_keeapalive;
      // The prefix of every datagram is this string; the keepalive answer is the same string
      // followed by "!".
      String str_header = "HOB-WSP " + this.str_nonce;
      c_stringtranscoder ds_coder = new c_stringtranscoder(str_header);
      byr_header = ds_coder.get_data();
      ds_coder = new c_stringtranscoder(str_header + "!");
      byr_keepalive = ds_coder.get_data();

      ds_authreceiver = new c_authenticating_receiver();

      // The socket is bound to any free local port and sends only to ds_address:im_port.
      this.ds_socket = new DatagramSocket();

    }
    catch (UnknownHostException e)
    {
      throw new c_runtimeexception(e);
    }
    catch (IOException e)
    {
      throw new c_runtimeexception(e);
    }
  }

  /**
   * Compares only the first byrp_target.length bytes starting at imp_offset. It returns false when
   * offset plus length cannot cover the target.
   */
  private static boolean array_equals(byte[] byrp_target, byte[] byrp_data, int imp_offset, int imp_length)
  {
    if (imp_length + imp_offset < byrp_target.length)
    {
      return false;
    }

    for (int im_index = 0; im_index < byrp_target.length; im_index++)
    {
      if (byrp_target[im_index] != byrp_data[im_index + imp_offset])
      {
        return false;
      }
    }

    return true;
  }

  /**
   * This method closes the channel socket and stops the receive thread.
   */
  public void close()
  {
    if (null != ds_socket)
    {
      // The socket is closed first so that a blocked receive() returns; join() then waits for the
      // thread to finish.
      ds_socket.close();
    }

    if (null != ds_receive_thread)
    {
      bo_stopped = true;
      ds_receive_thread.interrupt();
      try
      {
        ds_receive_thread.join();
      }
      catch (InterruptedException e)
      {
      }
    }

  }

  /**
   * Returns enablement state: if the channel is not stopped
   * @return
   */
  public boolean is_enabled()
  {
    // This reflects only the stop flag, not the state last reported to the listener.
    return !bo_stopped;
  }

  /**
   * This method checks if the received data is a keepalive packet.<br>
   * <br>
   * The packet must have the given payload.
   *
   * @param byrp_data The packet data
   * @param imp_offset The packet data offset
   * @param imp_length The packet data length
   * @return True if keepalive packet, false else
   */
  boolean is_keepalive(byte[] byrp_data, int imp_offset, int imp_length)
  {
    if (byr_keepalive.length != imp_length)
    {
      return false;
    }
    return array_equals(byr_keepalive, byrp_data, imp_offset, imp_length);
  }

  /**
   * When the entry in the map is removed, future
   * inbound packets of this channel bypass the decryption.
   * @param byp_channel_id
   */
  public void remove_crypto_suites(byte byp_channel_id)
  {
    ds_crypto_map_local.remove(Byte.valueOf(byp_channel_id));
  }

  /**
   * Sends a UDP datagram to the configured endpoint.
   * @param byp_channel_type
   * @param byp_channel_id
   * @param byrp_data
   * @return true on success; false if socket write fails
   */
  boolean send(byte byp_channel_type, byte byp_channel_id, byte[] byrp_data)
  {
    // Only channel type 51 is carried by this connection; add and remove enforce the same rule.
    if (byp_channel_type != 51)
    {
      throw new c_runtimeexception(String.format("Illegal channel type %s for udp wsp connection", byp_channel_type));
    }

    // The outgoing prefix matches what the receiver strips: the nonce prefix followed by one
    // channel id character.
    final String str_data = "HOB-WSP " + str_nonce + (char) byp_channel_id;
    byte[] byrl_header;
    try
    {
      byrl_header = str_data.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      byrl_header = str_data.getBytes();
    }

    byte[] byr_data = byrp_data;
    int im_data_length = byrp_data.length;
    /* encrypt if a crypto suite exists for the channel */
    if (ds_crypto_map_local.containsKey(byp_channel_id))
    {
      // do the encryption stuff
      ci_cryptosuite ds_suite = ds_crypto_map_local.get(byp_channel_id);
      try
      {
        // Encryption may change the length, so the length is taken from the packet afterwards.
        c_rtppacket ds_packet = new c_rtppacket(byrp_data, im_data_length, 0);
        ds_suite.m_for_send(ds_packet);
        byr_data = ds_packet.get_bytes();
        im_data_length = ds_packet.get_length();
      }
      catch (c_rtpexception e)
      {
        throw new c_runtimeexception(e);
      }
    }
    /* send */
    byte[] byr_buffer = new byte[byrl_header.length + im_data_length];
    System.arraycopy(byrl_header, 0, byr_buffer, 0, byrl_header.length);
    System.arraycopy(byr_data, 0, byr_buffer, byrl_header.length, im_data_length);
    DatagramPacket ds_packet = new DatagramPacket(byr_buffer, byr_buffer.length);
    ds_packet.setAddress(this.ds_address);
    ds_packet.setPort(im_port);
    try
    {
      ds_socket.send(ds_packet);
      return true;
    }
    catch (IOException e)
    {
      // Send failures are reported by the return value, unlike send_keepalive, which throws.
      return false;
    }

  }

  /**
   * Sends a keepalive packet.
   * Restarts timeout-timer upon successful send
   */
  public void send_keepalive()
  {
    try
    {
      // The keepalive request ends with "?", and the expected answer ends with "!".
      String ds_data = "HOB-WSP " + str_nonce + "?";
      c_stringtranscoder ds_coder = new c_stringtranscoder(ds_data);
      DatagramPacket ds_packet = new DatagramPacket(ds_coder.get_data(), ds_coder.get_length());
      ds_packet.setAddress(ds_address);
      ds_packet.setPort(im_port);
      if (!ds_socket.isClosed())
      {
        ds_socket.send(ds_packet);
        // The timeout is armed only after a successful send, keyed on this connection.
        c_timeoutguard.register(this, il_timeout, new c_udpwsptimeouttask(ds_queue, this));
      }
    }
    catch (IOException ioe)
    {
      throw new c_runtimeexception(ioe);
    }
  }

  /**
   * Starts the receive thread.
   */
  public void start_receive()
  {
    ds_receive_thread.start();
  }

  /**
   * Called when no keepalive answer arrived in time.
   * On the first lost keepalive another keepalive is scheduled.
   * Otherwise the check is repeated after 500 ms while the connection
   * is not stopped, and the channel is reported as disabled.
   */
  public void timeout_expired()
  {
    // The first lost keepalive triggers one more keepalive after im_keepalive seconds, e.g. 15
    // gives 15000 ms. The counter is reset only when a keepalive answer arrives.
    if (im_lost_keepalives < 1)
    {
      // schedule the next keepalive
      ++im_lost_keepalives;
      c_timeoutguard.register(this, im_keepalive * 1000, new c_udpwspkeepalivetask(ds_queue, this));
      return;
    }

    // make channel disabled
    if (!bo_stopped)
    {
      // check again later
      c_timeoutguard.register(this, 500, new ci_task()
      {

        @Override
        public void run()
        {
          timeout_expired();
        }
      });
    }
    // From the second lost keepalive on, every 500 ms pass reports the channel as disabled again
    // until it stops.
    ds_state_listener.enabled(false);
  }

  /**
   * If there were a keepalive packet received,
   * this must prevent the rescheduled next timeout
   */
  private void timeout_kept()
  {
    // reset lost keepalive count
    im_lost_keepalives = 0;
    // create the new one
    c_timeoutguard.register(this, im_keepalive * 1000, new c_udpwspkeepalivetask(ds_queue, this));
    // get enabled
    ds_state_listener.enabled(true);
  }

  @Override
  public void add(ci_packetreceiver dsp_receiver, Byte byp_type, byte byp_id)
  {
    if (byp_type.byteValue() != 51)
    {
      // we need to signaling channel. the channel type is known for this
      throw new c_runtimeexception("Illegal channel type " + byp_type);
    }
    // A later receiver for the same id replaces the earlier one.
    ds_receivers.put(Byte.valueOf(byp_id), dsp_receiver);
  }

  @Override
  public void remove(Byte byp_type, byte byp_id)
  {
    if (byp_type.byteValue() != 51)
    {
      // we need to signaling channel. the channel type is known for this
      throw new c_runtimeexception("Illegal channel type " + byp_type);
    }
    ds_receivers.remove(Byte.valueOf(byp_id));
  }

  /**
   * Sends an id packet whose extension is the channel type;
   * target port and host are ignored.
   */
  @Override
  public boolean send(ci_packet dsp_packet, int imp_targetport, String strp_host)
    throws c_transportexception
  {
    if (!(dsp_packet instanceof c_idexpacket))
    {
      // Only id packets carry a channel id and type; other packets are rejected.
      throw new IllegalArgumentException(dsp_packet.toString());
    }
    c_idexpacket<?> ds_packet = (c_idexpacket<?>) dsp_packet;
    // check the channel type
    if (!(ds_packet.get_ex() instanceof Byte))
    {
      throw new IllegalArgumentException(ds_packet.get_ex().toString());
    }
    Byte ds_type = (Byte) ds_packet.get_ex();
    return send(ds_type.byteValue(), ds_packet.get_id(), ds_packet.get_data());
  }

  /**
   * Sends the packet; the parameters are ignored.
   */
  @Override
  public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params)
  {
    // Both overloads ignore the parameters, port and host; the remote endpoint is fixed at
    // construction.
    return send(dsp_packet, 0, null);
  }

  @Override
  public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params,
    int imp_targetport, String strp_host)
  {
    return send(dsp_packet, 0, null);
  }

  /**
   * Inserts the given encrypt/decrypt suite to the crypto suite map
   * for the given channel.
   */
  public void set_crypto(byte byp_channelid, ci_cryptosuite dsp_crypto)
  {
    ds_crypto_map_local.put(byp_channelid, dsp_crypto);
  }

  /**
   * This only notifies the listener; the socket, the receive thread and the stop flag are left
   * unchanged.
   */
  public void m_disable()
  {
    ds_state_listener.enabled(false);
  }

} // end of class
