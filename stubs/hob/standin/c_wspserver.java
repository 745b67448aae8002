// Stand-in for HOB's WebSecureProxy (WSP) with its SDH, the server a HOB phone in WSP mode
// (hob.phone.wsp) gets its lines from (HOB product, not available). It speaks what c_wspconnection,
// c_wspctrlmsg_in and c_wspctrlmsg_out speak, on plain TCP as the hob.comm.WSP_Auth
// stand-in connects: the greeting; frames varlen|type|id|payload; VERSION; GET CONFIG, answered with
// the CONFIG in the given file; CREATE, SET and REMOVE CHANNEL with a UDP relay of the media; the
// relay of each line's SIP (type '1') between the phone and the line's ineta-/port-SIP-gateway, through
// one UDP socket per line at ineta-WSP:port-WSP (the n-th line at port-WSP+n); PING/PONG; SEARCH
// NUMBER, answered from the directory file; the UDP gate ("HOB-WSP "+nonce+id+SRTP with the keys of
// SET CHANNEL master:, and its keepalive); SHUTDOWN. Beyond relaying it answers nothing of its own.
// One phone at a time, everything on 127.0.0.1.
//
// java hob.standin.c_wspserver <port> <config file> <directory file> [<pong ms> [gate]]
//   config file:    the CONFIG body: name:value lines, an empty line after each line block
//   directory file: number=display name (java.util.Properties)
//   pong ms:        > 0: after CONFIG send PONG with this interval (the phone only PINGs after one)
//   gate:           after CONFIG offer the UDP gate (type 6, "BIND CLIENT WSP"), again on ENABLE UDP GATE
// A line typed on standard input is sent to the phone as a control message, with \r\n typed as the
// four characters, e.g.  EXCEPTION\r\nerr:100\r\nmessage:Server is going down
package hob.standin;

