package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EmailAddressType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;EmailAddressType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;Name&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;EmailAddress&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;RoutingType&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;MailboxType&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MailboxTypeType&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmailAddressType", propOrder = { "name", "emailAddress", "routingType", "mailboxType" })
public class EmailAddressType {

	@XmlElement(name = "Name")
	protected String name;

	@XmlElement(name = "EmailAddress")
	protected String emailAddress;

	@XmlElement(name = "RoutingType")
	protected String routingType;

	@XmlElement(name = "MailboxType")
	protected MailboxTypeType mailboxType;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Sets the value of the emailAddress property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	/**
	 * Sets the value of the routingType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRoutingType(String value) {
		this.routingType = value;
	}

	/**
	 * Gets the value of the mailboxType property.
	 * 
	 * @return possible object is {@link MailboxTypeType }
	 * 
	 */
	public MailboxTypeType getMailboxType() {
		return mailboxType;
	}

	/**
	 * Sets the value of the mailboxType property.
	 * 
	 * @param value
	 *            allowed object is {@link MailboxTypeType }
	 * 
	 */
	public void setMailboxType(MailboxTypeType value) {
		this.mailboxType = value;
	}

}
