package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.ItemQueryTraversalType;
import com.microsoft.schemas.exchange.services._2006.types.ItemResponseShapeType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;

/**
 * <p>
 * Java class for FindItemType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;FindItemType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}BaseRequestType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;ItemShape&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemResponseShapeType&quot;/&gt;
 *         &lt;element name=&quot;ParentFolderIds&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}NonEmptyArrayOfBaseFolderIdsType&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;Traversal&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemQueryTraversalType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindItemType", propOrder = { "itemShape", "parentFolderIds" })
public class FindItemType extends BaseRequestType {

	@XmlElement(name = "ItemShape", required = true)
	protected ItemResponseShapeType itemShape;

	@XmlElement(name = "ParentFolderIds", required = true)
	protected NonEmptyArrayOfBaseFolderIdsType parentFolderIds;

	@XmlAttribute(name = "Traversal", required = true)
	protected ItemQueryTraversalType traversal;

	/**
	 * Sets the value of the itemShape property.
	 * 
	 * @param value
	 *            allowed object is {@link ItemResponseShapeType }
	 * 
	 */
	public void setItemShape(ItemResponseShapeType value) {
		this.itemShape = value;
	}

	/**
	 * Gets the value of the parentFolderIds property.
	 * 
	 * @return possible object is {@link NonEmptyArrayOfBaseFolderIdsType }
	 * 
	 */
	public NonEmptyArrayOfBaseFolderIdsType getParentFolderIds() {
		return parentFolderIds;
	}

	/**
	 * Sets the value of the parentFolderIds property.
	 * 
	 * @param value
	 *            allowed object is {@link NonEmptyArrayOfBaseFolderIdsType }
	 * 
	 */
	public void setParentFolderIds(NonEmptyArrayOfBaseFolderIdsType value) {
		this.parentFolderIds = value;
	}

	/**
	 * Gets the value of the traversal property.
	 * 
	 * @return possible object is {@link ItemQueryTraversalType }
	 * 
	 */
	public ItemQueryTraversalType getTraversal() {
		return traversal;
	}

	/**
	 * Sets the value of the traversal property.
	 * 
	 * @param value
	 *            allowed object is {@link ItemQueryTraversalType }
	 * 
	 */
	public void setTraversal(ItemQueryTraversalType value) {
		this.traversal = value;
	}

}
