package hob.phone.direct.transport;

import hob.phone.common.c_debug;
import hob.phone.common.packet.ci_packet;
import hob.phone.common.packet.ci_packetreceiver;
import hob.phone.common.transport.c_transportexception;
import hob.phone.common.transport.ci_locator;
import hob.phone.common.transport.ci_transporter;
import hob.phone.core.sdp.c_sdpsession;
import hob.phone.core.transport.c_networklocator;
import hob.phone.core.transport.ci_tcptransport;
import hob.phone.protocol.sip.c_parsedmessage2;
import hob.phone.protocol.sip.c_sipmanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Title: c_tcptransport</p>
 * <p>Description: stub proxy implementation of the tcp transport</p>
 */
class c_tcptransport implements ci_tcptransport
{
  /**
   * Send interval in milliseconds.
   */
  int im_interval = 20; //Default RTP over TCP send interval - TODO: Consider bursts of 3 packets, or some negotiation
  /**
   * Held while the receive thread swaps in a listening socket after the peer closes, and while
   * open() leaves server mode, so the two never replace ds_socket at the same time.
   */
  Object dsc_socketlock; //Used to lock off close and open

  int im_queuecount = 0;
  /**
   * Keeps the local port of the first successful connect; later connects do not change it.
   */
  int imc_serverport = 0;
  private c_networklocator ds_localserver;

  private c_networklocator ds_local;
  private c_networklocator ds_target;
  private c_networklocator ds_proxy;
  private boolean bo_open;
  private boolean boc_servermode;

  private Socket ds_socket;
  private ServerSocket ds_serversocket;
  c_receivethread ds_thread;
  private final Set<ci_packetreceiver> ds_receivers = new HashSet<ci_packetreceiver>(3, 0.75f);

  private boolean bo_proxy;

  //Thread to receive TCP socket data - at the moment expects to receive SIP only
  class c_receivethread extends Thread
  {
    private boolean bo_terminate;

    c_receivethread()
    {
      super(c_receivethread.class.getCanonicalName());
    }

