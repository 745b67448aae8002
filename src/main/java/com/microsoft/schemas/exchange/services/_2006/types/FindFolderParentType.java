package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FindFolderParentType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;FindFolderParentType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;Folders&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ArrayOfFoldersType&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;TotalItemsInView&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}int&quot; /&gt;
 *       &lt;attribute name=&quot;IncludesLastItemInRange&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}boolean&quot; /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindFolderParentType", propOrder = { "folders" })
public class FindFolderParentType {

	@XmlElement(name = "Folders")
	protected ArrayOfFoldersType folders;

	@XmlAttribute(name = "TotalItemsInView")
	protected Integer totalItemsInView;

	@XmlAttribute(name = "IncludesLastItemInRange")
	protected Boolean includesLastItemInRange;

	/**
	 * Gets the value of the folders property.
	 * 
	 * @return possible object is {@link ArrayOfFoldersType }
	 * 
	 */
	public ArrayOfFoldersType getFolders() {
		return folders;
	}

	/**
	 * Sets the value of the folders property.
	 * 
	 * @param value
	 *            allowed object is {@link ArrayOfFoldersType }
	 * 
	 */
	public void setFolders(ArrayOfFoldersType value) {
		this.folders = value;
	}

	/**
	 * Gets the value of the totalItemsInView property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTotalItemsInView() {
		return totalItemsInView;
	}

	/**
	 * Sets the value of the totalItemsInView property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setTotalItemsInView(Integer value) {
		this.totalItemsInView = value;
	}

	/**
	 * Gets the value of the includesLastItemInRange property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean getIncludesLastItemInRange() {
		return includesLastItemInRange;
	}

	/**
	 * Sets the value of the includesLastItemInRange property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIncludesLastItemInRange(Boolean value) {
		this.includesLastItemInRange = value;
	}

}
