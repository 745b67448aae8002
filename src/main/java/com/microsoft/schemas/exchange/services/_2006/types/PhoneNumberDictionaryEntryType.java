package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for PhoneNumberDictionaryEntryType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;PhoneNumberDictionaryEntryType&quot;&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *       &lt;attribute name=&quot;Key&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}PhoneNumberKeyType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PhoneNumberDictionaryEntryType", propOrder = { "value" })
public class PhoneNumberDictionaryEntryType {

	@XmlValue
	protected String value;

	@XmlAttribute(name = "Key", required = true)
	protected PhoneNumberKeyType key;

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
	 * @return possible object is {@link PhoneNumberKeyType }
	 * 
	 */
	public PhoneNumberKeyType getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *            allowed object is {@link PhoneNumberKeyType }
	 * 
	 */
	public void setKey(PhoneNumberKeyType value) {
		this.key = value;
	}

}
