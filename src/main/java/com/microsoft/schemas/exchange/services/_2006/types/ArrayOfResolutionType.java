package com.microsoft.schemas.exchange.services._2006.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfResolutionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ArrayOfResolutionType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;Resolution&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ResolutionType&quot; maxOccurs=&quot;unbounded&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;TotalItemsInView&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}int&quot; /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfResolutionType", propOrder = { "resolution" })
public class ArrayOfResolutionType {

	@XmlElement(name = "Resolution")
	protected List<ResolutionType> resolution;

	@XmlAttribute(name = "TotalItemsInView")
	protected Integer totalItemsInView;

	/**
	 * Gets the value of the resolution property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the resolution property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getResolution().add(newItem);
	 * </pre>
	 * 
	 */
	public List<ResolutionType> getResolution() {
		if (resolution == null) {
			resolution = new ArrayList<ResolutionType>();
		}
		return this.resolution;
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

}
