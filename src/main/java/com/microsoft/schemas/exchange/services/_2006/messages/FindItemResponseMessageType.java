package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.FindItemParentType;

/**
 * <p>
 * Java class for FindItemResponseMessageType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;FindItemResponseMessageType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}ResponseMessageType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;RootFolder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}FindItemParentType&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindItemResponseMessageType", propOrder = { "rootFolder" })
public class FindItemResponseMessageType extends ResponseMessageType {

	@XmlElement(name = "RootFolder")
	protected FindItemParentType rootFolder;

	/**
	 * Gets the value of the rootFolder property.
	 * 
	 * @return possible object is {@link FindItemParentType }
	 * 
	 */
	public FindItemParentType getRootFolder() {
		return rootFolder;
	}

	/**
	 * Sets the value of the rootFolder property.
	 * 
	 * @param value
	 *            allowed object is {@link FindItemParentType }
	 * 
	 */
	public void setRootFolder(FindItemParentType value) {
		this.rootFolder = value;
	}

}
