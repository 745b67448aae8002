package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;

/**
 * <p>
 * Java class for ResponseMessageType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ResponseMessageType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;MessageText&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;ResponseCode&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;DescriptiveLinkKey&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}int&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;ResponseClass&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ResponseClassType&quot; /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseMessageType", propOrder = { "messageText", "responseCode", "descriptiveLinkKey" })
@XmlSeeAlso( { FindFolderResponseMessageType.class, FindItemResponseMessageType.class, ResolveNamesResponseMessageType.class, ItemInfoResponseMessageType.class })
public class ResponseMessageType {

	@XmlElement(name = "MessageText")
	protected String messageText;

	@XmlElement(name = "ResponseCode")
	protected String responseCode;

	@XmlElement(name = "DescriptiveLinkKey")
	protected Integer descriptiveLinkKey;

	@XmlAttribute(name = "ResponseClass", required = true)
	protected ResponseClassType responseClass;

	/**
	 * Sets the value of the messageText property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessageText(String value) {
		this.messageText = value;
	}

	/**
	 * Gets the value of the responseCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * Sets the value of the responseCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResponseCode(String value) {
		this.responseCode = value;
	}

	/**
	 * Gets the value of the responseClass property.
	 * 
	 * @return possible object is {@link ResponseClassType }
	 * 
	 */
	public ResponseClassType getResponseClass() {
		return responseClass;
	}

	/**
	 * Sets the value of the responseClass property.
	 * 
	 * @param value
	 *            allowed object is {@link ResponseClassType }
	 * 
	 */
	public void setResponseClass(ResponseClassType value) {
		this.responseClass = value;
	}

}
