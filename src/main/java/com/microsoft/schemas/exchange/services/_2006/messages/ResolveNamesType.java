package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;
import com.microsoft.schemas.exchange.services._2006.types.ResolveNamesSearchScopeType;

/**
 * <p>
 * Java class for ResolveNamesType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ResolveNamesType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}BaseRequestType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;ParentFolderIds&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}NonEmptyArrayOfBaseFolderIdsType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;UnresolvedEntry&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;ReturnFullContactData&quot; use=&quot;required&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}boolean&quot; /&gt;
 *       &lt;attribute name=&quot;SearchScope&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ResolveNamesSearchScopeType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResolveNamesType", propOrder = { "parentFolderIds", "unresolvedEntry" })
public class ResolveNamesType extends BaseRequestType {

	@XmlElement(name = "ParentFolderIds")
	protected NonEmptyArrayOfBaseFolderIdsType parentFolderIds;

	@XmlElement(name = "UnresolvedEntry", required = true)
	protected String unresolvedEntry;

	@XmlAttribute(name = "ReturnFullContactData", required = true)
	protected Boolean returnFullContactData;

	@XmlAttribute(name = "SearchScope")
	protected ResolveNamesSearchScopeType searchScope;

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
	 * Gets the value of the unresolvedEntry property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUnresolvedEntry() {
		return unresolvedEntry;
	}

	/**
	 * Sets the value of the unresolvedEntry property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUnresolvedEntry(String value) {
		this.unresolvedEntry = value;
	}

	/**
	 * Gets the value of the returnFullContactData property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isReturnFullContactData() {
		if (returnFullContactData == null) {
			return false;
		} else {
			return returnFullContactData;
		}
	}

	/**
	 * Sets the value of the returnFullContactData property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setReturnFullContactData(Boolean value) {
		this.returnFullContactData = value;
	}

	/**
	 * Gets the value of the searchScope property.
	 * 
	 * @return possible object is {@link ResolveNamesSearchScopeType }
	 * 
	 */
	public ResolveNamesSearchScopeType getSearchScope() {
		if (searchScope == null) {
			return ResolveNamesSearchScopeType.ACTIVE_DIRECTORY_CONTACTS;
		} else {
			return searchScope;
		}
	}

	/**
	 * Sets the value of the searchScope property.
	 * 
	 * @param value
	 *            allowed object is {@link ResolveNamesSearchScopeType }
	 * 
	 */
	public void setSearchScope(ResolveNamesSearchScopeType value) {
		this.searchScope = value;
	}

}
