package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.FolderQueryTraversalType;
import com.microsoft.schemas.exchange.services._2006.types.FolderResponseShapeType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;

/**
 * <p>
 * Java class for FindFolderType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;FindFolderType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}BaseRequestType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;FolderShape&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}FolderResponseShapeType&quot;/&gt;
 *         &lt;element name=&quot;ParentFolderIds&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}NonEmptyArrayOfBaseFolderIdsType&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;Traversal&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}FolderQueryTraversalType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindFolderType", propOrder = { "folderShape", "parentFolderIds" })
public class FindFolderType extends BaseRequestType {

	@XmlElement(name = "FolderShape", required = true)
	protected FolderResponseShapeType folderShape;

	@XmlElement(name = "ParentFolderIds", required = true)
	protected NonEmptyArrayOfBaseFolderIdsType parentFolderIds;

	@XmlAttribute(name = "Traversal", required = true)
	protected FolderQueryTraversalType traversal;

	/**
	 * Sets the value of the folderShape property.
	 * 
	 * @param value
	 *            allowed object is {@link FolderResponseShapeType }
	 * 
	 */
	public void setFolderShape(FolderResponseShapeType value) {
		this.folderShape = value;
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
	 * @return possible object is {@link FolderQueryTraversalType }
	 * 
	 */
	public FolderQueryTraversalType getTraversal() {
		return traversal;
	}

	/**
	 * Sets the value of the traversal property.
	 * 
	 * @param value
	 *            allowed object is {@link FolderQueryTraversalType }
	 * 
	 */
	public void setTraversal(FolderQueryTraversalType value) {
		this.traversal = value;
	}

}
