/*
 * Runs a UDP transport on one DatagramSocket shared by three paths: a receive thread that passes
 * every datagram to all registered receivers, direct sends for SIP and unbuffered RTP, and a Timer
 * task that drains a queue of buffered RTP packets one per tick. The target must be set before
 * open(), because open() fixes whether sending is allowed. close() stops the thread, the timer and
 * the socket. set_local() rebinds the socket and reopens if the transport was open.
 */
package hob.phone.direct.transport;

import hob.phone.common.c_debug;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.c_transportexception;
import hob.phone.common.transport.ci_locator;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.packet.c_simplepacket;
import hob.phone.core.transport.c_networklocator;
import hob.phone.core.transport.ci_udptransport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

class c_udptransport implements ci_udptransport
{
  /**
   * Filled by m_sendbufferedrtp on the caller's thread and polled by the timer thread, so it needs
   * a concurrent queue.
   */
  ConcurrentLinkedQueue<DatagramPacket> dsc_sendbuffer = new ConcurrentLinkedQueue<DatagramPacket>();
  Timer dsc_sendtimer = null;
  /**
   * Period in milliseconds for scheduleAtFixedRate; it is read only when open() creates the timer,
   * so a later change takes effect only after close() and a new open with IM_RTP.
   */
  int im_interval = 20; //TODO: set this to properly coincide with the RTP packetization interval
  int im_queuecount = 0;
  /**
   * Becomes true once the timer task sees two queued packets; from then on each tick sends instead
   * of counting.
   */
  boolean bo_sendbufferready;

  class c_receivethread extends Thread
  {
    private boolean bo_terminate;

    c_receivethread()
    {
      super(c_receivethread.class.getCanonicalName());
    }

    public void run()
    {
      synchronized (this)
      {
        try
        {
          while (!bo_terminate)
          {
            // Datagrams longer than 16384 bytes are truncated to the buffer length by receive().
            DatagramPacket ds_packet = new DatagramPacket(new byte[16384], 16384);
            //Receive data:
            ds_socket.receive(ds_packet);

            //Wrap in a packet
            c_simplepacket ds_rtppacket = new c_simplepacket(ds_packet.getData(), ds_packet.getLength(), ds_packet.getOffset());

            //Propagate the packet
            for (ci_packetreceiver ds_receiver : ds_receivers)
            {
              // Every receiver gets the same packet object, in HashSet order, which is
              // unspecified.
              ds_receiver.receive(ds_rtppacket);
            }
          }
        }
        catch (IOException e)
        {
          // close() sets bo_terminate before closing the socket, so the exception that ends
          // receive() is swallowed on a normal close; any other I/O failure ends the thread with
          // an unchecked exception.
          if (!bo_terminate)
          {
            throw new c_runtimeexception(e);
          }
        }
      }
    }
  }


  //Sends one buffered packet per tick, once at least two packets have been queued
  class c_sendbuffersend extends TimerTask
  {

    public void run()
    {

      // Warm-up: with a 20 ms interval, a packet queued at 5 ms and another at 15 ms are seen at
      // the 20 ms tick, which only sets the flag; the first send happens at 40 ms.
      if (bo_sendbufferready)
      {

        DatagramPacket dsl_packet = dsc_sendbuffer.poll();
        if (dsl_packet != null)
        {
          try
          {
            // A failed send is logged and that packet is dropped; the timer keeps running.
            ds_socket.send(dsl_packet);
          }
          catch (IOException e)
          {
            e.printStackTrace();
            c_debug.m_writetolog(1000, "IO Exception while writing to socket!");
          }
        }
      }
      else
      {
        im_queuecount = dsc_sendbuffer.size();
        if (im_queuecount >= 2)
        {
          bo_sendbufferready = true;
        }
       }

    }
  }


  c_sendbuffersend dsc_sendqthread = null;
  private c_networklocator ds_local;
  private c_networklocator ds_target;
  private c_networklocator ds_proxy;
  private boolean bo_open;
  private DatagramSocket ds_socket;
  c_receivethread ds_thread;

  private final Set<ci_packetreceiver> ds_receivers = new HashSet<ci_packetreceiver>(3, 0.75f);
  private boolean bo_send;
  private boolean bo_proxy;

