package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ResolutionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ResolutionType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;Mailbox&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}EmailAddressType&quot;/&gt;
 *         &lt;element name=&quot;Contact&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ContactItemType&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResolutionType", propOrder = { "mailbox", "contact" })
public class ResolutionType {

	@XmlElement(name = "Mailbox", required = true)
	protected EmailAddressType mailbox;

	@XmlElement(name = "Contact")
	protected ContactItemType contact;

	/**
	 * Gets the value of the mailbox property.
	 * 
	 * @return possible object is {@link EmailAddressType }
	 * 
	 */
	public EmailAddressType getMailbox() {
		return mailbox;
	}

	/**
	 * Sets the value of the mailbox property.
	 * 
	 * @param value
	 *            allowed object is {@link EmailAddressType }
	 * 
	 */
	public void setMailbox(EmailAddressType value) {
		this.mailbox = value;
	}

	/**
	 * Gets the value of the contact property.
	 * 
	 * @return possible object is {@link ContactItemType }
	 * 
	 */
	public ContactItemType getContact() {
		return contact;
	}

	/**
	 * Sets the value of the contact property.
	 * 
	 * @param value
	 *            allowed object is {@link ContactItemType }
	 * 
	 */
	public void setContact(ContactItemType value) {
		this.contact = value;
	}

}
