package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ItemResponseShapeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ItemResponseShapeType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;BaseShape&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DefaultShapeNamesType&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemResponseShapeType", propOrder = { "baseShape" })
public class ItemResponseShapeType {

	@XmlElement(name = "BaseShape", required = true)
	protected DefaultShapeNamesType baseShape;

	/**
	 * Gets the value of the baseShape property.
	 * 
	 * @return possible object is {@link DefaultShapeNamesType }
	 * 
	 */
	public DefaultShapeNamesType getBaseShape() {
		return baseShape;
	}

	/**
	 * Sets the value of the baseShape property.
	 * 
	 * @param value
	 *            allowed object is {@link DefaultShapeNamesType }
	 * 
	 */
	public void setBaseShape(DefaultShapeNamesType value) {
		this.baseShape = value;
	}

}