  /**
   * The socket starts bound to an ephemeral port, and ds_local records that address and port.
   */
  c_udptransport()
  {
    super();
    try
    {
      ds_socket = new DatagramSocket();
    }
    catch (SocketException e)
    {
      throw new c_transportexception(e);
    }
    ds_local = new c_networklocator();
    ds_local.set_address(ds_socket.getLocalAddress());
    ds_local.set_port(ds_socket.getLocalPort());
    bo_proxy = false;
  }


  /**
    * Open the transport and start the receive thread; with
    * ie_transporterparams.IM_RTP the send timer for buffered RTP is started too.
    * @param iep_params ie_transporterparams
    */
   public void open(ci_transporter.ie_transporterparams iep_params) throws c_transportexception
   {
     if(bo_open)
       return;

     // Fixed once per open, so a target set while open does not enable sending until the next
     // close and open.
     bo_send = has_target();
     bo_open = true;

     // Recreates a socket that close() shut, bound to the stored local locator.
     if(ds_socket.isClosed())
     {
         try
         {
           ds_socket = new DatagramSocket(ds_local.get_port(), ds_local.get_address());
         }
         catch (SocketException e)
         {
           throw new c_transportexception(e);
         }
     }
     // A new thread is started only if none is running, so a repeated open does not add a second
     // reader.
     if(ds_thread==null || !ds_thread.isAlive())
     {
       ds_thread = new c_receivethread();
       ds_thread.start();
     }

     // Only IM_RTP starts pacing, and only one timer exists at a time.
     if(iep_params == ci_transporter.ie_transporterparams.IM_RTP && dsc_sendtimer == null)
     {
       dsc_sendtimer = new Timer();
       dsc_sendtimer.scheduleAtFixedRate(new c_sendbuffersend(), 0, im_interval);
     }

   }

   /**
    * Close the transport.
    */
   public void close() throws c_transportexception
   {

     bo_open=false;
     if(ds_thread!=null)
     {
       // Must come before closing the socket so the receive thread treats the resulting exception
       // as a normal stop.
       ds_thread.bo_terminate = true;
     }

     if(dsc_sendtimer != null)
     {
       // Cancelling and nulling the timer lets a later open with IM_RTP create a fresh one.
       dsc_sendtimer.cancel();
       dsc_sendtimer = null;
     }

     if (ds_socket != null)
     {
       ds_socket.close();
     }
     if(ds_thread!=null)
     {
       ds_thread.interrupt();
       try
       {
         //the port is released only when the receive thread has left receive(), so open() can bind it again
         ds_thread.join(1000);
       }
       catch (InterruptedException e)
       {
       }
     }
   }


  public void add(ci_packetreceiver dsp_receiver)
  {
    ds_receivers.add(dsp_receiver);
  }


  /**
    * Queue an RTP-packet for paced sending
    * @param dsp_packet ci_packet
    * @throws c_transportexception
    */
   public void m_sendbufferedrtp(ci_packet dsp_packet) throws c_transportexception
   {
     // Not open drops the packet with a warning; open without a target throws.
     if (!bo_open)
     {
       c_debug.out(c_debug.c_level.WARNING, this, "Send while transport not open");
       return;
     }
     if (!bo_send)
     {
       throw new c_transportexception("Send without target");
     }


      // The destination is taken from ds_target when the packet is queued, not when it is sent.
      DatagramPacket ds_packet = new DatagramPacket(dsp_packet.get_data(), dsp_packet.get_length());
       ds_packet.setAddress(ds_target.get_address());
       ds_packet.setPort(ds_target.get_port());

     // If the socket is closed, the packet is dropped without a message.
     if (!ds_socket.isClosed())
     {
       dsc_sendbuffer.add(ds_packet);
     }
  }

 /**
  * Send the packet without buffering them!
  * @param dsp_packet ci_packet
  */

 public void m_sendunbufferedrtp(ci_packet dsp_packet)
 {
     // Bypasses the queue and uses the current target; the result is ignored.
     send(dsp_packet, ds_target.get_port(), ds_target.get_address());
 }

