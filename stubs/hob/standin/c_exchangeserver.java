// Stand-in for a Microsoft Exchange 2007 SP1 server's Exchange Web Services (EWS: SOAP at /EWS/Exchange.asmx,
// Basic authentication) as the HOB phone's address book uses them (hob.phone.phone_book, C_exchange_manager),
// and for the login pages of the HOB WebSecureProxy / RD-VPN gate in front of it that
// C_wsp_ws uses (check box "use_rdvpn", connection mode WSG):
//   any page without a session: 302 to /public/login.hsl, which GET shows as a login form;
//   POST username=&password=[&domain=] there: 302 with Set-Cookie HOBWSP_SID; 200 instead when the user has a
//   session already, which POST create-new=4711 then replaces (302 with the new cookie);
//   POST logoff=Logout: the session ends (302, HOBWSP_SID=delete).
// An EWS request carrying a HOBWSP_SID that is no live session gets the gate's 302 to its login page.
// FindFolder, FindItem, ResolveNames and UpdateItem work on contacts kept in memory, loaded from a data file;
// nothing is written back. Requests are served one at a time, on 127.0.0.1.
// With m_serve_negotiate (or --negotiate) it also serves EWS with TLS, on another address and port (the phone's
// SPNEGO log-in: localhost:443), to users that log in with Kerberos: "Authorization: Negotiate <SPNEGO token>",
// checked with the JDK's GSS-API against the service key from a keytab; any other request gets
// "401 WWW-Authenticate: Negotiate". One challenge a connection: a connection that asks again without a token,
// or sends a token that fails, gets its 401 and is closed; a served request is answered with Connection: close.
//
// java hob.standin.c_exchangeserver <port> <data file> [<user> <password>] [--negotiate <kdc.properties>]
//   kdc.properties, as .ci/kdc writes it: keytab, principal (the service), keystore, storepass (PKCS12, the TLS
//   key and certificate), krb5conf; TLS on localhost:443, or on the property "negotiate" (host:port)
//   data file, one record a line, fields split by ';', empty fields left out, # starts a comment line:
//     user;<name>;<password>        an Exchange account (more may come as arguments)
//     gate;<name>;<password>        an account of the gate's login form
//     folder;<id>;<display name>    a subfolder of the Contacts folder
//     contact;<folder id or contacts>;<title>;<given name>;<middle name>;<surname>;<suffix>;<company>;<job title>;
//             <e-mail>;<business phone>;<mobile phone>;<home phone>      a contact of the mailbox
//     directory;<title>;<given name>;...;<home phone>   (as contact, without folder)   an Active Directory mailbox
package hob.standin;

import com.microsoft.schemas.exchange.services._2006.messages.*;
import com.microsoft.schemas.exchange.services._2006.types.*;
import com.sun.net.httpserver.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;

import javax.jws.WebService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.xml.bind.JAXBElement;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

