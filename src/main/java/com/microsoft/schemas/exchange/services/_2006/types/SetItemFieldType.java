package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SetItemFieldType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;SetItemFieldType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemChangeDescriptionType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;choice&gt;
 *           &lt;element name=&quot;Item&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemType&quot;/&gt;
 *           &lt;element name=&quot;Message&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MessageType&quot;/&gt;
 *           &lt;element name=&quot;CalendarItem&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}CalendarItemType&quot;/&gt;
 *           &lt;element name=&quot;Contact&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ContactItemType&quot;/&gt;
 *           &lt;element name=&quot;DistributionList&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}DistributionListType&quot;/&gt;
 *           &lt;element name=&quot;MeetingMessage&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingMessageType&quot;/&gt;
 *           &lt;element name=&quot;MeetingRequest&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingRequestMessageType&quot;/&gt;
 *           &lt;element name=&quot;MeetingResponse&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingResponseMessageType&quot;/&gt;
 *           &lt;element name=&quot;MeetingCancellation&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}MeetingCancellationMessageType&quot;/&gt;
 *           &lt;element name=&quot;Task&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}TaskType&quot;/&gt;
 *           &lt;element name=&quot;PostItem&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}PostItemType&quot;/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetItemFieldType", propOrder = { "item" })
public class SetItemFieldType extends ItemChangeDescriptionType {

	@XmlElements( { @XmlElement(name = "Item", type = ItemType.class), @XmlElement(name = "Message", type = MessageType.class), @XmlElement(name = "CalendarItem", type = CalendarItemType.class), @XmlElement(name = "Contact", type = ContactItemType.class), @XmlElement(name = "DistributionList", type = DistributionListType.class), @XmlElement(name = "MeetingMessage", type = MeetingMessageType.class), @XmlElement(name = "MeetingRequest", type = MeetingRequestMessageType.class), @XmlElement(name = "MeetingResponse", type = MeetingResponseMessageType.class), @XmlElement(name = "MeetingCancellation", type = MeetingCancellationMessageType.class), @XmlElement(name = "Task", type = TaskType.class), @XmlElement(name = "PostItem", type = PostItemType.class) })
	protected ItemType item;

	/**
	 * Gets the value of the item property.
	 * 
	 * @return possible object is {@link ItemType } {@link MessageType } {@link CalendarItemType } {@link ContactItemType } {@link DistributionListType } {@link MeetingMessageType } {@link MeetingRequestMessageType } {@link MeetingResponseMessageType } {@link MeetingCancellationMessageType } {@link TaskType } {@link PostItemType }
	 * 
	 */
	public ItemType getItem() {
		return item;
	}

}
