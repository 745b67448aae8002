package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TargetFolderIdType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;TargetFolderIdType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;FolderId&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}FolderIdType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;DistinguishedFolderId&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DistinguishedFolderIdType&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TargetFolderIdType", propOrder = { "folderId", "distinguishedFolderId" })
public class TargetFolderIdType {

	@XmlElement(name = "FolderId")
	protected FolderIdType folderId;

	@XmlElement(name = "DistinguishedFolderId")
	protected DistinguishedFolderIdType distinguishedFolderId;

	/**
	 * Gets the value of the folderId property.
	 * 
	 * @return possible object is {@link FolderIdType }
	 * 
	 */
	public FolderIdType getFolderId() {
		return folderId;
	}

	/**
	 * Sets the value of the folderId property.
	 * 
	 * @param value
	 *            allowed object is {@link FolderIdType }
	 * 
	 */
	public void setFolderId(FolderIdType value) {
		this.folderId = value;
	}

}
