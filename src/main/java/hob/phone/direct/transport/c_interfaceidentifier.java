package hob.phone.direct.transport;

import hob.phone.common.c_debug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attempts to identify the local interface that responds to the registrar,
 * under the theory that the interface used to register is likely to be the
 * interface for calls to come through.
 */
final class c_interfaceidentifier {
	/**
	 * Listens for any incoming packet to a socket
	 */
	private final class c_identifier_thread extends Thread {
		/**
		 * Waits for one datagram on its socket. Any content counts as a response, and the arrival
		 * time is recorded against the socket's local address.
		 */
		DatagramSocket	ds_socket;

		c_identifier_thread(final DatagramSocket dsp_socket) {
			super("Identifier ");
			this.ds_socket = dsp_socket;
		}

		@Override
		public void run() {
			// Longer datagrams are truncated but still count as a reply.
			final DatagramPacket ds_packet = new DatagramPacket(new byte[4096], 4096);
			try {
				ds_socket.receive(ds_packet);
				synchronized (ds_receivemap) {
					// Each socket is bound to one address, so this key matches the one stored in
					// ds_sendmap. The lock is needed because several receiver threads write to the
					// map at once.
					ds_receivemap.put(ds_socket.getLocalAddress(), Long.valueOf(System.nanoTime()));
				}
				ds_socket.close();
			} catch (final IOException e) {
				/*The socket was closed or failed; make sure it is closed*/
				if (!ds_socket.isClosed()){
					ds_socket.close();
				}
			}
		}
	}

	/**
	 * maps ineta objects to times they were associated with transmitting a
	 * message.
	 */
	private final Map<InetAddress, Long>	ds_sendmap		= new HashMap<InetAddress, Long>(5, 0.8f);

	/**
	 * maps ineta objects to times they were associated with receiving a
	 * response.
	 */
	private final Map<InetAddress, Long>	ds_receivemap	= new HashMap<InetAddress, Long>(5, 0.8f);
	private InetAddress						ds_result_ineta;

	InetAddress get_result() {
		return ds_result_ineta;
	}

	protected boolean identify(final String strp_template, final String strp_target, final int imp_port) {
		return identify(strp_template, "UTF-8", strp_target, imp_port);
	}

	private boolean identify(final String strp_template, final String strp_charset, final String strp_target, final int imp_port) {
		/*
		 * A single lookup often fails, for example when devices (particularly
		 * wireless) are not yet available. So if the first lookup finds
		 * nothing it is run a second time.
		 */
		boolean bo_result = do_lookup(strp_template, strp_charset, strp_target, imp_port);
		if (bo_result) {
			return true;
		}

		// Runs again only when the first round found no answering address.
		bo_result = do_lookup(strp_template, strp_charset, strp_target, imp_port);

		return bo_result;
		
	}

	private boolean do_lookup(final String strp_template, final String strp_charset, final String strp_target, final int imp_port) {
		ds_receivemap.clear();
		ds_sendmap.clear();
		final List<c_identifier_thread> ds_threads = new ArrayList<c_identifier_thread>();
		try {

			final Enumeration<NetworkInterface> ds_interfaces = NetworkInterface.getNetworkInterfaces();
			while (ds_interfaces.hasMoreElements()) {
				final NetworkInterface ds_interface = ds_interfaces.nextElement();
				// Virtual, loopback and down interfaces cannot reach the registrar, so they are
				// skipped.
				if (!ds_interface.isVirtual() && !ds_interface.isLoopback() && ds_interface.isUp()) {
					c_debug.m_writetolog(500, "Interface :" + ds_interface.getDisplayName());
					final Enumeration<InetAddress> ds_inetas = ds_interface.getInetAddresses();
					while (ds_inetas.hasMoreElements()) {
						try {
							final InetAddress ds_ineta = ds_inetas.nextElement();
							c_debug.m_writetolog(500, "Address :" + ds_ineta.getHostAddress());
							// Port 0 takes any free port. That port is written into Via and
							// Contact, so the reply comes back to this socket.
							final DatagramSocket ds_socket = new DatagramSocket(0 /* any port will do */, ds_ineta);

							final c_identifier_thread ds_thread = new c_identifier_thread(ds_socket);
							ds_threads.add(ds_thread);
							ds_thread.start();

							/*
							 * Send the test message to the target from this
							 * address and remember when it was sent.
							 */
							final String str_message = String.format(strp_template, ds_ineta.getHostAddress(), ds_socket.getLocalPort());

							final byte[] byr_data = str_message.getBytes(strp_charset);

							final DatagramPacket ds_packet = new DatagramPacket(byr_data, byr_data.length);
							ds_packet.setAddress(InetAddress.getByName(strp_target));
							ds_packet.setPort(imp_port);
							// The time is taken before send(), so the send call itself counts
							// toward the round trip.
							ds_sendmap.put(ds_ineta, Long.valueOf(System.nanoTime()));
							ds_socket.send(ds_packet);

						} catch (final SocketException ds_netex) {
						} catch (final IOException ds_netex) {
						}
					}
				}
			}
			/*
			 * The interfaces are tasked. Now wait half a second for responses.
			 */
			Thread.sleep(500);
			/*
			 * Shut down the threads and sockets. You are done.
			 */
			for (final c_identifier_thread ds_thread : ds_threads) {
				// Threads that got a reply have already closed their socket. Closing it here ends
				// a blocked receive().
				if (ds_thread.isAlive()) {
					ds_thread.interrupt();
					ds_thread.ds_socket.close();
				}
			}

			/*
			 * With a set of transmit times and a set of receive times, choose
			 * the address with the smallest round-trip time.
			 */

			long il_minimum = Long.MAX_VALUE;
			// Only addresses both sent from and answered are compared. The smallest
			// send-to-receive delta wins.
			for (final Map.Entry<InetAddress, Long> ds_entry : ds_sendmap.entrySet()) {
				if (ds_receivemap.containsKey(ds_entry.getKey())) {
					final long il_delta = ds_receivemap.get(ds_entry.getKey()).longValue() - ds_entry.getValue().longValue();
					if (il_delta < il_minimum) {
						il_minimum = il_delta;
						ds_result_ineta = ds_entry.getKey();
					}
				}
			}
			if (ds_result_ineta != null) {
				c_debug.m_writetolog(500, "Chosen INETA :" + ds_result_ineta.getHostAddress());
			}
		} catch (final SocketException ds_exception) {
			ds_exception.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}

		if (ds_result_ineta != null) {
			return true;
		}
		return false;
	}

}
