package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ExtendedPropertyType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ExtendedPropertyType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;ExtendedFieldURI&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}PathToExtendedFieldType&quot;/&gt;
 *         &lt;element name=&quot;Value&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedPropertyType", propOrder = { "extendedFieldURI", "value" })
public class ExtendedPropertyType {

	@XmlElement(name = "ExtendedFieldURI", required = true)
	protected PathToExtendedFieldType extendedFieldURI;

	@XmlElement(name = "Value")
	protected String value;

	/**
	 * Sets the value of the extendedFieldURI property.
	 * 
	 * @param value
	 *            allowed object is {@link PathToExtendedFieldType }
	 * 
	 */
	public void setExtendedFieldURI(PathToExtendedFieldType value) {
		this.extendedFieldURI = value;
	}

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

}
