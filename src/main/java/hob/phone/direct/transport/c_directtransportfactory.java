/*
 * Creates SIP and media transports for a line and chooses the local address each signalling
 * transport binds to. request_media hands out numbered UDP media transports. request_protocol
 * builds a UDP or TCP signalling transport, but only after identify_interface has picked a local
 * address, and then passes the transport to the listener. identify_interface tries three sources
 * in order: a configured local address, a probe of every interface through c_interfaceidentifier,
 * and finally the host's own addresses. When more than one host address fits the gateway's address
 * family, it asks the user to pick one through a Swing frame.
 */
package hob.phone.direct.transport;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.transport.c_unsupportedtransportexception;
import hob.phone.common.transport.ci_locator;
import hob.phone.common.transport.ci_transport;
import hob.phone.common.transport.ci_transportcreationlistener;
import hob.phone.common.transport.ci_transportfactory;
import hob.phone.common.utils.c_networkutils;
import hob.phone.core.abstractions.ci_inetareceiver;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.transport.c_networklocator;
import hob.phone.core.transport.ci_tcptransport;
import hob.phone.core.transport.ci_udptransport;
import hob.phone.core.ui2.c_frameinetaselection;

import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class c_directtransportfactory implements ci_transportfactory {
	/**
	 * Holds the last media id handed out. It is pre-incremented, so the first request_media call
	 * returns 1 and later calls return 2, 3 and so on.
	 */
	private int im_mediaid;

	
	/**
	 * Builds and shows the address selection frame only inside run, so identify_interface can
	 * execute it on the Swing event thread.
	 */
	private static final class c_nic_frame_builder implements Runnable {
		private final List<InetAddress>		ds_inetas;
		private c_frameinetaselection		ds_nic_frame;
		private final ci_inetareceiver		ds_receiver;
		private final String				str_targetname;
		c_nic_frame_builder(final List<InetAddress> dsrp_inetas, final ci_inetareceiver dsp_receiver, final String strp_targetname) {
			ds_inetas=dsrp_inetas;
			ds_receiver = dsp_receiver;
			str_targetname = strp_targetname;
		}
		@Override
		public void run() {
			ds_nic_frame  = new c_frameinetaselection(ds_receiver, str_targetname);
			ds_nic_frame.show(ds_inetas);
		}
	}
	
	@Override
	public Integer request_media(
			final Class<? extends ci_transport> dsp_type,
			final ci_transportcreationlistener dsp_listener,
			final String strp_callid, final ci_lineconfiguration dsp_config)
			throws c_unsupportedtransportexception {
		// The type is matched by class identity against the UDP transport interface, so any other
		// class, including a subtype or null, reaches the exception below.
		if (ci_udptransport.class == dsp_type){
			final Integer	ds_next = ++ im_mediaid;
			dsp_listener.transport_created(ds_next, new c_udptransport());
			return ds_next;
		}
		throw new c_unsupportedtransportexception(String.format("Unsupported type: %s", dsp_type));
	}

	@Override
	public void remove_media(final String strp_callid) {
	}

	@Override
	public void request_protocol(final String strp_protocol,
			final ci_transportcreationlistener dsp_listener, final int imp_lineindex, final ci_lineconfiguration dsp_config) {
		if ("sip/udp".equalsIgnoreCase(strp_protocol)){
			try {
				final ci_locator ds_loc = identify_interface(dsp_config);
				// With no gateway name configured, nothing is created and the listener is never
				// called.
				if (ds_loc == null) {
					return;
				}
				final ci_udptransport ds_trans = new c_udptransport();
				ds_trans.set_local(ds_loc);
	
				// Signalling transports are always reported with id 0, separately from the counter
				// used for media ids.
				dsp_listener.transport_created(0, ds_trans);
				return;
			}
			catch (final c_phoneexception ds_pex) {
				// Failures in finding an address, including an interrupted or failed selection
				// frame, reach the caller as an unchecked exception.
				throw new c_runtimeexception(ds_pex);
			}
		}
		if ("sip/tcp".equalsIgnoreCase(strp_protocol))
		{
			try {
				final ci_locator ds_loc = identify_interface(dsp_config);
				if (ds_loc == null) {
					return;
				}
				final ci_tcptransport ds_trans = new c_tcptransport();
				ds_trans.set_local(ds_loc);
				dsp_listener.transport_created(0, ds_trans);
				return;
			}
			catch (final c_phoneexception ds_pex) {
				throw new c_runtimeexception(ds_pex);
			}
		}
		// Any protocol other than the two above, compared case-insensitively, is rejected.
		throw new c_unsupportedtransportexception(String.format("Unsupported type: %s", strp_protocol));
	}


	/**
	 * Attempts to identify in software which local interface will be used to route a packet to the target.
	 */
	private static ci_locator identify_interface(final ci_lineconfiguration dsp_config) throws c_phoneexception {
		final c_networklocator			ds_loc = new c_networklocator();
		final c_interfaceidentifier		ds_identifier = new c_interfaceidentifier();

		boolean							bo_found = false;
		final String str_name = dsp_config.get_sipgatewayname();
		if (str_name == null || str_name.length() == 0)
		{
			return null;
		}
		final String str_port = dsp_config.get_sipgatewayport();
		// A missing or empty port falls back to the standard SIP port, and so does zero just
		// below. For example, "" or "0" both give 5060, while "5080" stays 5080.
		int				im_port = (str_port == null || str_port.length() == 0) ? 5060 : Integer.valueOf(str_port);
		
		if (im_port == 0){
			im_port = 5060;
		}
		
		
		//If a local address is configured then assume that's the best one.
		//Just check that the string actually resolves.
		String strl_localaddr = dsp_config.m_getlocaladdress();
		if (null != strl_localaddr && ! strl_localaddr.equals("")) {
			try {
				InetAddress ds_localaddr = InetAddress.getByName(strl_localaddr);
				// The configured address must belong to a local interface, not merely resolve.
				// Otherwise it is cleared from the configuration so later calls skip it, and
				// probing runs instead.
				NetworkInterface ds_localnic = NetworkInterface.getByInetAddress(ds_localaddr);
				if (null != ds_localnic) {
					ds_loc.set_address(ds_localaddr);
					return ds_loc;
				} else {
					dsp_config.m_set_localaddress("");
					c_debug.m_writetolog(800, "Local address " +  strl_localaddr + " set but cannot be found on any network interface!");
				}
			} catch (UnknownHostException e) {
				//log that an invalid local address was set and clear it
				dsp_config.m_set_localaddress("");
				c_debug.m_writetolog(800, "Unable to resolve specified local address: "  + strl_localaddr);
			} catch (SocketException e) {
				// On a socket error the configured address is kept in the configuration but not
				// used this time, and control falls through to probing.
				e.printStackTrace();
			}
		}
		//if we're here, then no usable local address is set, so probe the interfaces.
		
		
		c_debug.m_writetolog(500, "Identifying Best Interface for registrar: "+ str_name);
		
		/*Send a test message from each interface to find the one that gets a response*/
		bo_found = ds_identifier.identify("OPTIONS sip:someone@somewhere SIP/2.0\r\n" +
				"Via: SIP/2.0/UDP %1$s:%2$s;branch=z9hG4bKh" +System.currentTimeMillis()+"\r\n" +
				"Max-Forwards: 70\r\n" +
				"To: <sip:someone@somewhere>\r\n" +
				"From: <sip:someone@somewhere>;tag="+ System.currentTimeMillis()+"\r\n" +
				"Call-ID: a84b" + System.currentTimeMillis()+"\r\n" +
				"CSeq: " + Math.abs((int)System.currentTimeMillis()) + " OPTIONS\r\n" +
				"Contact: <sip:%1$s:%2$d>\r\n" +
				"Accept: application/sdp\r\n" +
				"Content-Length: 0\r\n" +
				"\r\n", str_name, im_port);
		
		// identify sends the OPTIONS template from each usable local address, filling in that
		// address and its ephemeral port, and makes up to two attempts. It returns true when some
		// address got a reply, and get_result then holds the address with the shortest round trip.
		if (bo_found) {
			ds_loc.set_address(ds_identifier.get_result());
			return ds_loc;
		}


		/* No route was found, so let the user pick one of the local addresses
		 * if there is more than one
		 */
		
		try {
			boolean bol_ipv4target = false;
			boolean bol_ipv6target = false;
			try {
				final InetAddress dsl_targetaddress = InetAddress.getByName(str_name);
				if ( dsl_targetaddress instanceof Inet4Address) {
					bol_ipv4target = true;
				} else if (dsl_targetaddress instanceof Inet6Address){
					bol_ipv6target = true;
				}
			}
			catch (UnknownHostException e) {
				// A gateway name that does not resolve gives no family hint, so local addresses of
				// both families are offered.
				bol_ipv4target = true;
				bol_ipv6target = true;
			}
			
			final List<InetAddress>			dsr_inetas = new ArrayList<InetAddress>();
			InetAddress						ds_ineta_local = null;
			InetAddress[]					dsr_allinetas = null;
			
			try {
				/* Get all addresses associated with the local host name */
				ds_ineta_local = InetAddress.getLocalHost();
				if(ds_ineta_local == null)
				{
					throw new c_phoneexception("Cannot getInetAllAddress - invalid param.");
				}
				final String str_local = ds_ineta_local.getCanonicalHostName();
				// Lists every address the local host name resolves to. If either lookup fails, the
				// addresses are gathered from the network interfaces instead, and ds_ineta_local
				// may stay null.
				dsr_allinetas = InetAddress.getAllByName(str_local);
			} catch (UnknownHostException e) {
				final List<InetAddress>		dsl_inetasfromifs = c_networkutils.m_getinetas_from_networkinterfaces();
				dsr_allinetas = dsl_inetasfromifs.toArray(new InetAddress[dsl_inetasfromifs.size()]);
			}

			
			// Keeps only addresses of the target's family; for example, an IPv4 gateway keeps only
			// Inet4Address entries.
			for (final InetAddress dsl_addr : dsr_allinetas) {
				if ((bol_ipv4target && dsl_addr instanceof Inet4Address) || 
						(bol_ipv6target && dsl_addr instanceof Inet6Address)) {
					dsr_inetas.add(dsl_addr);
				}
			}
			if(dsr_inetas.size()>1)
			{
				final c_nic_frame_builder ds_nic_frame_builder =  new c_nic_frame_builder(dsr_inetas, new ci_inetareceiver() {
					@Override
					public void set_ineta(final InetAddress dsp_ineta) {
						// The user's choice is written straight into the locator that
						// identify_interface returns.
						ds_loc.set_address(dsp_ineta);
					}
				},str_name);
				
				// The frame must be built on the event dispatch thread. invokeAndWait throws when
				// called from that thread, so there the builder runs directly; elsewhere the
				// caller blocks until run has finished.
				if (SwingUtilities.isEventDispatchThread())
				{
					ds_nic_frame_builder.run();
				}
				else
				{
					SwingUtilities.invokeAndWait(ds_nic_frame_builder);
				}
			
			}
			else
			{
				// With one or no matching address, the local host address is used if getLocalHost
				// succeeded. Only when it failed is an address chosen from the filtered list.
				if (null == ds_ineta_local)
				{
					ds_ineta_local = c_networkutils.m_get_ineta_local(dsr_inetas);
				}
				ds_loc.set_address(ds_ineta_local);
			}
		}catch (InterruptedException e) {
			throw new c_phoneexception(e);
		} catch (InvocationTargetException e) {
			throw new c_phoneexception(e);
		}
		return ds_loc;
	}
}