    public void run()
    {
      // The thread holds its own monitor for the whole of run(), including blocking reads and
      // accept().
      synchronized (this)
      {
        try
        {
          // A socket that is not connected when the thread starts is never read; the thread logs
          // and exits without retrying.
          if (ds_socket != null && ds_socket.isConnected())
          {
            InputStream in = ds_socket.getInputStream();
            while (!bo_terminate)
            {
              ByteArrayOutputStream dsl_buf = new ByteArrayOutputStream();
              // Progress through CR LF CR LF: 1 after CR, 2 after CR LF, 3 after CR LF CR, 4 when
              // the header block is complete.
              int iml_endmarker = 0;

              //SIP Request and Response messages are expected to end with a double CR-LF so
              //read the incoming stream until this marker is encountered
              //TODO: we really need to handle request body content too, which may exist without content headers
              //so that information resent in the response to a Register request is properly handled
              while (iml_endmarker < 4)
              {
                // Reads one byte at a time so that no body bytes are taken from the stream before
                // the header has been parsed.
                int iml_byte = in.read();

                if (iml_byte == -1)
                {
                  //EOF received - i.e. socket is closed
                  synchronized (dsc_socketlock)
                  {

                    // The listening socket is bound to the local port this connection used.
                    int iml_port = ds_socket.getLocalPort();

                    //re-open server socket
                    ds_socket.close();
                    // Makes the next open() tear down the listening and accepted sockets before
                    // connecting outward.
                    boc_servermode = true;

                    if (ds_serversocket != null)
                    {
                      ds_serversocket.close();
                    }
                    ds_serversocket = new ServerSocket();
                    // Must be set before bind; it lets the port be bound again while the old
                    // connection may still be in TIME_WAIT.
                    ds_serversocket.setReuseAddress(true);
                    ds_serversocket.bind(new InetSocketAddress(iml_port));
                  }
                  //block for connection
                  try
                  {
                    // Called outside the lock so that close() can close the server socket, which
                    // makes accept() throw and ends the thread.
                    ds_socket = ds_serversocket.accept();
                  }
                  catch (SocketException ex)
                  {
                    //Server socket closed while waiting for a connection
                    return;
                  }
                  in = ds_socket.getInputStream();
                  // Bytes already buffered from the closed connection are kept, and the next
                  // connection's bytes are appended to them.
                  continue;
                }

                // The CR and LF bytes are stored too, so the parsed header block ends with its
                // blank line.
                dsl_buf.write(iml_byte);

                //Look for CRLFCRLF
                if (iml_byte == 0x0D && (iml_endmarker == 0 || iml_endmarker == 2))
                {
                  iml_endmarker++;
                }
                else if (iml_byte == 0x0A && (iml_endmarker == 1 || iml_endmarker == 3))
                {
                  iml_endmarker++;
                }
                else
                {
                  // Any other byte restarts the count, so only the exact run CR LF CR LF completes
                  // a header.
                  iml_endmarker = 0;
                }

                if (iml_endmarker == 4)
                {
                  byte[] byrl_sip = dsl_buf.toByteArray();
                  // Only the header bytes are parsed here; the body is still unread on the stream.
                  c_parsedmessage2 dsl_parsed = c_parsedmessage2.m_parse(byrl_sip, 0, byrl_sip.length, false, false);

                  int iml_contentlen = 0;
                  // An unparseable header is dropped and no body is consumed, so any body bytes
                  // are read as the start of the next header.
                  if (dsl_parsed != null && dsl_parsed.m_isvalid())
                  {
                    //Obtain content length
                    iml_contentlen = dsl_parsed.m_get_contentlen();

                    //Read in body content
                    if (iml_contentlen > 0)
                    {
                      byte[] byrl_content = new byte[iml_contentlen];
                      //The body may arrive in several segments
                      int iml_read = 0;
                      // A single read() may return fewer bytes than requested, so reading repeats
                      // until Content-Length bytes have arrived.
                      while (iml_read < iml_contentlen)
                      {
                        int iml_count = in.read(byrl_content, iml_read, iml_contentlen - iml_read);
                        if (iml_count == -1)
                        {
                          // On end of stream the partial body is kept; the next header read sees
                          // -1 again and starts listening.
                          break;
                        }
                        iml_read += iml_count;
                      }

                      //If content type is SDP then parse it
                      //TODO Move this logic into the SDP-specific parser
                      if (dsl_parsed.imc_content_type == 0)
                      {
                        dsl_parsed.m_set_content(c_sdpsession.m_parsesdp(byrl_content, 0, iml_contentlen, null), iml_contentlen);
                      }
                    }

                    //Propagate request or response
                    for (ci_packetreceiver ds_receiver : ds_receivers)
                    {
                      // Only c_sipmanager receivers get TCP messages; other registered receivers
                      // are skipped.
                      if (ds_receiver instanceof c_sipmanager)
                      {
                        ((c_sipmanager)ds_receiver).receive(dsl_parsed);
                      }
                    }
                  }
                }
              }
            }
          }
          else
          {
            c_debug.m_writetolog(1000, "TCP socket not connected!");
            return;
          }
        }
        catch (IOException e)
        {
          // An IOException after close() set bo_terminate is the expected result of closing the
          // socket and is ignored.
          if (!bo_terminate)
          {
            try
            {
              ds_socket.close();
            }
            catch (IOException e1)
            {
              e1.printStackTrace();
            }
          }
        }
      }
    }
  }

  c_tcptransport()
  {
    super();

    // Unbound, so ds_local starts with the wildcard address and port -1 until set_local or a
    // connect updates it.
    ds_socket = new Socket();
    try
    {
      // Only takes effect if set before the socket is bound.
      ds_socket.setReuseAddress(true);
    }
    catch (SocketException e)
    {
      e.printStackTrace();
    }
    ds_local = new c_networklocator();
    ds_local.set_address(ds_socket.getLocalAddress());
    ds_local.set_port(ds_socket.getLocalPort());
    ds_localserver = new c_networklocator();
    bo_proxy = false;
    dsc_socketlock=new Object();
  }

