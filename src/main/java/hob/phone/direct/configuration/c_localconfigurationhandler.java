package hob.phone.direct.configuration;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.core.configuration.c_lineconfiguration;
import hob.phone.core.configuration.ca_configurationhandler;
import hob.tools.CHM;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class for handling all configuration file for the phone line.
 */
public final class c_localconfigurationhandler extends ca_configurationhandler {

	/**
	 * A null configuration means rewrite the file only; otherwise the stored entry with the same
	 * id is updated first. Nothing reaches disk unless bop_write is true, so the update then stays
	 * in memory. Always returns true; failures are thrown.
	 */
	@Override
	public boolean save(ci_lineconfiguration dsp_line_configuration, boolean bop_write) throws c_phoneexception {
		//If method is called with null, only writing to disk is desired. Otherwise the account configuration is updated.
		if (null != dsp_line_configuration) {
			//Obtain the line configuration by it's identificator.
			ci_lineconfiguration orig_configuration = find_lineconfiguration_by_id(dsp_line_configuration.get_lineid());
			orig_configuration.set_values(dsp_line_configuration);
		}

		//The flag for writing the line configuration is checked.
		if (bop_write) {
			//Check the existence of the user directory.
			String str_folder = String.format("%s%s%s", CHM.m_OurHome, File.separator, "hobphone");
			File ds_folder = new File(str_folder);
			if (!ds_folder.exists()) {
				// mkdirs also creates missing parents; failure aborts before any file is opened.
				if (!ds_folder.mkdirs())
					throw new c_phoneexception("Could not create user configuration directory.");
			}
			//Create and open the file.
			File file = new File(ds_folder, "lines.xml");
			BufferedWriter writer = null;
			try {
				// Opening truncates lines.xml, so every call rewrites all lines, not only the
				// changed one.
				FileOutputStream file_outstream = new FileOutputStream(file);
				try {
					// If the UTF-8 writer cannot be created, the platform default charset is used
					// instead.
					writer = new BufferedWriter(new OutputStreamWriter(file_outstream, Charset.forName("UTF-8")));
				} catch (Exception e) {
					writer = new BufferedWriter(new OutputStreamWriter(file_outstream));
				}

				//Write the element start tag.
				//Use static method instead of XPath. XPath is not that vell supported on embedded devices.	
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
				write_element_start(writer, "SIP-profile");
				close_element(writer);
				writer.append("\r\n");

				//Store account information for all lines into the local configuration file.
				for (ci_lineconfiguration line : ds_lineconfigurations) {
					writer.append("  ");
					write_element_start(writer, "profile");
					write_attribute(writer, "id", String.valueOf(line.get_lineid()));
					close_element(writer);

					writer.append("\r\n    ");
					write(writer, "protocolid", line.get_protocolid());

					writer.append("\r\n    ");
					write(writer, "protocolname", line.get_protocolname());

					writer.append("\r\n    ");
					write(writer, "SIP-fullname", line.get_fullname());

					writer.append("\r\n    ");
					write(writer, "SIP-ident", line.get_sipident());

					writer.append("\r\n    ");
					// The password is written as is; the save task only calls this with bop_write
					// true after the user confirms the local storage warning.
					write(writer, "SIP-shared-secret", line.get_password());

					writer.append("\r\n    ");
					write(writer, "SIP-display-number", line.get_displaynumber());

					writer.append("\r\n    ");
					write(writer, "ineta-SIP-gateway", line.get_sipgatewayname());

					writer.append("\r\n    ");
					write(writer, "port-SIP-gateway", line.get_sipgatewayport());

					writer.append("\r\n    ");
					// Booleans are stored as YES or NO; the loader reads anything other than
					// exactly YES as false.
					write(writer, "use-SRTP", line.use_srtp() ? "YES" : "NO");

					writer.append("\r\n    ");
					write(writer, "use-TCP", line.m_usetcp() ? "YES" : "NO");

					writer.append("\r\n    ");
					write(writer, "auto-register", line.is_autoregister() ? "YES" : "NO");

					writer.append("\r\n    ");
					write(writer, "local-address", line.m_getlocaladdress());

					writer.append("\r\n    ");
					write(writer, "outbound-proxy", line.m_getoutboundproxyname());

					writer.append("\r\n    ");
					write(writer, "outbound-proxy-port", line.m_getoutboundproxyport());

					writer.append("\r\n  ");
					write_element_end(writer, "profile");

					writer.append("\r\n");
				}

				write_element_end(writer, "SIP-profile");
				//Need to flush in case we have written any data.
				writer.flush();
				// The writer is closed before codec settings are saved, so those are only written
				// after lines.xml succeeded.
				writer.close();

				//Update codec settings if there has been a update on the account configuration dialog.
				if (null != dsp_line_configuration)
					m_savecodecsettings(dsc_prefsconfig);

			} catch (FileNotFoundException e1) {
				throw new c_phoneexception(e1);
			} catch (IOException e) {
				throw new c_phoneexception(e);
			}
		}
		return true;
	}

