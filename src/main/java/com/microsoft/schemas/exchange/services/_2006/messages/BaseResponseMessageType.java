package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BaseResponseMessageType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;BaseResponseMessageType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;ResponseMessages&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}ArrayOfResponseMessagesType&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseResponseMessageType", propOrder = { "responseMessages" })
@XmlSeeAlso( { FindFolderResponseType.class, FindItemResponseType.class, ResolveNamesResponseType.class, UpdateItemResponseType.class })
public class BaseResponseMessageType {

	@XmlElement(name = "ResponseMessages", required = true)
	protected ArrayOfResponseMessagesType responseMessages;

	/**
	 * Gets the value of the responseMessages property.
	 * 
	 * @return possible object is {@link ArrayOfResponseMessagesType }
	 * 
	 */
	public ArrayOfResponseMessagesType getResponseMessages() {
		return responseMessages;
	}

	/**
	 * Sets the value of the responseMessages property.
	 * 
	 * @param value
	 *            allowed object is {@link ArrayOfResponseMessagesType }
	 * 
	 */
	public void setResponseMessages(ArrayOfResponseMessagesType value) {
		this.responseMessages = value;
	}

}
