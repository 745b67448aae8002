package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ItemChangeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ItemChangeType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;choice&gt;
 *           &lt;element name=&quot;ItemId&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemIdType&quot;/&gt;
 *         &lt;/choice&gt;
 *         &lt;element name=&quot;Updates&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}NonEmptyArrayOfItemChangeDescriptionsType&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemChangeType", propOrder = { "itemId", "updates" })
public class ItemChangeType {

	@XmlElements( { @XmlElement(name = "ItemId", type = ItemIdType.class) })
	protected BaseItemIdType itemId;

	@XmlElement(name = "Updates", required = true)
	protected NonEmptyArrayOfItemChangeDescriptionsType updates;

	/**
	 * Gets the value of the itemId property.
	 * 
	 * @return possible object is {@link ItemIdType }
	 * 
	 */
	public BaseItemIdType getItemId() {
		return itemId;
	}

	/**
	 * Sets the value of the itemId property.
	 * 
	 * @param value
	 *            allowed object is {@link ItemIdType }
	 * 
	 */
	public void setItemId(BaseItemIdType value) {
		this.itemId = value;
	}

	/**
	 * Gets the value of the updates property.
	 * 
	 * @return possible object is {@link NonEmptyArrayOfItemChangeDescriptionsType }
	 * 
	 */
	public NonEmptyArrayOfItemChangeDescriptionsType getUpdates() {
		return updates;
	}

	/**
	 * Sets the value of the updates property.
	 * 
	 * @param value
	 *            allowed object is {@link NonEmptyArrayOfItemChangeDescriptionsType }
	 * 
	 */
	public void setUpdates(NonEmptyArrayOfItemChangeDescriptionsType value) {
		this.updates = value;
	}

}