	/**
	 * Fields that are null are not written, and the loader then leaves those settings untouched.
	 */
	@Override
	public void save_addressbookconfiguration() throws c_phoneexception {
		//Check the existence of the user directory.
		String str_folder = String.format("%s%s%s", CHM.m_OurHome, File.separator, "hobphone");

		File ds_folder = new File(str_folder);
		if (!ds_folder.exists()) {
			if (!ds_folder.mkdirs())
				throw new c_phoneexception("Could not create user configuration directory.");
		}

		//Create and open the file.
		File file = new File(ds_folder, "addressbook.xml");
		BufferedWriter writer = null;
		try {
			FileOutputStream file_outstream = new FileOutputStream(file);

			writer = new BufferedWriter(new OutputStreamWriter(file_outstream, Charset.forName("UTF-8")));

			//Write the element start tag.
			//Use static method instead of XPath. XPath is not that vell supported on embedded devices.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
			write_element_start(writer, "addressbook");
			close_element(writer);
			writer.write("\r\n");

			//Store addressbook configuration.
			if (ds_addressbookconfiguration.get_type() != null)
				write(writer, "type", ds_addressbookconfiguration.get_type());

			if (ds_addressbookconfiguration.get_url() != null)
				write(writer, "url", ds_addressbookconfiguration.get_url());

			if (ds_addressbookconfiguration.get_authenticationmode() != null)
				write(writer, "authentication-mode", ds_addressbookconfiguration.get_authenticationmode());

			if (ds_addressbookconfiguration.get_username() != null)
				write(writer, "username", ds_addressbookconfiguration.get_username());

			if (ds_addressbookconfiguration.get_connectionmode() != null)
				write(writer, "connection-mode", ds_addressbookconfiguration.get_connectionmode());

			if (ds_addressbookconfiguration.get_currentgateurl() != null)
				write(writer, "gate-url", ds_addressbookconfiguration.get_currentgateurl());

			if (ds_addressbookconfiguration.get_gateusername() != null)
				write(writer, "gate-username", ds_addressbookconfiguration.get_gateusername());

			if (ds_addressbookconfiguration.get_krbtkt_url() != null)
				write(writer, "kdc-url", ds_addressbookconfiguration.get_krbtkt_url());

			write_element_end(writer, "addressbook");

			//Need to flush in case we have written any data.
			writer.flush();
			writer.close();

		} catch (FileNotFoundException e1) {
			throw new c_phoneexception(e1);
		} catch (IOException e) {
			throw new c_phoneexception(e);
		} finally {
			// Closing again after the normal close has no effect; errors from close are ignored.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected final void m_loadaccountconfig() {
		// Matches profile elements at any depth, in document order.
		NodeList nodes = dsc_doc.getDocumentElement().getElementsByTagName("profile");

		//  Iterate over all child elements.
		final int im_length = nodes.getLength();
		// Profiles are matched to existing entries by position i, not by id.
		for (int i = 0; i < im_length; ++i) {
			//  Verify the node type.
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			//  Obtain the unique identifier.
			String id = node.getAttributes().getNamedItem("id").getNodeValue();
			//  Parse the child nodes of this account node.
			c_lineconfiguration line_configuration = null;

			//  This is a check for the already existing sub-nodes, which should be overwritten.
			if (this.ds_lineconfigurations.size() > i) {
				//  Due to we have parsed already existing data, we will overwrite these information.
				line_configuration = this.ds_lineconfigurations.get(i);
				// A reused entry takes the id from the file, whatever id it had before.
				line_configuration.set_lineid(Integer.valueOf(id));

			} else {
				//  This data is completely new. Not existing sub-nodes found.
				line_configuration = new c_lineconfiguration(Integer.valueOf(id), this.dsc_prefsconfig);
				// Extra profiles are appended and surplus entries are kept. Example: 3 entries in
				// memory and 2 profiles in the file overwrite entries 0 and 1, and entry 2 stays.
				this.ds_lineconfigurations.add(line_configuration);
			}

			NodeList items = node.getChildNodes();
			final int im_itemslength = items.getLength();
			for (int j = 0; j < im_itemslength; ++j) {
				Node item = items.item(j);
				if (item.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String item_name = item.getNodeName();
				// Text content is not trimmed, so a value such as " YES" reads as false.
				String item_value = item.getTextContent();

				// Unknown element names are ignored; elements missing from the file leave a reused
				// entry's previous values.
				if (item_name.equals("protocolid")) {
					line_configuration.set_protocolid(item_value);
					//  Identifier of the transport protocol.
				} else if (item_name.equals("protocolname")) {
					line_configuration.set_protocolname(item_value);
					//  Transport protocol name.
				} else if (item_name.equals("SIP-fullname")) {
					line_configuration.set_fullname(item_value);
					//  Full name of the caller.
				} else if (item_name.equals("SIP-ident")) {
					line_configuration.set_sipident(item_value);
					//  Identification name which will used to login the account.
				} else if (item_name.equals("SIP-shared-secret")) {
					line_configuration.set_password(item_value);
					//  Password which will used to login the account.
				} else if (item_name.equals("SIP-display-number")) {
					line_configuration.set_displaynumber(item_value);
					//  Number which will be show as caller number.
				} else if (item_name.equals("ineta-SIP-gateway")) {
					line_configuration.set_sipgatewayname(item_value);
					//  SIP gateway name.
				} else if (item_name.equals("port-SIP-gateway")) {
					line_configuration.set_sipgatewayport(item_value);
					//  SIP gateway port.
				} else if (item_name.equals("use-SRTP")) {
					line_configuration.set_srtp("YES".equals(item_value));
					//  Parameter specified whether the protocol uses encrypted conversations.
				} else if (item_name.equals("use-TCP")) {
					line_configuration.m_settcp("YES".equals(item_value));
					//  Parameter specified whether the protocol uses TCP or UDP.
				} else if (item_name.equals("auto-register")) {
					line_configuration.set_autoregister("YES".equals(item_value));
					//  Parameter specified whether the protocol starts automatically.
				} else if (item_name.equals("local-address")) {
					line_configuration.m_set_localaddress(item_value);
					//  Specific local address that can be used for binding sockets.
				} else if (item_name.equals("outbound-proxy")) {
					line_configuration.m_setoutboundproxyname(item_value);
					//  Outbound proxy server.
				} else if (item_name.equals("outbound-proxy-port")) {
					line_configuration.m_setoutboundproxyport(item_value);
					//  Outbound proxy port.
				}
			}

		}
		//Search for default account
		NodeList ds_daroot = dsc_doc.getDocumentElement().getElementsByTagName("default-account");
		final int im_defacclen = ds_daroot.getLength();
		// Only the first default-account element is used; additional ones are just logged.
		if (im_defacclen > 1) {
			c_debug.m_writetolog(1000, "Multiple \"default-account\" elements found" + " in configuration file."
					+ " Parsing only the first element");
		}

		if (im_defacclen > 0) {
			Node ds_danode = ds_daroot.item(0);

			NodeList dsl_accounts = ds_danode.getChildNodes();

			final int im_itemslength = dsl_accounts.getLength();
			// Exactly one child is required, as in <default-account>2</default-account>; an added
			// comment or element gives the unknown subnodes message and no default.
			if (im_itemslength == 1) {
				Node item = dsl_accounts.item(0);
				try {
					// parseInt does not trim, so " 2" is rejected and the previous default line is
					// kept.
					imc_defaultline = Integer.parseInt(item.getTextContent());
				} catch (NumberFormatException e) {
					c_debug.m_writetolog(1000, "\"default-account\" specifies non-numeric account");
				}
			} else if (im_itemslength == 0) {
				c_debug.m_writetolog(1000, "\"default-account\" node does not specify default account");
			} else {
				c_debug.m_writetolog(1000, "Unknown subnodes found within \"default-account\"");
			}
		}

	}

	@Override
	protected final void m_load_ab_confing() {
		// Lookup order is the user folder, then the working directory, then the classpath root;
		// the first one found is used.
		InputStream ds_addressbook_stream = null;
		try {
			File ds_file = new File(String.format("%s%s%s", CHM.m_OurHome, File.separator, "hobphone"), "addressbook.xml");
			//  A flag for finding the configuration file.
			boolean bo_found = false;
			//  First check the user directory for a configuration file.
			if (ds_file.exists()) {
				ds_addressbook_stream = new BufferedInputStream(new FileInputStream(ds_file));
				bo_found = true;
			}

			if (!bo_found) {
				//  Some of us might be working on a installed home.
				File ds_parent = new File(".");
				ds_file = new File(ds_parent, "addressbook.xml");

				if (ds_file.exists()) {
					ds_addressbook_stream = new BufferedInputStream(new FileInputStream(ds_file));
					bo_found = true;
				}
			}

			if (!bo_found) {
				// Yields null when there is no such resource, and the method then returns with
				// nothing changed.
				ds_addressbook_stream = getClass().getResourceAsStream(String.format("/%s", "addressbook.xml"));
			}
			if (ds_addressbook_stream == null)
				return;

			DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
			//  Reject document type declarations so that no external entities get resolved.
			try {
				// This feature name is parser specific; a parser rejecting it throws
				// ParserConfigurationException, and then only entity reference expansion is turned
				// off.
				docFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				docFac.setExpandEntityReferences(false);
			}
			DocumentBuilder docBuilder = docFac.newDocumentBuilder();
			Document doc = docBuilder.parse(ds_addressbook_stream);

			// Create XPathFactory object
			XPathFactory xpFac = XPathFactory.newInstance();

			XPath xpath = xpFac.newXPath();

			// Complie XPath expression
			XPathExpression exp = xpath.compile("/addressbook/type");
			// Evaluate expression result on XML document
			Node node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			// The XPath returns the first match or null; a missing element leaves that setting
			// unchanged.
			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_type(node.getTextContent());

			exp = xpath.compile("/addressbook/url");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_url(node.getTextContent());

			exp = xpath.compile("/addressbook/authentication-mode");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_authenticationmode(node.getTextContent());

			exp = xpath.compile("/addressbook/username");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_username(node.getTextContent());

			exp = xpath.compile("/addressbook/connection-mode");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_connectionmode(node.getTextContent());

			exp = xpath.compile("/addressbook/gate-url");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_currentgateurl(node.getTextContent());

			exp = xpath.compile("/addressbook/gate-username");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_gateusername(node.getTextContent());

			exp = xpath.compile("/addressbook/kdc-url");

			node = (Node) exp.evaluate(doc, XPathConstants.NODE);

			if (node != null && node.getTextContent() != null)
				ds_addressbookconfiguration.set_krbtkt_url(node.getTextContent());

		} catch (ParserConfigurationException pce) {
			//  Report the exception.
			c_debug.err(this, pce);
		} catch (SAXException e) {
			//  Probably an empty addressbook file has been processed.
			//  Report the exception.
			c_debug.err(this, e);
		} catch (IOException e) {
			//  Report the exception.
			c_debug.err(this, e);
		} catch (XPathExpressionException e) {
			// Errors are only logged and the method returns normally; settings applied before the
			// failure keep their new values.
			c_debug.err(this, e);
		} catch (IllegalArgumentException e) {
			//  XPath query is not supported on embedded systems.
			c_debug.err(this, e);
		} finally {
			//  Clean resources.
			if (ds_addressbook_stream != null)
				try {
					// Closes whichever source was opened; close errors are ignored.
					ds_addressbook_stream.close();
				} catch (IOException e) {
				}
		}

	}
}
