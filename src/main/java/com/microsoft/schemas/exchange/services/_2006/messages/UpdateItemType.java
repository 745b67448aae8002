package com.microsoft.schemas.exchange.services._2006.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.microsoft.schemas.exchange.services._2006.types.ConflictResolutionType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfItemChangesType;
import com.microsoft.schemas.exchange.services._2006.types.TargetFolderIdType;

/**
 * <p>
 * Java class for UpdateItemType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;UpdateItemType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/messages}BaseRequestType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;SavedItemFolderId&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}TargetFolderIdType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;ItemChanges&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}NonEmptyArrayOfItemChangesType&quot;/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name=&quot;ConflictResolution&quot; use=&quot;required&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ConflictResolutionType&quot; /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateItemType", propOrder = { "savedItemFolderId", "itemChanges" })
public class UpdateItemType extends BaseRequestType {

	@XmlElement(name = "SavedItemFolderId")
	protected TargetFolderIdType savedItemFolderId;

	@XmlElement(name = "ItemChanges", required = true)
	protected NonEmptyArrayOfItemChangesType itemChanges;

	@XmlAttribute(name = "ConflictResolution", required = true)
	protected ConflictResolutionType conflictResolution;

	/**
	 * Sets the value of the savedItemFolderId property.
	 * 
	 * @param value
	 *            allowed object is {@link TargetFolderIdType }
	 * 
	 */
	public void setSavedItemFolderId(TargetFolderIdType value) {
		this.savedItemFolderId = value;
	}

	/**
	 * Gets the value of the itemChanges property.
	 * 
	 * @return possible object is {@link NonEmptyArrayOfItemChangesType }
	 * 
	 */
	public NonEmptyArrayOfItemChangesType getItemChanges() {
		return itemChanges;
	}

	/**
	 * Sets the value of the itemChanges property.
	 * 
	 * @param value
	 *            allowed object is {@link NonEmptyArrayOfItemChangesType }
	 * 
	 */
	public void setItemChanges(NonEmptyArrayOfItemChangesType value) {
		this.itemChanges = value;
	}

	/**
	 * Gets the value of the conflictResolution property.
	 * 
	 * @return possible object is {@link ConflictResolutionType }
	 * 
	 */
	public ConflictResolutionType getConflictResolution() {
		return conflictResolution;
	}

	/**
	 * Sets the value of the conflictResolution property.
	 * 
	 * @param value
	 *            allowed object is {@link ConflictResolutionType }
	 * 
	 */
	public void setConflictResolution(ConflictResolutionType value) {
		this.conflictResolution = value;
	}

}
