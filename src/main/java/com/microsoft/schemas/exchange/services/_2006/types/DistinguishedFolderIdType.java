package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DistinguishedFolderIdType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;DistinguishedFolderIdType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}BaseFolderIdType&quot;&gt;
 *       &lt;attribute name=&quot;Id&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DistinguishedFolderIdNameType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistinguishedFolderIdType")
public class DistinguishedFolderIdType extends BaseFolderIdType {

	@XmlAttribute(name = "Id", required = true)
	protected DistinguishedFolderIdNameType id;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link DistinguishedFolderIdNameType }
	 * 
	 */
	public DistinguishedFolderIdNameType getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link DistinguishedFolderIdNameType }
	 * 
	 */
	public void setId(DistinguishedFolderIdNameType value) {
		this.id = value;
	}

}