  /**
   * Connects lazily to the given endpoint, reconnecting if the current connection goes elsewhere,
   * and starts the receive thread. Connect failures are printed, not thrown, leaving bo_open
   * false.
   */
  private void open(int imp_targetport, InetAddress dsp_host)
  {
    //Unbind server transport if in server mode
    synchronized (dsc_socketlock)
    {
      if (boc_servermode)
      {
        // Also closes the listening socket and marks the receive thread to terminate, so its
        // accept() ends.
        close();
        boc_servermode = false;
        // Forces a fresh socket to be created in the step below.
        ds_socket = null;
      }
    }

    //Close if we are trying to connnect to a new host or port
    if (bo_open && ds_socket != null && !(ds_socket.getInetAddress().equals(dsp_host) && ds_socket.getPort() == imp_targetport))
    {
      //Close the socket - which will disrupt the receive thread - no we tell it not to reconnect
      close();
    }

    //Open if closed
    if (!bo_open)
    {
      try
      {

        //Open a new socket, if not already open
        if (ds_socket == null || ds_socket.isClosed())
        {
          ds_socket = new Socket();
          try
          {
            ds_socket.setReuseAddress(true);
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          // Binds to the remembered local address and port before connecting, so the connection
          // keeps the same source port.
          ds_socket.bind(new InetSocketAddress(ds_local.get_address(), ds_local.get_port()));
        }

        SocketAddress dsl_endpoint = new InetSocketAddress(dsp_host, imp_targetport);

        // Blocks without a timeout.
        ds_socket.connect(dsl_endpoint);
        bo_open = true;

        int iml_localport = ds_socket.getLocalPort();
        InetAddress dsl_localaddr = ds_socket.getLocalAddress();
        // The system may choose another local port or address; ds_local is updated to what was
        // actually used.
        if (iml_localport != ds_local.get_port())
        {
          c_debug.m_writetolog(900, "TCP socket connect bound to different port - old :"+ds_local.get_port()+" new: "+iml_localport);
        }

        if (!dsl_localaddr.equals(ds_local.get_address()))
        {
          c_debug.m_writetolog(900, "TCP socket connect bound to different local address - old :"+ds_local.get_address()+" new: "+dsl_localaddr);
        }

        ds_local.set_port(iml_localport);
        ds_local.set_address(dsl_localaddr);

        if (imc_serverport == 0)
        {
          imc_serverport = iml_localport;
        }

        // A receive thread that is still alive, for example after join() timed out, is reused
        // rather than joined by a second one.
        if (ds_thread == null || !ds_thread.isAlive())
        {
          ds_thread = new c_receivethread();
          ds_thread.start();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }

    }
  }

  /**
   * Has no effect in either case; the connection is made by send().
   */
  public void open(ci_transporter.ie_transporterparams iep_params) throws c_transportexception
  {
    if (!bo_open && iep_params == ci_transporter.ie_transporterparams.IM_SIP)
    {
      return;
    }
  }

  public void close() throws c_transportexception
  {
    bo_open=false;
    //Tell the thread not to bother trying to reconnect when the socket read finishes
    if(ds_thread!=null)
    {
      // Set before the sockets are closed so the IOException this causes in the receive thread is
      // ignored.
      ds_thread.bo_terminate = true;
    }

    if (ds_socket!= null)
    {
      try
      {
        // Closing the socket is what unblocks the thread's read(); interrupt() does not end
        // blocking socket I/O.
        ds_socket.close();
        //release the port the receive thread listens on after the peer closed
        if (ds_serversocket != null)
        {
          ds_serversocket.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }


    if(ds_thread!=null)
    {
      ds_thread.interrupt();
      try
      {
        //the port is released only when the receive thread has left accept() or read()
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
   * RTP is not sent over TCP; only a warning is logged.
   * @param dsp_packet ci_packet
   * @throws c_transportexception
   */
  public void m_sendbufferedrtp(ci_packet dsp_packet) throws c_transportexception
  {
     c_debug.out(c_debug.c_level.WARNING, this, "Cannot send RTP over TCP");
  }

 /**
  * RTP is not sent over TCP; only a warning is logged.
  * @param dsp_packet ci_packet
  */

 public void m_sendunbufferedrtp(ci_packet dsp_packet)
 {
     c_debug.out(c_debug.c_level.WARNING, this, "Cannot send RTP over TCP");
 }

 private boolean send(ci_packet dsp_packet, int imp_targetport, InetAddress dsp_host) throws c_transportexception
 {
   try
   {
     //Connects, pruning back first if the current connection does not match the new one
     //TODO: Pipelining support required
     open(imp_targetport, dsp_host);

     // open() only prints connect failures, so this may be an unconnected socket; writing to it
     // throws and ends in the catch below.
     if (! ds_socket.isClosed())
     {
       OutputStream out = ds_socket.getOutputStream();
       out.write(dsp_packet.get_data(), 0, dsp_packet.get_length());
       return true;
     }
   }
   catch (IOException e)
   {
     //on error prune the connection
     c_debug.m_writetolog(1000, "Error while sending TCP data!" );
     // close() resets bo_open, so the next send reconnects.
     close();
   }
     return false;
 }


 public boolean send(ci_packet dsp_packet, int imp_targetport, String strp_host) throws c_transportexception
 {
   // The port and host arguments are ignored; ds_target must already be set.
   imp_targetport = ds_target.get_port();
   InetAddress dsl_host = ds_target.get_address();

   return send(dsp_packet, imp_targetport, dsl_host);
 }

 /**
  * SIP goes to the proxy once set_proxy has been called, otherwise to ds_target; bo_proxy is never
  * reset.
  */
 public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params, int imp_targetport, String strp_host)
 {
   boolean bo_sent;

   //Stub: we only expect SIP messages
   if (dsp_params == ci_transporter.ie_transporterparams.IM_SIP)
   {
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
     c_debug.m_writetolog(900, "Expected SIP message, non-sip message IGNORED ");
     bo_sent=false;
   }
   return bo_sent;

 }

 public boolean send(ci_packet dsp_packet, ci_transporter.ie_transporterparams dsp_params) throws c_transportexception
 {
        // The port 0 and null host are never used, since the target always comes from ds_target or
        // ds_proxy.
        return send(dsp_packet,dsp_params,0,null);
 }

  public c_networklocator get_local()
  {
    return ds_local;
  }

  public c_networklocator get_local_listener()
  {
    return ds_local;
  }


  //Locator must be a network locator
  public void set_target(ci_locator dsp_locator)
  {
    if (! (dsp_locator instanceof c_networklocator))
    {
      // A null locator fails here with NullPointerException rather than IllegalArgumentException.
      throw new IllegalArgumentException(dsp_locator.toString());
    }
    ds_target = (c_networklocator) dsp_locator;
  }

  public c_networklocator get_target()
  {
    return ds_target;
  }

  //Locator must be a network locator
  public void set_proxy(ci_locator dsp_locator)
  {
    if (!(dsp_locator instanceof c_networklocator))
    {
      throw new IllegalArgumentException(dsp_locator.toString());
    }
    ds_proxy = (c_networklocator) dsp_locator;
    bo_proxy=true;
  }

  //Locator must be a network locator
  public void set_local(ci_locator dsp_locator)
  {
    if (!(dsp_locator instanceof c_networklocator))
    {
      throw new IllegalArgumentException(dsp_locator.toString());
    }
    // Stored before closing. Unlike the UDP transport, the connection is not reopened here; the
    // next send does that.
    ds_local = (c_networklocator) dsp_locator;
    boolean bol_open = bo_open;
    if (bol_open)
    {
      close();
    }

    try
    {
      //Close existing socket if already bound
      if (ds_socket != null && ds_socket.isBound() )
      {
        ds_socket.close();
        ds_socket=null;
      }


      //Recreate socket if necessary
      if (ds_socket == null)
      {
        ds_socket = new Socket();
        try
        {
          ds_socket.setReuseAddress(true);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      SocketAddress dsl_local = new InetSocketAddress(ds_local.get_address(), ds_local.get_port());
      ds_socket.bind(dsl_local);

      ds_local.set_port(ds_socket.getLocalPort()); //Will be same unless 0 was provided by user
    }
    catch (SocketException e)
    {
      // The method declares no throws, so c_transportexception must be unchecked.
      throw new c_transportexception(e);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
