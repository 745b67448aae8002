package com.microsoft.schemas.exchange.services._2006.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for NonEmptyArrayOfItemChangeDescriptionsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;NonEmptyArrayOfItemChangeDescriptionsType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs=&quot;unbounded&quot;&gt;
 *           &lt;element name=&quot;SetItemField&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}SetItemFieldType&quot;/&gt;
 *           &lt;element name=&quot;DeleteItemField&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DeleteItemFieldType&quot;/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NonEmptyArrayOfItemChangeDescriptionsType", propOrder = { "appendToItemFieldOrSetItemFieldOrDeleteItemField" })
public class NonEmptyArrayOfItemChangeDescriptionsType {

	@XmlElements( { @XmlElement(name = "SetItemField", type = SetItemFieldType.class), @XmlElement(name = "DeleteItemField", type = DeleteItemFieldType.class) })
	protected List<ItemChangeDescriptionType> appendToItemFieldOrSetItemFieldOrDeleteItemField;

	/**
	 * Gets the value of the appendToItemFieldOrSetItemFieldOrDeleteItemField property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the appendToItemFieldOrSetItemFieldOrDeleteItemField property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add(newItem);
	 * </pre>
	 * 
	 */
	public List<ItemChangeDescriptionType> getAppendToItemFieldOrSetItemFieldOrDeleteItemField() {
		if (appendToItemFieldOrSetItemFieldOrDeleteItemField == null) {
			appendToItemFieldOrSetItemFieldOrDeleteItemField = new ArrayList<ItemChangeDescriptionType>();
		}
		return this.appendToItemFieldOrSetItemFieldOrDeleteItemField;
	}

}
