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
 * Java class for ArrayOfRealItemsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ArrayOfRealItemsType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;&gt;
 *       &lt;choice maxOccurs=&quot;unbounded&quot;&gt;
 *         &lt;element name=&quot;Item&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemType&quot;/&gt;
 *         &lt;element name=&quot;Message&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MessageType&quot;/&gt;
 *         &lt;element name=&quot;MeetingMessage&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingMessageType&quot;/&gt;
 *         &lt;element name=&quot;MeetingRequest&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingRequestMessageType&quot;/&gt;
 *         &lt;element name=&quot;MeetingResponse&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingResponseMessageType&quot;/&gt;
 *         &lt;element name=&quot;MeetingCancellation&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingCancellationMessageType&quot;/&gt;
 *         &lt;element name=&quot;Task&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}TaskType&quot;/&gt;
 *         &lt;element name=&quot;DistributionList&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DistributionListType&quot;/&gt;
 *         &lt;element name=&quot;PostItem&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}PostItemType&quot;/&gt;
 *         &lt;element name=&quot;CalendarItem&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}CalendarItemType&quot;/&gt;
 *         &lt;element name=&quot;Contact&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ContactItemType&quot;/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRealItemsType", propOrder = { "itemOrMessageOrCalendarItem" })
public class ArrayOfRealItemsType {

	// Each element name picks the Java class on reading, and each entry's runtime class picks the
	// element name on writing. "Item" has no explicit type, so it binds to the list's element
	// type, ItemType. The order of these annotations does not matter. Entries keep the document
	// order of the unbounded choice, so mixed kinds can alternate freely.
	@XmlElements( { @XmlElement(name = "MeetingMessage", type = MeetingMessageType.class), @XmlElement(name = "MeetingResponse", type = MeetingResponseMessageType.class), @XmlElement(name = "MeetingRequest", type = MeetingRequestMessageType.class), @XmlElement(name = "PostItem", type = PostItemType.class), @XmlElement(name = "Contact", type = ContactItemType.class), @XmlElement(name = "Message", type = MessageType.class), @XmlElement(name = "DistributionList", type = DistributionListType.class), @XmlElement(name = "Item"), @XmlElement(name = "MeetingCancellation", type = MeetingCancellationMessageType.class), @XmlElement(name = "Task", type = TaskType.class), @XmlElement(name = "CalendarItem", type = CalendarItemType.class) })
	protected List<ItemType> itemOrMessageOrCalendarItem;

	/**
	 * Gets the value of the itemOrMessageOrCalendarItem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the itemOrMessageOrCalendarItem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItemOrMessageOrCalendarItem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ItemType } {@link MeetingMessageType } {@link MeetingResponseMessageType } {@link MeetingRequestMessageType } {@link PostItemType } {@link ContactItemType } {@link MessageType } {@link DistributionListType } {@link MeetingCancellationMessageType } {@link TaskType } {@link CalendarItemType }
	 * 
	 * 
	 */
	public List<ItemType> getItemOrMessageOrCalendarItem() {
		// With FIELD access JAXB sets the field directly, so it stays null when no child element
		// was read. Creating the list on first access means callers never get null.
		if (itemOrMessageOrCalendarItem == null) {
			itemOrMessageOrCalendarItem = new ArrayList<ItemType>();
		}
		// This is the live list: adding or removing entries changes what is marshalled. An empty
		// list gives an element with no children.
		return this.itemOrMessageOrCalendarItem;
	}

}
