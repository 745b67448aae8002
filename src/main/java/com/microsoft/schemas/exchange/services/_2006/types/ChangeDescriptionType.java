package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ChangeDescriptionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ChangeDescriptionType&quot; abstract=&quot;true&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}Path&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChangeDescriptionType", propOrder = { "path" })
@XmlSeeAlso( { ItemChangeDescriptionType.class })
public abstract class ChangeDescriptionType {

	@XmlElementRef(name = "Path", namespace = "http://schemas.microsoft.com/exchange/services/2006/types", type = JAXBElement.class)
	protected JAXBElement<? extends BasePathToElementType> path;

	/**
	 * Gets the value of the path property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link PathToExtendedFieldType }{@code >} {@link JAXBElement }{@code <}{@link PathToUnindexedFieldType }{@code >} {@link JAXBElement }{@code <}{@link PathToIndexedFieldType }{@code >} {@link JAXBElement }{@code <}{@link BasePathToElementType }{@code >}
	 * 
	 */
	public JAXBElement<? extends BasePathToElementType> getPath() {
		return path;
	}

}
