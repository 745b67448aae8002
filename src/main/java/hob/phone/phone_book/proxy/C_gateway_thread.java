/*
 * Runs a local proxy: a server socket on the localhost address accepts client connections one
 * after another, and for each it opens a socket to the host of the configured URL.
 * C_client_to_server copies the client's first message to that socket on a one-thread executor and
 * is awaited, then its captured lines go to a new C_server_to_client thread that relays replies
 * and can resend the request with a Negotiate header. The Kerberos host and port fields are read
 * as each connection is handed on, so the setters affect only connections handled after they run.
 */
package hob.phone.phone_book.proxy;

import hob.phone.core.c_runtimeexception;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.tools.CHM;
import hob.tools.logging.Log;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class C_gateway_thread extends Thread {

    private final ServerSocket ds_listen_socket;
    private final InetAddress ds_local_ip;
    private final int in_local_port;

    private final int in_outgoing_port;
    private final URL ds_outgoing_url;
    private final String[] strr_user_pass;
    private String strg_krb_host;
    private int ing_krb_port;

    private final ci_gui<?, ?> dsg_gui;


    /**
     * Constructor
     */
    public C_gateway_thread(ci_gui<?, ?> dsp_gui,
        String strp_out_host,
        int inp_out_port, String[] strr_usr_pwd) {

        dsg_gui = dsp_gui;
        in_outgoing_port = inp_out_port;
        strr_user_pass = strr_usr_pwd;
        try {
            ds_local_ip = InetAddress.getByName("localhost");
            ds_outgoing_url = new URL(strp_out_host);

            // Port 0 lets the system pick a free port and backlog 0 leaves the queue length to the
            // default; m_get_socketserver_port reports the chosen port.
            ds_listen_socket = new ServerSocket(0/*get random available port*/, 0, ds_local_ip);

            Log.ds_log.m_info("Port: " + ds_listen_socket.getLocalPort());
            in_local_port = ds_listen_socket.getLocalPort();
            Log.ds_log.m_log(null, 300, "Server is listening to port: " + in_local_port, null, null);
        } catch (Throwable e) {
            throw new c_runtimeexception(e);
        }
    }


    public int m_get_socketserver_port() {
        return in_local_port;
    }


    @Override
    public void run() {
        Socket incoming = null;

        while (true) {
            try {
                incoming = ds_listen_socket.accept();
                // Only the host part of the URL is used; the port is always in_outgoing_port.
                Socket ds_ssl_socket_outgoing = CHM.getSSLsock(ds_outgoing_url.getHost(), in_outgoing_port, null);

                final ExecutorService ds_executor_service = Executors.newFixedThreadPool(1);
                final Future<Vector<byte[]>> ds_task =
                    ds_executor_service.submit(new C_client_to_server(incoming,
                        ds_ssl_socket_outgoing, "TOSERVER"));

                // get() blocks until the message has been copied, so no other connection is
                // accepted meanwhile.
                final Vector<byte[]> ds_client_to_server_message = ds_task.get();
                ds_executor_service.shutdownNow(); // kill the threads
                // 2-way transfer between client and server
                final C_server_to_client ds_thread2 = new C_server_to_client(dsg_gui, ds_ssl_socket_outgoing, incoming, "FROMSERVER",
                                                     ds_client_to_server_message, strr_user_pass, strg_krb_host, ing_krb_port);
                // The sockets are passed in swapped order, so the new thread reads from the server
                // side and writes to the client; it keeps running while this loop moves on.
                ds_thread2.start();

            } catch (InterruptedException ex) {
                // Interrupts and task failures are printed and the loop waits for the next
                // connection.
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            } catch (UnknownHostException ex) {
                // An unknown host ends the loop and with it the thread.
                break;
            } catch (Throwable e){
                Log.ds_log.m_log(null, 400, "Error in gateway thread", null, e);
                // Any other error is logged and rethrown, which ends the thread.
                throw new c_runtimeexception(e);
            }
        }
    }

    public void m_set_krbsdh_host(final String str_krb_host) {
        strg_krb_host = str_krb_host;
    }

    public void m_set_krbsdh_port(final int in_krb_port) {
        ing_krb_port = in_krb_port;
    }

}
