package com.microsoft.schemas.exchange.services._2006.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfFoldersType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ArrayOfFoldersType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs=&quot;unbounded&quot;&gt;
 *           &lt;element name=&quot;Folder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}FolderType&quot;/&gt;
 *           &lt;element name=&quot;CalendarFolder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}CalendarFolderType&quot;/&gt;
 *           &lt;element name=&quot;ContactsFolder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ContactsFolderType&quot;/&gt;
 *           &lt;element name=&quot;SearchFolder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}SearchFolderType&quot;/&gt;
 *           &lt;element name=&quot;TasksFolder&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}TasksFolderType&quot;/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFoldersType", propOrder = { "folderOrCalendarFolderOrContactsFolder" })
public class ArrayOfFoldersType {

	@XmlElements( { @XmlElement(name = "Folder", type = FolderType.class), @XmlElement(name = "CalendarFolder", type = CalendarFolderType.class), @XmlElement(name = "ContactsFolder", type = ContactsFolderType.class), @XmlElement(name = "SearchFolder", type = SearchFolderType.class), @XmlElement(name = "TasksFolder", type = TasksFolderType.class) })
	protected List<BaseFolderType> folderOrCalendarFolderOrContactsFolder;

	/**
	 * Gets the value of the folderOrCalendarFolderOrContactsFolder property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the folderOrCalendarFolderOrContactsFolder property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFolderOrCalendarFolderOrContactsFolder().add(newItem);
	 * </pre>
	 * 
	 */
	public List<BaseFolderType> getFolderOrCalendarFolderOrContactsFolder() {
		if (folderOrCalendarFolderOrContactsFolder == null) {
			folderOrCalendarFolderOrContactsFolder = new ArrayList<BaseFolderType>();
		}
		return this.folderOrCalendarFolderOrContactsFolder;
	}

}