import hob.phone.core.crypto.aes.c_aescrypto80suite;
import hob.phone.core.crypto.aes.ca_aesxxsuite;
import hob.phone.core.crypto.ci_cryptosuite;
import hob.phone.core.rtp.c_rtppacket;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class c_wspserver {

	private static final byte[] BYR_HELLO = "HOBJVOIP V01\r\n".getBytes(StandardCharsets.US_ASCII);

	/** One UDP relay: a line's SIP (type '1') or a call's media (type '2' over TCP, '3' over the UDP gate). */
	private final class c_channel {
		final byte by_type, by_id;
		final DatagramSocket ds_socket;
		volatile SocketAddress ds_target;
		volatile ci_cryptosuite ds_rx, ds_tx; // gate SRTP: from the phone, to the phone
		String str_master;
		int im_to_target, im_to_phone;

		c_channel(char chp_type, byte byp_id, int imp_port) throws IOException {
			by_type = (byte) chp_type;
			by_id = byp_id;
			ds_socket = new DatagramSocket(new InetSocketAddress(str_ineta, imp_port));
			m_receive(ds_socket, "relay " + (char) byp_id, (byrp_buf, imp_len, dsp_from) -> m_to_phone(this, byrp_buf, imp_len));
		}

		void m_send(byte[] byrp_data, int imp_off, int imp_len) throws IOException {
			if (ds_target != null) {
				ds_socket.send(new DatagramPacket(byrp_data, imp_off, imp_len, ds_target));
				im_to_target++;
			}
		}
	}

	private final ServerSocket ds_server;
	private final List<String> ds_config;
	private final Properties ds_directory = new Properties();
	private final int im_pong;
	private final boolean bo_gate;
	private final List<String> ds_log = new ArrayList<>();
	private final Map<Byte, c_channel> ds_lines = new ConcurrentHashMap<>();
	private final Map<Byte, c_channel> ds_channels = new ConcurrentHashMap<>();
	private final String str_nonce = String.format("%08x", ThreadLocalRandom.current().nextInt());
	private volatile Socket ds_phone;
	private OutputStream ds_out;
	private volatile String str_ineta = "127.0.0.1";
	private volatile DatagramSocket ds_gate;
	private volatile SocketAddress ds_gate_phone;
	private int im_next_id;

	public c_wspserver(int imp_port, String strp_config, String strp_directory, int imp_pong, boolean bop_gate)
			throws IOException {
		ds_config = Files.readAllLines(Paths.get(strp_config), StandardCharsets.UTF_8);
		try (FileReader ds_reader = new FileReader(strp_directory, StandardCharsets.UTF_8)) {
			ds_directory.load(ds_reader);
		}
		im_pong = imp_pong;
		bo_gate = bop_gate;
		ds_server = new ServerSocket(imp_port, 1, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] strrp_args) throws Exception {
		if (strrp_args.length < 3) {
			System.err.println("usage: c_wspserver <port> <config file> <directory file> [<pong ms> [gate]]");
			System.exit(2);
		}
		c_wspserver ds_wsp = new c_wspserver(Integer.parseInt(strrp_args[0]), strrp_args[1], strrp_args[2],
				strrp_args.length > 3 ? Integer.parseInt(strrp_args[3]) : 0,
				strrp_args.length > 4 && strrp_args[4].equalsIgnoreCase("gate"));
		ds_wsp.m_start();
		BufferedReader ds_in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String str_line; (str_line = ds_in.readLine()) != null;) {
			if (!str_line.isBlank()) ds_wsp.m_send_control(str_line.trim().replace("\\r\\n", "\r\n"));
		}
		Thread.currentThread().join(); // no more input: serve on
	}

	/** the TCP port the phone connects to (-Dhob.wsp.servers=127.0.0.1:port) */
	public int get_port() {
		return ds_server.getLocalPort();
	}

	/** accepts phones, one after the other, on a daemon thread */
	public void m_start() {
		m_log("WSP stand-in listening on 127.0.0.1:" + get_port());
		m_thread(() -> {
			while (!ds_server.isClosed()) {
				try (Socket ds_sock = ds_server.accept()) {
					ds_phone = ds_sock;
					try {
						m_session(ds_sock);
					} finally {
						m_end_session();
					}
				} catch (IOException ds_e) {
					if (!ds_server.isClosed()) m_log("connection: " + ds_e);
				}
			}
		}, "wsp-accept");
	}

	public void m_close() throws IOException {
		ds_server.close();
		Socket ds_sock = ds_phone;
		if (ds_sock != null) ds_sock.close();
	}

	/** sends a control message to the phone; a missing final CRLF is added */
	public void m_send_control(String strp_text) {
		String str_text = strp_text.endsWith("\r\n") ? strp_text : strp_text + "\r\n";
		m_log("wsp> " + str_text.trim().replace("\r\n", " | "));
		m_send((byte) '0', (byte) '0', str_text.getBytes(StandardCharsets.UTF_8));
	}

	/** waits until a log line contains strp_text; the log shows the messages and the relay */
	public synchronized boolean m_await(String strp_text, long ilp_timeout) throws InterruptedException {
		long il_end = System.currentTimeMillis() + ilp_timeout;
		for (int im_from = 0;; wait(Math.max(1, il_end - System.currentTimeMillis()))) {
			for (; im_from < ds_log.size(); im_from++) {
				if (ds_log.get(im_from).contains(strp_text)) return true;
			}
			if (il_end <= System.currentTimeMillis()) return false;
		}
	}

	public synchronized List<String> get_log() {
		return new ArrayList<>(ds_log);
	}

	private synchronized void m_log(String strp_text) {
		ds_log.add(strp_text);
		notifyAll();
		System.out.println("[wsp] " + strp_text);
	}

	private static void m_thread(Runnable dsp_run, String strp_name) {
		Thread ds_thread = new Thread(dsp_run, strp_name);
		ds_thread.setDaemon(true);
		ds_thread.start();
	}

	/** greeting, then frames: control messages are answered, '1' and '2' go to the channel's UDP socket */
	private void m_session(Socket dsp_sock) throws IOException {
		InputStream ds_in = dsp_sock.getInputStream();
		if (!Arrays.equals(ds_in.readNBytes(BYR_HELLO.length), BYR_HELLO)) {
			m_log("no HOBJVOIP V01 greeting, closing");
			return;
		}
		synchronized (this) {
			ds_out = dsp_sock.getOutputStream();
			ds_out.write("HOB WSP JVOIP V01\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		m_log("phone connected from " + dsp_sock.getRemoteSocketAddress());
		while (true) {
			int im_len = 0, im_byte;
			do { // varlen: 7 bits a byte, big-endian, 0x80 on all but the last
				if ((im_byte = ds_in.read()) < 0) {
					m_log("phone closed the connection");
					return;
				}
				im_len = (im_len << 7) | (im_byte & 0x7f);
			} while ((im_byte & 0x80) != 0);
			byte[] byr_frame = ds_in.readNBytes(im_len);
			if (im_len < 2 || byr_frame.length < im_len) {
				m_log("bad frame, closing");
				return;
			}
			c_channel ds_channel = (byr_frame[0] == '1' ? ds_lines : ds_channels).get(byr_frame[1]);
			if (byr_frame[0] == '0') {
				try {
					if (!m_control(new String(byr_frame, 2, im_len - 2, StandardCharsets.UTF_8))) return; // SHUTDOWN
				} catch (RuntimeException ds_e) {
					m_log("control message not understood: " + ds_e);
				}
			} else if (ds_channel == null) {
				m_log("frame for unknown channel " + (char) byr_frame[0] + "/" + (char) byr_frame[1]);
			} else {
				if (byr_frame[0] == '1') m_log("sip " + (char) byr_frame[1] + " to gateway: " + m_firstline(byr_frame, 2));
				ds_channel.m_send(byr_frame, 2, im_len - 2);
			}
		}
	}

	/** @return false on SHUTDOWN */
	private boolean m_control(String strp_text) throws IOException {
		m_log("phone> " + strp_text.trim().replace("\r\n", " | "));
		String[] strrl_lines = strp_text.split("\r\n");
		Map<String, String> ds_values = new HashMap<>();
		for (String str_line : strrl_lines) {
			int im_colon = str_line.indexOf(':');
			if (im_colon > 0) ds_values.putIfAbsent(str_line.substring(0, im_colon), str_line.substring(im_colon + 1));
		}
		String str_type = ds_values.getOrDefault("channel-type", "2");
		byte by_id = (byte) ds_values.getOrDefault("channel-id", "?").charAt(0);
		c_channel ds_channel = ds_channels.get(by_id);
		switch (strrl_lines[0]) {
		case "VERSION":
			m_send_control("VERSION\r\n2.0.7000");
			break;
		case "GET CONFIG":
			m_config();
			break;
		case "CREATE CHANNEL":
			do {
				by_id = (byte) ('A' + im_next_id++ % 62); // 'A'..'~'
			} while (ds_channels.containsKey(by_id));
			ds_channel = new c_channel(str_type.charAt(0), by_id, 0);
			ds_channels.put(by_id, ds_channel);
			m_send_control(String.format("CHANNEL CREATED\r\nchannel-type:%s\r\nchannel-id:%c\r\ncall-id:%s\r\n"
					+ "ineta-local:%s\r\nport-local:%d", str_type, (char) by_id, ds_values.get("call-id"), str_ineta,
					ds_channel.ds_socket.getLocalPort()));
			break;
		case "SET CHANNEL":
			if (ds_channel == null) break;
			String str_master = ds_values.get("master"); // phone's send master, then its receive master
			if (str_master != null && str_master.length() >= 80 && !str_master.equals(ds_channel.str_master)) {
				ci_cryptosuite ds_rx = new c_aescrypto80suite();
				ds_rx.m_decodebase64_masters(str_master.substring(0, 40));
				ds_channel.ds_tx = m_sender(str_master.substring(40, 80));
				ds_channel.ds_rx = ds_rx;
				ds_channel.str_master = str_master;
			}
			ds_channel.ds_target = new InetSocketAddress(ds_values.get("ineta-target"),
					Integer.parseInt(ds_values.get("port-target").trim()));
			m_send_control(String.format("CHANNEL SET\r\nchannel-type:%s\r\nchannel-id:%c\r\nineta-target:%s\r\n"
					+ "port-target:%s", str_type, (char) by_id, ds_values.get("ineta-target"), ds_values.get("port-target")));
			break;
		case "REMOVE CHANNEL":
			if (ds_channels.remove(by_id) == null) break;
			ds_channel.ds_socket.close();
			m_log(String.format("channel %c relayed %d datagrams to the target and %d to the phone", (char) by_id,
					ds_channel.im_to_target, ds_channel.im_to_phone));
			m_send_control(String.format("CHANNEL REMOVED\r\nchannel-type:%s\r\nchannel-id:%c", str_type, (char) by_id));
			break;
		case "ENABLE UDP GATE":
			if ("YES".equals(ds_values.get("enable")) && ds_gate != null) m_send_gate();
			break;
		case "SEARCH NUMBER":
			String str_number = ds_values.getOrDefault("number", "");
			m_send_control(String.format("NUMBER SEARCH\r\nNumber:%s\r\nDisplay-name:%s", str_number,
					ds_directory.getProperty(str_number, "*")));
			break;
		case "PING":
			m_send_control("PONG"); // no interval: the phone keeps its own
			break;
		case "SHUTDOWN":
			return false;
		default:
		}
		return true;
	}

	/** answers GET CONFIG with the file and opens the SIP socket of each line; then PONG and the gate */
	private void m_config() throws IOException {
		StringBuilder ds_text = new StringBuilder("CONFIG\r\n");
		Map<String, String> ds_line = new HashMap<>();
		int im_port = 0, im_lines = 0;
		for (String str_line : ds_config) {
			String str_trim = str_line.trim();
			ds_text.append(str_trim).append("\r\n");
			if (str_trim.startsWith("ineta-WSP:")) {
				str_ineta = str_trim.substring(10);
			} else if (str_trim.startsWith("port-WSP:")) {
				im_port = Integer.parseInt(str_trim.substring(9));
			} else if (str_trim.indexOf(':') > 0) {
				ds_line.put(str_trim.substring(0, str_trim.indexOf(':')), str_trim.substring(str_trim.indexOf(':') + 1));
			}
			if (str_trim.isEmpty() && ds_line.containsKey("channel-id")) m_line(ds_line, im_port + im_lines++);
			if (str_trim.isEmpty()) ds_line.clear();
		}
		if (ds_line.containsKey("channel-id")) {
			m_line(ds_line, im_port + im_lines);
			ds_text.append("\r\n");
		}
		m_send_control(ds_text.toString());
		if (im_pong > 0) m_send_control("PONG\r\n" + im_pong);
		if (bo_gate) {
			if (ds_gate == null) {
				ds_gate = new DatagramSocket(new InetSocketAddress(str_ineta, 0));
				m_receive(ds_gate, "gate", this::m_from_gate);
			}
			m_send_gate();
		}
	}

	private void m_line(Map<String, String> dsp_line, int imp_port) throws IOException {
		byte by_id = (byte) dsp_line.get("channel-id").charAt(0);
		if (!ds_lines.containsKey(by_id)) {
			c_channel ds_line = new c_channel('1', by_id, imp_port);
			ds_line.ds_target = new InetSocketAddress(dsp_line.get("ineta-SIP-gateway"),
					Integer.parseInt(dsp_line.getOrDefault("port-SIP-gateway", "5060")));
			ds_lines.put(by_id, ds_line);
			m_log("line " + (char) by_id + ": SIP " + str_ineta + ":" + imp_port + " <-> " + ds_line.ds_target);
		}
	}

	private void m_send_gate() {
		m_send_control(String.format("BIND CLIENT WSP\r\nineta-WSP:%s\r\nport-WSP:%d\r\nnonce:%s\r\ntimeout:3000\r\n"
				+ "keepalive:10", str_ineta, ds_gate.getLocalPort(), str_nonce));
	}

	private interface ci_handler {
		void m_handle(byte[] byrp_data, int imp_len, SocketAddress dsp_from) throws Exception;
	}

	/** receives datagrams on a daemon thread until the socket is closed */
	private void m_receive(DatagramSocket dsp_socket, String strp_name, ci_handler dsp_handler) {
		m_thread(() -> {
			byte[] byr_buf = new byte[65536];
			DatagramPacket ds_packet = new DatagramPacket(byr_buf, byr_buf.length);
			while (!dsp_socket.isClosed()) {
				try {
					ds_packet.setLength(byr_buf.length);
					dsp_socket.receive(ds_packet);
					dsp_handler.m_handle(byr_buf, ds_packet.getLength(), ds_packet.getSocketAddress());
				} catch (Exception ds_e) {
					if (!dsp_socket.isClosed()) m_log(strp_name + ": " + ds_e);
				}
			}
		}, "wsp-" + strp_name);
	}

	/** a datagram from a line's gateway or a call's target, to the phone: a frame, or over the UDP gate */
	private void m_to_phone(c_channel dsp_channel, byte[] byrp_buf, int imp_len) throws Exception {
		byte[] byr_data = Arrays.copyOf(byrp_buf, imp_len);
		dsp_channel.im_to_phone++;
		if (dsp_channel.by_type == '1') m_log("sip " + (char) dsp_channel.by_id + " to phone: " + m_firstline(byr_data, 0));
		if (dsp_channel.by_type != '3') {
			m_send(dsp_channel.by_type, dsp_channel.by_id, byr_data);
			return;
		}
		if (dsp_channel.ds_tx != null) {
			c_rtppacket ds_rtp = new c_rtppacket(byr_data, imp_len, 0);
			dsp_channel.ds_tx.m_for_send(ds_rtp);
			byr_data = ds_rtp.get_bytes();
		}
		byte[] byr_head = ("HOB-WSP " + str_nonce + (char) dsp_channel.by_id).getBytes(StandardCharsets.UTF_8);
		byte[] byr_out = Arrays.copyOf(byr_head, byr_head.length + byr_data.length);
		System.arraycopy(byr_data, 0, byr_out, byr_head.length, byr_data.length);
		if (ds_gate_phone != null) ds_gate.send(new DatagramPacket(byr_out, byr_out.length, ds_gate_phone));
	}

	/** a UDP gate datagram from the phone: keepalive "HOB-WSP <nonce>?", or "HOB-WSP "+nonce+id+SRTP */
	private void m_from_gate(byte[] byrp_buf, int imp_len, SocketAddress dsp_from) throws Exception {
		byte[] byr_head = ("HOB-WSP " + str_nonce).getBytes(StandardCharsets.UTF_8);
		int im_off = byr_head.length + 1;
		if (imp_len < im_off || !Arrays.equals(byrp_buf, 0, byr_head.length, byr_head, 0, byr_head.length)) return;
		ds_gate_phone = dsp_from;
		c_channel ds_channel = ds_channels.get(byrp_buf[byr_head.length]);
		if (imp_len == im_off && byrp_buf[byr_head.length] == '?') {
			byrp_buf[byr_head.length] = '!';
			ds_gate.send(new DatagramPacket(byrp_buf, imp_len, dsp_from));
			m_log("gate keepalive answered");
		} else if (ds_channel != null && ds_channel.ds_rx == null) {
			ds_channel.m_send(byrp_buf, im_off, imp_len - im_off);
		} else if (ds_channel != null) {
			c_rtppacket ds_rtp = new c_rtppacket(byrp_buf, imp_len - im_off, im_off);
			ds_channel.ds_rx.m_to_receive(ds_rtp);
			ds_channel.m_send(ds_rtp.get_bytes(), 0, ds_rtp.get_length());
		}
	}

	/**
	 * A suite that protects with the given master. The project's suite always sends with a random master of
	 * its own and takes a given master for receiving only; the SDH must send with the phone's receive master,
	 * so the receive context built from it becomes the send context too.
	 */
	private static ci_cryptosuite m_sender(String strp_master) {
		ca_aesxxsuite ds_suite = new c_aescrypto80suite();
		ds_suite.m_decodebase64_masters(strp_master);
		try {
			Field ds_send = ca_aesxxsuite.class.getDeclaredField("ds_send");
			Field ds_receive = ca_aesxxsuite.class.getDeclaredField("ds_receive");
			ds_send.setAccessible(true);
			ds_receive.setAccessible(true);
			ds_send.set(ds_suite, ds_receive.get(ds_suite));
		} catch (ReflectiveOperationException ds_e) {
			throw new IllegalStateException(ds_e);
		}
		return ds_suite;
	}

	/** writes a frame: varlen(payload length + 2), type, id, payload */
	private synchronized void m_send(byte byp_type, byte byp_id, byte[] byrp_data) {
		if (ds_out == null) {
			m_log("no phone connected, not sent");
			return;
		}
		byte[] byr_frame = new byte[byrp_data.length + 7];
		int im_off = 5;
		byr_frame[5] = byp_type;
		byr_frame[6] = byp_id;
		System.arraycopy(byrp_data, 0, byr_frame, 7, byrp_data.length);
		int im_more = 0;
		for (int im_len = byrp_data.length + 2; im_len != 0 || im_more == 0; im_len >>= 7, im_more = 0x80) {
			byr_frame[--im_off] = (byte) ((im_len & 0x7f) | im_more);
		}
		try {
			ds_out.write(byr_frame, im_off, byr_frame.length - im_off);
		} catch (IOException ds_e) {
			m_log("send: " + ds_e);
		}
	}

	/** closes the phone's channels, lines and gate */
	private synchronized void m_end_session() {
		ds_out = null;
		ds_phone = null;
		for (Map<Byte, c_channel> ds_map : List.of(ds_channels, ds_lines)) {
			ds_map.values().forEach(ds_channel -> ds_channel.ds_socket.close());
			ds_map.clear();
		}
		if (ds_gate != null) ds_gate.close();
		ds_gate = null;
		ds_gate_phone = null;
		m_log("session ended");
	}

	private static String m_firstline(byte[] byrp_data, int imp_off) {
		String str_text = new String(byrp_data, imp_off, Math.min(byrp_data.length - imp_off, 200), StandardCharsets.UTF_8);
		return str_text.indexOf('\r') < 0 ? str_text : str_text.substring(0, str_text.indexOf('\r'));
	}
}