@WebService(endpointInterface = "com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType",
		serviceName = "ExchangeWebService", portName = "ExchangeWebPort",
		targetNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
public class c_exchangeserver implements ExchangeServicePortType {

	private static final String STR_CONTACTS = "contacts", STR_LOGIN = "/public/login.hsl", STR_SID = "HOBWSP_SID";
	private static final String STR_NEGOTIATED = "X-Standin-Negotiated"; // relayed by the TLS side: "<secret> <user>"
	private static final String[] STRR_PHONES = { "BusinessPhone", "MobilePhone", "HomePhone" };
	private static final com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory DS_FACTORY =
			new com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory();

	private final Map<String, String> dsc_users = new HashMap<>(), dsc_gateusers = new HashMap<>();
	private final Map<String, String> dsc_folders = new LinkedHashMap<>();           // id -> display name
	private final Map<String, ContactItemType> dsc_contacts = new LinkedHashMap<>(); // item id -> contact
	private final Map<String, String> dsc_contactfolder = new HashMap<>();           // item id -> folder id
	private final List<ContactItemType> dsc_directory = new ArrayList<>();
	private final Map<String, String> dsc_sessions = new HashMap<>(), dsc_pending = new HashMap<>(); // sid -> user
	private final SecureRandom ds_random = new SecureRandom();
	private final HttpServer ds_server;
	private final String strc_secret = String.format("%032x", new BigInteger(128, ds_random));
	private SSLServerSocket dsc_tls;
	private GSSCredential dsc_acceptor;
	private int imc_changekey;

	/** Loads the data file and serves on 127.0.0.1:imp_port (0: a free port). */
	public c_exchangeserver(int imp_port, Path dsp_data) throws IOException {
		for (String str_line : Files.readAllLines(dsp_data, StandardCharsets.UTF_8)) {
			String[] strr_f = str_line.trim().split(";", -1);
			if (strr_f[0].isEmpty() || strr_f[0].startsWith("#")) continue;
			switch (strr_f[0]) {
			case "user": dsc_users.put(strr_f[1], strr_f[2]); break;
			case "gate": dsc_gateusers.put(strr_f[1], strr_f[2]); break;
			case "folder": dsc_folders.put(strr_f[1], strr_f[2]); break;
			case "directory": dsc_directory.add(m_contact(strr_f, 1, ContactSourceType.ACTIVE_DIRECTORY)); break;
			case "contact":
				if (!STR_CONTACTS.equals(strr_f[1]) && !dsc_folders.containsKey(strr_f[1])) throw new IOException("unknown folder: " + str_line);
				ContactItemType ds_contact = m_contact(strr_f, 2, ContactSourceType.STORE);
				ds_contact.setItemId(new ItemIdType());
				ds_contact.getItemId().setId("AAMkContact" + (dsc_contacts.size() + 1));
				ds_contact.getItemId().setChangeKey("CK" + ++imc_changekey);
				ds_contact.setItemClass("IPM.Contact");
				dsc_contacts.put(ds_contact.getItemId().getId(), ds_contact);
				dsc_contactfolder.put(ds_contact.getItemId().getId(), strr_f[1]);
				break;
			default: throw new IOException("unknown record: " + str_line);
			}
		}
		ds_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), imp_port), 0);
		HttpContext ds_ews = ds_server.createContext("/EWS/Exchange.asmx");
		ds_ews.setAuthenticator(new BasicAuthenticator("EWS") {
			@Override
			public Result authenticate(HttpExchange dsp_ex) {
				String str_negotiated = dsp_ex.getRequestHeaders().getFirst(STR_NEGOTIATED);
				if (str_negotiated != null && str_negotiated.startsWith(strc_secret + " ")) {
					return new Success(new HttpPrincipal(str_negotiated.substring(strc_secret.length() + 1), "EWS"));
				}
				String str_sid = m_cookie(dsp_ex);
				if (str_sid == null || dsc_sessions.containsKey(str_sid)) return super.authenticate(dsp_ex);
				// the gate: a session that has ended
				dsp_ex.getResponseHeaders().set("Location", "http://" + dsp_ex.getRequestHeaders().getFirst("Host") + STR_LOGIN);
				return new Retry(302);
			}

			@Override
			public boolean checkCredentials(String strp_user, String strp_password) {
				return strp_password != null && strp_password.equals(dsc_users.get(strp_user));
			}
		});
		Endpoint.create(this).publish(ds_ews);
		ds_server.createContext("/", this::m_gate);
		ds_server.start();
	}

	public int m_get_port() {
		return ds_server.getAddress().getPort();
	}

	public void m_stop() {
		ds_server.stop(0);
		try {
			if (dsc_tls != null) dsc_tls.close();
		} catch (IOException ds_e) {
		}
	}

	// ---- Negotiate (Kerberos through SPNEGO) with TLS

	/**
	 * Serves EWS with TLS on strp_host:imp_port too, to users that log in with Kerberos: the TLS key and certificate
	 * from the PKCS12 file dsp_keystore, the key of the service strp_principal (HTTP/host@REALM) from dsp_keytab.
	 */
	public void m_serve_negotiate(String strp_host, int imp_port, Path dsp_keystore, char[] chrp_storepass, Path dsp_keytab,
			String strp_principal) throws Exception {
		LoginContext ds_login = new LoginContext("hob.standin.c_exchangeserver", new Subject(), null, new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String strp_name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "keyTab", dsp_keytab.toString(),
								"storeKey", "true", "principal", strp_principal, "isInitiator", "false", "doNotPrompt", "true")) };
			}
		});
		ds_login.login();
		dsc_acceptor = Subject.doAs(ds_login.getSubject(), (PrivilegedExceptionAction<GSSCredential>) () -> GSSManager.getInstance()
				.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, new Oid("1.3.6.1.5.5.2"), GSSCredential.ACCEPT_ONLY));
		KeyStore ds_keys = KeyStore.getInstance("PKCS12");
		try (InputStream ds_in = Files.newInputStream(dsp_keystore)) {
			ds_keys.load(ds_in, chrp_storepass);
		}
		KeyManagerFactory ds_kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		ds_kmf.init(ds_keys, chrp_storepass);
		SSLContext ds_tls = SSLContext.getInstance("TLS");
		ds_tls.init(ds_kmf.getKeyManagers(), null, null);
		dsc_tls = (SSLServerSocket) ds_tls.getServerSocketFactory().createServerSocket(imp_port, 50, InetAddress.getByName(strp_host));
		Thread ds_accept = new Thread(() -> {
			while (!dsc_tls.isClosed()) {
				try {
					Socket ds_sock = dsc_tls.accept();
					Thread ds_conn = new Thread(() -> m_negotiate(ds_sock), "exchange-negotiate");
					ds_conn.setDaemon(true);
					ds_conn.start();
				} catch (IOException ds_e) {
				}
			}
		}, "exchange-tls");
		ds_accept.setDaemon(true);
		ds_accept.start();
	}

	/** a line of the request without its CR LF; null at the end of the stream */
	private static String m_line(InputStream dsp_in) throws IOException {
		ByteArrayOutputStream ds_line = new ByteArrayOutputStream();
		for (int im_b; (im_b = dsp_in.read()) != '\n'; ) {
			if (im_b < 0) return ds_line.size() == 0 ? null : ds_line.toString(StandardCharsets.ISO_8859_1);
			if (im_b != '\r') ds_line.write(im_b);
		}
		return ds_line.toString(StandardCharsets.ISO_8859_1);
	}

	/** the user (without the realm) whose SPNEGO token this is; null if it fails */
	private String m_accept(String strp_token) {
		try {
			GSSContext ds_context = GSSManager.getInstance().createContext(dsc_acceptor);
			try {
				byte[] byr_token = java.util.Base64.getDecoder().decode(strp_token);
				ds_context.acceptSecContext(byr_token, 0, byr_token.length);
				return ds_context.isEstablished() ? ds_context.getSrcName().toString().replaceFirst("@[^@]*$", "") : null;
			} finally {
				ds_context.dispose();
			}
		} catch (GSSException | IllegalArgumentException ds_e) {
			return null;
		}
	}

	/** the answer; the header fields in the spelling of RFC 7230 (the phone's SPNEGO gateway needs it) */
	private static void m_answer(OutputStream dsp_out, String strp_status, String strp_fields, byte[] byrp_body, boolean bop_close)
			throws IOException {
		ByteArrayOutputStream ds_answer = new ByteArrayOutputStream();
		ds_answer.write(("HTTP/1.1 " + strp_status + "\r\n" + strp_fields + "Content-Length: " + byrp_body.length + "\r\n"
				+ (bop_close ? "Connection: close\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		ds_answer.write(byrp_body);
		// in two TLS records, split within the header's second line, as a server may send it: the peer reads it in two pieces
		byte[] byr_answer = ds_answer.toByteArray();
		int im_split = strp_status.length() + 20;
		dsp_out.write(byr_answer, 0, im_split);
		dsp_out.flush();
		dsp_out.write(byr_answer, im_split, byr_answer.length - im_split);
		dsp_out.flush();
	}

	/** One TLS connection: requests until one is served with the user's Kerberos log-in, or refused twice. */
	private void m_negotiate(Socket dsp_sock) {
		try (Socket ds_sock = dsp_sock) {
			ds_sock.setSoTimeout(30000);
			InputStream ds_in = new BufferedInputStream(ds_sock.getInputStream());
			OutputStream ds_out = ds_sock.getOutputStream();
			boolean bo_challenged = false;
			for (String str_request; (str_request = m_line(ds_in)) != null; ) {
				Map<String, String> dsl_fields = new HashMap<>(); // names in lower case
				for (String str_f; (str_f = m_line(ds_in)) != null && !str_f.isEmpty(); ) {
					int im_colon = str_f.indexOf(':');
					if (im_colon > 0) dsl_fields.put(str_f.substring(0, im_colon).trim().toLowerCase(Locale.ROOT), str_f.substring(im_colon + 1).trim());
				}
				byte[] byr_body = ds_in.readNBytes(Integer.parseInt(dsl_fields.getOrDefault("content-length", "0")));
				String str_auth = dsl_fields.getOrDefault("authorization", "");
				String str_user = str_auth.startsWith("Negotiate ") ? m_accept(str_auth.substring(10).trim()) : null;
				if (str_user == null) {
					boolean bo_end = bo_challenged || str_auth.startsWith("Negotiate ");
					m_answer(ds_out, "401 Unauthorized", "WWW-Authenticate: Negotiate\r\n", new byte[0], bo_end);
					if (bo_end) break;
					bo_challenged = true;
					continue;
				}
				// served by the EWS of the HTTP side, as that user
				String[] strr_request = str_request.split(" ");
				HttpURLConnection ds_ews = (HttpURLConnection) new URL("http", ds_server.getAddress().getAddress().getHostAddress(),
						m_get_port(), strr_request[1]).openConnection(Proxy.NO_PROXY);
				ds_ews.setRequestMethod(strr_request[0]);
				for (String str_name : new String[] { "Content-Type", "SOAPAction" }) {
					if (dsl_fields.containsKey(str_name.toLowerCase(Locale.ROOT))) ds_ews.setRequestProperty(str_name, dsl_fields.get(str_name.toLowerCase(Locale.ROOT)));
				}
				ds_ews.setRequestProperty(STR_NEGOTIATED, strc_secret + " " + str_user);
				if (byr_body.length > 0) {
					ds_ews.setDoOutput(true);
					try (OutputStream ds_body = ds_ews.getOutputStream()) {
						ds_body.write(byr_body);
					}
				}
				int im_code = ds_ews.getResponseCode();
				InputStream ds_answer = im_code >= 400 ? ds_ews.getErrorStream() : ds_ews.getInputStream();
				byte[] byr_answer = ds_answer == null ? new byte[0] : ds_answer.readAllBytes();
				String str_type = ds_ews.getContentType();
				m_answer(ds_out, im_code + " " + ds_ews.getResponseMessage(), str_type == null ? "" : "Content-Type: " + str_type + "\r\n",
						byr_answer, true);
				break;
			}
			// an orderly close: the peer reads the end, and what it still sends is read
			ds_sock.shutdownOutput();
			ds_sock.setSoTimeout(2000);
			while (ds_in.read() >= 0) {
			}
		} catch (IOException | RuntimeException ds_e) {
		}
	}

	/** A contact from the fields title..home phone from imp_off on; empty fields are left out. */
	private static ContactItemType m_contact(String[] strrp_f, int imp_off, ContactSourceType dsp_source) {
		String[] strr_v = new String[11];
		for (int im_i = 0; im_i < strr_v.length; im_i++) {
			String str_v = imp_off + im_i < strrp_f.length ? strrp_f[imp_off + im_i].trim() : "";
			strr_v[im_i] = str_v.isEmpty() ? null : str_v;
		}
		ContactItemType ds_c = new ContactItemType();
		ds_c.setCompleteName(new CompleteNameType()); // always there: the client takes the title from it
		ds_c.getCompleteName().setTitle(strr_v[0]);
		ds_c.setGivenName(strr_v[1]);
		ds_c.setMiddleName(strr_v[2]);
		ds_c.setSurname(strr_v[3]);
		ds_c.setDisplayName(String.join(" ", Objects.toString(strr_v[1], ""), Objects.toString(strr_v[3], "")).trim());
		ds_c.setGeneration(strr_v[4]);
		ds_c.setCompanyName(strr_v[5]);
		ds_c.setJobTitle(strr_v[6]);
		ds_c.setEmailAddresses(new EmailAddressDictionaryType());
		EmailAddressDictionaryEntryType ds_mail = new EmailAddressDictionaryEntryType();
		ds_mail.setKey(EmailAddressKeyType.EMAIL_ADDRESS_1);
		ds_mail.setValue(strr_v[7]);
		if (strr_v[7] != null) ds_c.getEmailAddresses().getEntry().add(ds_mail);
		ds_c.setPhoneNumbers(new PhoneNumberDictionaryType());
		for (int im_i = 0; im_i < STRR_PHONES.length; im_i++) {
			PhoneNumberDictionaryEntryType ds_e = new PhoneNumberDictionaryEntryType();
			ds_e.setKey(PhoneNumberKeyType.fromValue(STRR_PHONES[im_i]));
			ds_e.setValue(strr_v[8 + im_i]);
			if (strr_v[8 + im_i] != null) ds_c.getPhoneNumbers().getEntry().add(ds_e);
		}
		ds_c.setContactSource(dsp_source);
		return ds_c;
	}

	// ---- EWS

	/** the folder's key in the store: contacts (the distinguished folder) or a subfolder's id; null if unknown */
	private String m_folder(BaseFolderIdType dsp_id) {
		if (dsp_id instanceof DistinguishedFolderIdType) {
			return ((DistinguishedFolderIdType) dsp_id).getId() == DistinguishedFolderIdNameType.CONTACTS ? STR_CONTACTS : null;
		}
		return dsc_folders.containsKey(((FolderIdType) dsp_id).getId()) ? ((FolderIdType) dsp_id).getId() : null;
	}

	/** Sets the message's class and code; false for an error. */
	private static boolean m_status(ResponseMessageType dsp_msg, ResponseClassType dsp_class, String strp_code) {
		dsp_msg.setResponseClass(dsp_class);
		dsp_msg.setResponseCode(strp_code);
		if (dsp_class != ResponseClassType.SUCCESS) dsp_msg.setMessageText(strp_code.replaceFirst("^Error", "").replaceAll("([a-z])([A-Z])", "$1 $2") + ".");
		return dsp_class != ResponseClassType.ERROR;
	}

	/** the response with an empty message list, and the version header */
	private static <T extends BaseResponseMessageType> T m_answer(T dsp_response, Holder<ServerVersionInfo> dsp_version) {
		dsp_response.setResponseMessages(new ArrayOfResponseMessagesType());
		dsp_version.value = new ServerVersionInfo();
		dsp_version.value.setMajorVersion(8);
		dsp_version.value.setMinorVersion(1);
		dsp_version.value.setMajorBuildNumber(240);
		dsp_version.value.setMinorBuildNumber(6);
		dsp_version.value.setVersion("Exchange2007_SP1");
		return dsp_response;
	}

	private static void m_add(BaseResponseMessageType dsp_response, JAXBElement<? extends ResponseMessageType> dsp_msg) {
		dsp_response.getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage().add(dsp_msg);
	}

	@Override
	public void findFolder(FindFolderType dsp_request, String strp_culture, RequestServerVersion dsp_rversion,
			Holder<FindFolderResponseType> dsp_result, Holder<ServerVersionInfo> dsp_version) {
		dsp_result.value = m_answer(new FindFolderResponseType(), dsp_version);
		for (BaseFolderIdType ds_parent : dsp_request.getParentFolderIds().getFolderIdOrDistinguishedFolderId()) {
			FindFolderResponseMessageType ds_msg = new FindFolderResponseMessageType();
			String str_parent = m_folder(ds_parent);
			if (m_status(ds_msg, str_parent == null ? ResponseClassType.ERROR : ResponseClassType.SUCCESS,
					str_parent == null ? "ErrorFolderNotFound" : "NoError")) {
				ds_msg.setRootFolder(new FindFolderParentType());
				ds_msg.getRootFolder().setFolders(new ArrayOfFoldersType());
				// the subfolders all lie in Contacts itself, so Shallow and Deep find the same
				for (Map.Entry<String, String> ds_f : STR_CONTACTS.equals(str_parent) ? dsc_folders.entrySet() : Collections.<String, String>emptyMap().entrySet()) {
					ContactsFolderType ds_folder = new ContactsFolderType();
					ds_folder.setFolderId(new FolderIdType());
					ds_folder.getFolderId().setId(ds_f.getKey());
					ds_folder.getFolderId().setChangeKey("FCK" + ds_f.getKey());
					ds_folder.setDisplayName(ds_f.getValue());
					ds_msg.getRootFolder().getFolders().getFolderOrCalendarFolderOrContactsFolder().add(ds_folder);
				}
				ds_msg.getRootFolder().setTotalItemsInView(ds_msg.getRootFolder().getFolders().getFolderOrCalendarFolderOrContactsFolder().size());
				ds_msg.getRootFolder().setIncludesLastItemInRange(true);
			}
			m_add(dsp_result.value, DS_FACTORY.createFindFolderResponseMessage(ds_msg));
		}
	}

	@Override
	public void findItem(FindItemType dsp_request, String strp_culture, RequestServerVersion dsp_rversion,
			Holder<FindItemResponseType> dsp_result, Holder<ServerVersionInfo> dsp_version) {
		dsp_result.value = m_answer(new FindItemResponseType(), dsp_version);
		// one message per parent folder, in the order asked
		for (BaseFolderIdType ds_parent : dsp_request.getParentFolderIds().getFolderIdOrDistinguishedFolderId()) {
			FindItemResponseMessageType ds_msg = new FindItemResponseMessageType();
			String str_parent = m_folder(ds_parent);
			if (m_status(ds_msg, str_parent == null ? ResponseClassType.ERROR : ResponseClassType.SUCCESS,
					str_parent == null ? "ErrorFolderNotFound" : "NoError")) {
				ds_msg.setRootFolder(new FindItemParentType());
				ds_msg.getRootFolder().setItems(new ArrayOfRealItemsType());
				for (Map.Entry<String, ContactItemType> ds_c : dsc_contacts.entrySet()) {
					if (str_parent.equals(dsc_contactfolder.get(ds_c.getKey()))) ds_msg.getRootFolder().getItems().getItemOrMessageOrCalendarItem().add(ds_c.getValue());
				}
				ds_msg.getRootFolder().setTotalItemsInView(ds_msg.getRootFolder().getItems().getItemOrMessageOrCalendarItem().size());
				ds_msg.getRootFolder().setIncludesLastItemInRange(true);
			}
			m_add(dsp_result.value, DS_FACTORY.createFindItemResponseMessage(ds_msg));
		}
	}

	private static String m_email(ContactItemType dsp_c) {
		return dsp_c.getEmailAddresses().getEntry().isEmpty() ? null : dsp_c.getEmailAddresses().getEntry().get(0).getValue();
	}

	@Override
	public void resolveNames(ResolveNamesType dsp_request, String strp_culture, RequestServerVersion dsp_rversion,
			Holder<ResolveNamesResponseType> dsp_result, Holder<ServerVersionInfo> dsp_version) {
		dsp_result.value = m_answer(new ResolveNamesResponseType(), dsp_version);
		String str_entry = dsp_request.getUnresolvedEntry().trim().toLowerCase().replaceFirst("^smtp:", "");
		String str_scope = dsp_request.getSearchScope() == null ? "ACTIVE_DIRECTORY_CONTACTS" : dsp_request.getSearchScope().name();
		List<ContactItemType> dsl_candidates = new ArrayList<>();
		if (str_scope.contains("CONTACTS")) dsl_candidates.addAll(dsc_contacts.values());
		if (str_scope.contains("ACTIVE_DIRECTORY")) dsl_candidates.addAll(dsc_directory);
		ArrayOfResolutionType ds_set = new ArrayOfResolutionType();
		for (ContactItemType ds_c : dsl_candidates) {
			boolean bo_hit = false; // a name or the e-mail address starts with the entry
			for (String str_v : new String[] { ds_c.getGivenName(), ds_c.getSurname(), ds_c.getDisplayName(), m_email(ds_c) }) {
				bo_hit |= !str_entry.isEmpty() && str_v != null && str_v.toLowerCase().startsWith(str_entry);
			}
			if (!bo_hit) continue;
			ResolutionType ds_res = new ResolutionType();
			ds_res.setMailbox(new EmailAddressType());
			ds_res.getMailbox().setName(ds_c.getDisplayName());
			ds_res.getMailbox().setEmailAddress(m_email(ds_c));
			ds_res.getMailbox().setRoutingType("SMTP");
			ds_res.getMailbox().setMailboxType(ds_c.getContactSource() == ContactSourceType.STORE ? MailboxTypeType.CONTACT : MailboxTypeType.MAILBOX);
			if (dsp_request.isReturnFullContactData()) ds_res.setContact(ds_c);
			ds_set.getResolution().add(ds_res);
		}
		int im_n = ds_set.getResolution().size();
		ResolveNamesResponseMessageType ds_msg = new ResolveNamesResponseMessageType();
		if (m_status(ds_msg, im_n == 0 ? ResponseClassType.ERROR : im_n == 1 ? ResponseClassType.SUCCESS : ResponseClassType.WARNING,
				im_n == 0 ? "ErrorNameResolutionNoResults" : im_n == 1 ? "NoError" : "ErrorNameResolutionMultipleResults")) {
			ds_set.setTotalItemsInView(im_n);
			ds_msg.setResolutionSet(ds_set);
		}
		m_add(dsp_result.value, DS_FACTORY.createResolveNamesResponseMessage(ds_msg));
	}

	/** Replaces the entries with key strp_key in dsp_list by those in dsp_from (none: deletes them). */
	private static <E> void m_put(List<E> dsp_list, List<E> dsp_from, String strp_key, Function<E, String> dsp_key) {
		dsp_list.removeIf(ds_e -> strp_key.equals(dsp_key.apply(ds_e)));
		for (E ds_e : dsp_from == null ? Collections.<E>emptyList() : dsp_from) {
			if (strp_key.equals(dsp_key.apply(ds_e))) dsp_list.add(ds_e);
		}
	}

	/** One SetItemField (dsp_from: its contact) or DeleteItemField (dsp_from null) on a stored contact. */
	private static void m_change(ContactItemType dsp_c, BasePathToElementType dsp_path, ContactItemType dsp_from) throws ReflectiveOperationException {
		if (dsp_path instanceof PathToUnindexedFieldType) { // contacts:GivenName etc.: the property of that name
			String str_name = ((PathToUnindexedFieldType) dsp_path).getFieldURI().value().replaceFirst("^contacts:", "");
			Object ds_value = dsp_from == null ? null : ContactItemType.class.getMethod("get" + str_name).invoke(dsp_from);
			ContactItemType.class.getMethod("set" + str_name, String.class).invoke(dsp_c, ds_value);
		} else if (dsp_path instanceof PathToIndexedFieldType) { // one entry of PhoneNumbers or EmailAddresses
			PathToIndexedFieldType ds_p = (PathToIndexedFieldType) dsp_path;
			if (ds_p.getFieldURI() == DictionaryURIType.CONTACTS_PHONE_NUMBER) {
				m_put(dsp_c.getPhoneNumbers().getEntry(), dsp_from == null || dsp_from.getPhoneNumbers() == null ? null
						: dsp_from.getPhoneNumbers().getEntry(), ds_p.getFieldIndex(), ds_e -> ds_e.getKey() == null ? null : ds_e.getKey().value());
			} else {
				m_put(dsp_c.getEmailAddresses().getEntry(), dsp_from == null || dsp_from.getEmailAddresses() == null ? null
						: dsp_from.getEmailAddresses().getEntry(), ds_p.getFieldIndex(), ds_e -> ds_e.getKey() == null ? null : ds_e.getKey().value());
			}
		} else if ("0x3A45".equalsIgnoreCase(((PathToExtendedFieldType) dsp_path).getPropertyTag())) { // PR_DISPLAY_NAME_PREFIX
			dsp_c.getCompleteName().setTitle(dsp_from == null || dsp_from.getExtendedProperty().isEmpty() ? null
					: dsp_from.getExtendedProperty().get(0).getValue());
		}
	}

	@Override
	public void updateItem(UpdateItemType dsp_request, String strp_culture, RequestServerVersion dsp_rversion,
			Holder<UpdateItemResponseType> dsp_result, Holder<ServerVersionInfo> dsp_version) {
		dsp_result.value = m_answer(new UpdateItemResponseType(), dsp_version);
		for (ItemChangeType ds_change : dsp_request.getItemChanges().getItemChange()) {
			ItemInfoResponseMessageType ds_msg = new ItemInfoResponseMessageType();
			ItemIdType ds_id = (ItemIdType) ds_change.getItemId();
			ContactItemType ds_c = dsc_contacts.get(ds_id.getId());
			if (ds_c == null) {
				m_status(ds_msg, ResponseClassType.ERROR, "ErrorItemNotFound");
			} else if (dsp_request.getConflictResolution() == ConflictResolutionType.NEVER_OVERWRITE && ds_id.getChangeKey() != null
					&& !ds_id.getChangeKey().equals(ds_c.getItemId().getChangeKey())) {
				m_status(ds_msg, ResponseClassType.ERROR, "ErrorIrresolvableConflict");
			} else {
				try {
					for (ItemChangeDescriptionType ds_d : ds_change.getUpdates().getAppendToItemFieldOrSetItemFieldOrDeleteItemField()) {
						ItemType ds_item = ds_d instanceof SetItemFieldType ? ((SetItemFieldType) ds_d).getItem() : null;
						m_change(ds_c, ds_d.getPath().getValue(), ds_item instanceof ContactItemType ? (ContactItemType) ds_item : null);
					}
					ds_c.getItemId().setChangeKey("CK" + ++imc_changekey);
					m_status(ds_msg, ResponseClassType.SUCCESS, "NoError");
				} catch (ReflectiveOperationException | RuntimeException ds_e) {
					m_status(ds_msg, ResponseClassType.ERROR, "ErrorInvalidPropertySet");
				}
			}
			m_add(dsp_result.value, DS_FACTORY.createUpdateItemResponseMessage(ds_msg));
		}
	}

	// ---- the gate

	private static String m_cookie(HttpExchange dsp_ex) {
		for (String str_h : dsp_ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String str_c : str_h.split(";")) {
				if (str_c.trim().startsWith(STR_SID + "=")) return str_c.trim().substring(STR_SID.length() + 1);
			}
		}
		return null;
	}

	private static void m_reply(HttpExchange dsp_ex, int imp_code, String strp_text, String strp_form) throws IOException {
		byte[] byr_body = strp_text == null ? new byte[0] : ("<html><head><title>HOB WebSecureProxy</title></head><body><p>" + strp_text
				+ "</p><form method=\"post\" action=\"" + STR_LOGIN + "\">" + strp_form + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
		dsp_ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		dsp_ex.sendResponseHeaders(imp_code, byr_body.length == 0 ? -1 : byr_body.length);
		try (OutputStream ds_out = dsp_ex.getResponseBody()) {
			ds_out.write(byr_body);
		}
	}

	/** 302 to the absolute URL of strp_path (C_wsp_ws takes the Location as a URL) */
	private static void m_redirect(HttpExchange dsp_ex, String strp_path) throws IOException {
		dsp_ex.getResponseHeaders().set("Location", "http://" + dsp_ex.getRequestHeaders().getFirst("Host") + strp_path);
		m_reply(dsp_ex, 302, null, null);
	}

	/** Set-Cookie HOBWSP_SID=strp_sid and 302 to strp_path */
	private static void m_session(HttpExchange dsp_ex, String strp_sid, String strp_path) throws IOException {
		dsp_ex.getResponseHeaders().add("Set-Cookie", STR_SID + "=" + strp_sid + "; path=/");
		m_redirect(dsp_ex, strp_path);
	}

	private void m_gate(HttpExchange dsp_ex) throws IOException {
		Map<String, String> dsl_form = new HashMap<>();
		for (String str_pair : new String(dsp_ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int im_eq = str_pair.indexOf('=');
			if (im_eq > 0) dsl_form.put(str_pair.substring(0, im_eq), URLDecoder.decode(str_pair.substring(im_eq + 1), StandardCharsets.UTF_8));
		}
		String str_sid = m_cookie(dsp_ex), str_name = dsl_form.getOrDefault("username", "");
		String str_form = "<input name=\"username\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Login\"/>";
		if (!STR_LOGIN.equals(dsp_ex.getRequestURI().getPath())) { // the portal
			if (str_sid == null || !dsc_sessions.containsKey(str_sid)) m_redirect(dsp_ex, STR_LOGIN);
			else m_reply(dsp_ex, 200, "Welcome, " + dsc_sessions.get(str_sid) + ".", "<input type=\"submit\" name=\"logoff\" value=\"Logout\"/>");
		} else if (!"POST".equals(dsp_ex.getRequestMethod())) {
			m_reply(dsp_ex, 200, "Please log in.", str_form);
		} else if (dsl_form.containsKey("logoff")) {
			dsc_sessions.remove(str_sid);
			m_session(dsp_ex, "delete", STR_LOGIN);
		} else if (dsl_form.containsKey("create-new")) { // kick-out: the waiting session replaces the user's old one
			String str_waiting = dsc_pending.remove(str_sid);
			if (str_waiting == null) {
				m_reply(dsp_ex, 403, "No session is waiting.", str_form);
			} else {
				dsc_sessions.values().remove(str_waiting);
				dsc_sessions.put(str_sid, str_waiting);
				m_session(dsp_ex, str_sid, "/");
			}
		} else if (!dsl_form.getOrDefault("password", "").equals(dsc_gateusers.get(str_name))) {
			m_reply(dsp_ex, 403, "Wrong user name or password.", str_form);
		} else if (dsc_sessions.containsValue(str_name)) { // the new session waits for the kick-out
			String str_new = String.format("%032x", new BigInteger(128, ds_random));
			dsc_pending.put(str_new, str_name);
			dsp_ex.getResponseHeaders().add("Set-Cookie", STR_SID + "=" + str_new + "; path=/");
			m_reply(dsp_ex, 200, str_name + " is logged in already.", "<input type=\"submit\" name=\"create-new\" value=\"4711\"/>");
		} else {
			String str_new = String.format("%032x", new BigInteger(128, ds_random));
			dsc_sessions.put(str_new, str_name);
			m_session(dsp_ex, str_new, "/");
		}
	}

	public static void main(String[] strrp_args) throws Exception {
		int im_n = strrp_args.length >= 2 && "--negotiate".equals(strrp_args[strrp_args.length - 2]) ? strrp_args.length - 2 : strrp_args.length;
		if (im_n != 2 && im_n != 4) {
			System.err.println("java hob.standin.c_exchangeserver <port> <data file> [<user> <password>] [--negotiate <kdc.properties>]");
			System.exit(2);
		}
		c_exchangeserver ds_server = new c_exchangeserver(Integer.parseInt(strrp_args[0]), Paths.get(strrp_args[1]));
		if (im_n == 4) ds_server.dsc_users.put(strrp_args[2], strrp_args[3]);
		System.out.println("EWS at http://127.0.0.1:" + ds_server.m_get_port() + "/EWS/Exchange.asmx, gate at http://127.0.0.1:" + ds_server.m_get_port() + "/");
		if (im_n < strrp_args.length) {
			Properties ds_kdc = new Properties();
			try (InputStream ds_in = Files.newInputStream(Paths.get(strrp_args[im_n + 1]))) {
				ds_kdc.load(ds_in);
			}
			if (System.getProperty("java.security.krb5.conf") == null) System.setProperty("java.security.krb5.conf", ds_kdc.getProperty("krb5conf"));
			String str_at = ds_kdc.getProperty("negotiate", "localhost:443");
			int im_colon = str_at.lastIndexOf(':');
			ds_server.m_serve_negotiate(str_at.substring(0, im_colon), Integer.parseInt(str_at.substring(im_colon + 1)), Paths.get(ds_kdc.getProperty("keystore")),
					ds_kdc.getProperty("storepass").toCharArray(), Paths.get(ds_kdc.getProperty("keytab")), ds_kdc.getProperty("principal"));
			System.out.println("EWS with TLS and Kerberos (" + ds_kdc.getProperty("principal") + ") at https://" + str_at + "/EWS/Exchange.asmx");
		}
	}
}
