package com.microsoft.schemas.exchange.services._2006.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ItemType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ItemType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;ItemId&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemIdType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;ItemClass&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;ExtendedProperty&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ExtendedPropertyType&quot; maxOccurs=&quot;unbounded&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemType", propOrder = { "itemId", "itemClass", "extendedProperty" })
@XmlSeeAlso( { MessageType.class, CalendarItemType.class, ContactItemType.class, DistributionListType.class, PostItemType.class, TaskType.class })
public class ItemType {

	@XmlElement(name = "ItemId")
	protected ItemIdType itemId;

	@XmlElement(name = "ItemClass")
	protected String itemClass;

	@XmlElement(name = "ExtendedProperty")
	protected List<ExtendedPropertyType> extendedProperty;

	/**
	 * Gets the value of the itemId property.
	 * 
	 * @return possible object is {@link ItemIdType }
	 * 
	 */
	public ItemIdType getItemId() {
		return itemId;
	}

	/**
	 * Sets the value of the itemId property.
	 * 
	 * @param value
	 *            allowed object is {@link ItemIdType }
	 * 
	 */
	public void setItemId(ItemIdType value) {
		this.itemId = value;
	}

	/**
	 * Gets the value of the itemClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getItemClass() {
		return itemClass;
	}

	/**
	 * Sets the value of the itemClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setItemClass(String value) {
		this.itemClass = value;
	}

	/**
	 * Gets the value of the extendedProperty property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the extendedProperty property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExtendedProperty().add(newItem);
	 * </pre>
	 * 
	 */
	public List<ExtendedPropertyType> getExtendedProperty() {
		if (extendedProperty == null) {
			extendedProperty = new ArrayList<ExtendedPropertyType>();
		}
		return this.extendedProperty;
	}

}
