package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PathToExtendedFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;PathToExtendedFieldType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}BasePathToElementType&quot;&gt;
 *       &lt;attribute name=&quot;PropertyTag&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; /&gt;
 *       &lt;attribute name=&quot;PropertyType&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MapiPropertyTypeType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathToExtendedFieldType")
public class PathToExtendedFieldType extends BasePathToElementType {

	@XmlAttribute(name = "PropertyTag")
	protected String propertyTag;

	@XmlAttribute(name = "PropertyType", required = true)
	protected MapiPropertyTypeType propertyType;

	/**
	 * Gets the value of the propertyTag property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPropertyTag() {
		return propertyTag;
	}

	/**
	 * Sets the value of the propertyTag property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPropertyTag(String value) {
		this.propertyTag = value;
	}

	/**
	 * Sets the value of the propertyType property.
	 * 
	 * @param value
	 *            allowed object is {@link MapiPropertyTypeType }
	 * 
	 */
	public void setPropertyType(MapiPropertyTypeType value) {
		this.propertyType = value;
	}

}
