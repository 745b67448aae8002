package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for EmailAddressDictionaryEntryType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;EmailAddressDictionaryEntryType&quot;&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *       &lt;attribute name=&quot;Key&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}EmailAddressKeyType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmailAddressDictionaryEntryType", propOrder = { "value" })
public class EmailAddressDictionaryEntryType {

	@XmlValue
	protected String value;

	@XmlAttribute(name = "Key", required = true)
	protected EmailAddressKeyType key;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the key property.
	 * 
	 * @return possible object is {@link EmailAddressKeyType }
	 * 
	 */
	public EmailAddressKeyType getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *            allowed object is {@link EmailAddressKeyType }
	 * 
	 */
	public void setKey(EmailAddressKeyType value) {
		this.key = value;
	}

}