 private boolean send(ci_packet dsp_packet, int imp_targetport, InetAddress dsp_host) throws c_transportexception
 {
   // Not open gives only a warning and returns false.
   if (!bo_open)
   {
     c_debug.out(c_debug.c_level.WARNING, this, "Send while transport not open");
   }
   else
   {


   if (!bo_send)
   {
     throw new c_transportexception("Send without target");
   }


   DatagramPacket ds_packet = new DatagramPacket(dsp_packet.get_data(), dsp_packet.get_length());

   ds_packet.setAddress(dsp_host);
   ds_packet.setPort(imp_targetport);


     try
     {
       if(!ds_socket.isClosed())
       {
         ds_socket.send(ds_packet);
       }
       return true;
     }
     catch (IOException e)
     {
       c_debug.m_writetolog(900, "Failed to send data - possible connection problem: "+ e.getLocalizedMessage());
     }
   }
   return false;
 }


 public boolean send(ci_packet dsp_packet, int imp_targetport, String strp_host) throws c_transportexception
 {
   // The port and host arguments are overwritten, so every send through this overload goes to
   // ds_target.
   imp_targetport = ds_target.get_port();
   InetAddress dsl_host = ds_target.get_address();
   return send(dsp_packet, imp_targetport, dsl_host);
 }

 public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params, int imp_targetport, String strp_host)
 {
   boolean bo_sent;

   //Stub: we only expect SIP messages
   if (dsp_params == ci_transporter.ie_transporterparams.IM_SIP)
   {
     // After set_proxy, every SIP message goes to the proxy locator instead of the target.
     if(bo_proxy)
     {
       InetAddress dsl_host = ds_proxy.get_address();
       imp_targetport = ds_proxy.get_port();
       bo_sent = send(dsp_packet, imp_targetport, dsl_host);
     }
     else
     {
       bo_sent=send(dsp_packet, imp_targetport, strp_host);
     }
   }
   else
   {
     // Non-SIP parameters are logged and reported as not sent.
     c_debug.m_writetolog(900, "Expected SIP message, non-sip message IGNORED ");
     bo_sent=false;
   }
   return bo_sent;

 }

 public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params) throws c_transportexception
 {
   // Port 0 and a null host are passed on, but the string overload replaces them with the target
   // anyway.
   return send(dsp_packet,dsp_params,0,null);
 }


  public boolean has_target()
  {
    // A target counts only with a non-null locator, a nonzero port and an address.
    return (ds_target != null && ds_target.get_port()!=0 && ds_target.get_address()!=null);
  }

  public c_networklocator get_local()
  {
    return ds_local;
  }

 /**
  * Returns the same locator as get_local, so the listener and the sender share one socket address.
  */
 public ci_locator get_local_listener()
  {
    return get_local();
  }

  //Locator should be UDP
  public void set_target(ci_locator dsp_locator)
  {
    if (! (dsp_locator instanceof c_networklocator))
    {
      throw new IllegalArgumentException(dsp_locator.toString());
    }

    // Takes effect for sends only after the next open, which recomputes bo_send.
    ds_target = (c_networklocator) dsp_locator;

  }

  public c_networklocator get_target()
  {
    return ds_target;
  }

  //Locator should be UDP
  public void set_proxy(ci_locator dsp_locator)
  {
    if (!(dsp_locator instanceof c_networklocator))
    {
      throw new IllegalArgumentException(dsp_locator.toString());
    }


    ds_proxy = (c_networklocator) dsp_locator;
    bo_proxy=true;
  }


  //Locator should be UDP
  public void set_local(ci_locator dsp_locator)
  {
    if (!(dsp_locator instanceof c_networklocator))
    {
      throw new IllegalArgumentException(dsp_locator.toString());
    }

    ds_local = (c_networklocator) dsp_locator;
    // Remembered so the transport can be reopened after the socket is rebound.
    boolean bol_open = bo_open;
    if (bol_open)
    {
      close();
    }
    else if (ds_socket != null)
    {
      // The old socket is closed even when the transport is not open, so the new bind can take the
      // port.
      ds_socket.close();
    }
    try
    {
      // Port 0 makes the system choose a port, and the next line stores that choice back into
      // ds_local.
      ds_socket = new DatagramSocket(ds_local.get_port(), ds_local.get_address());
      ds_local.set_port(ds_socket.getLocalPort()); //Will be same unless 0 was provided by user
    }
    catch (SocketException e)
    {
      throw new c_transportexception(e);
    }
    if (bol_open)
    {
      // Reopens with IM_NONE, so a buffered-RTP timer cancelled by close() is not restarted here.
      open(ci_transporter.ie_transporterparams.IM_NONE);
    }
  }

}
