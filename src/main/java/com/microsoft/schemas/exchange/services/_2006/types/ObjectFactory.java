package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.microsoft.schemas.exchange.services._2006.types package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Path_QNAME = new QName("http://schemas.microsoft.com/exchange/services/2006/types", "Path");
	private final static QName _FieldURI_QNAME = new QName("http://schemas.microsoft.com/exchange/services/2006/types", "FieldURI");
	private final static QName _IndexedFieldURI_QNAME = new QName("http://schemas.microsoft.com/exchange/services/2006/types", "IndexedFieldURI");
	private final static QName _ExtendedFieldURI_QNAME = new QName("http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.microsoft.schemas.exchange.services._2006.types
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link RequestServerVersion }
	 * 
	 */
	public RequestServerVersion createRequestServerVersion() {
		return new RequestServerVersion();
	}

	/**
	 * Create an instance of {@link ServerVersionInfo }
	 * 
	 */
	public ServerVersionInfo createServerVersionInfo() {
		return new ServerVersionInfo();
	}

	/**
	 * Create an instance of {@link AcceptItemType }
	 * 
	 */
	public AcceptItemType createAcceptItemType() {
		return new AcceptItemType();
	}

	/**
	 * Create an instance of {@link ArrayOfFoldersType }
	 * 
	 */
	public ArrayOfFoldersType createArrayOfFoldersType() {
		return new ArrayOfFoldersType();
	}

	/**
	 * Create an instance of {@link ArrayOfRealItemsType }
	 * 
	 */
	public ArrayOfRealItemsType createArrayOfRealItemsType() {
		return new ArrayOfRealItemsType();
	}

	/**
	 * Create an instance of {@link ArrayOfResolutionType }
	 * 
	 */
	public ArrayOfResolutionType createArrayOfResolutionType() {
		return new ArrayOfResolutionType();
	}

	/**
	 * Create an instance of {@link CalendarFolderType }
	 * 
	 */
	public CalendarFolderType createCalendarFolderType() {
		return new CalendarFolderType();
	}

	/**
	 * Create an instance of {@link CalendarItemType }
	 * 
	 */
	public CalendarItemType createCalendarItemType() {
		return new CalendarItemType();
	}

	/**
	 * Create an instance of {@link CancelCalendarItemType }
	 * 
	 */
	public CancelCalendarItemType createCancelCalendarItemType() {
		return new CancelCalendarItemType();
	}

	/**
	 * Create an instance of {@link CompleteNameType }
	 * 
	 */
	public CompleteNameType createCompleteNameType() {
		return new CompleteNameType();
	}

	/**
	 * Create an instance of {@link ContactItemType }
	 * 
	 */
	public ContactItemType createContactItemType() {
		return new ContactItemType();
	}

	/**
	 * Create an instance of {@link ContactsFolderType }
	 * 
	 */
	public ContactsFolderType createContactsFolderType() {
		return new ContactsFolderType();
	}

	/**
	 * Create an instance of {@link DeclineItemType }
	 * 
	 */
	public DeclineItemType createDeclineItemType() {
		return new DeclineItemType();
	}

	/**
	 * Create an instance of {@link DeleteItemFieldType }
	 * 
	 */
	public DeleteItemFieldType createDeleteItemFieldType() {
		return new DeleteItemFieldType();
	}

	/**
	 * Create an instance of {@link DistinguishedFolderIdType }
	 * 
	 */
	public DistinguishedFolderIdType createDistinguishedFolderIdType() {
		return new DistinguishedFolderIdType();
	}

	/**
	 * Create an instance of {@link DistributionListType }
	 * 
	 */
	public DistributionListType createDistributionListType() {
		return new DistributionListType();
	}

	/**
	 * Create an instance of {@link EmailAddressDictionaryEntryType }
	 * 
	 */
	public EmailAddressDictionaryEntryType createEmailAddressDictionaryEntryType() {
		return new EmailAddressDictionaryEntryType();
	}

	/**
	 * Create an instance of {@link EmailAddressDictionaryType }
	 * 
	 */
	public EmailAddressDictionaryType createEmailAddressDictionaryType() {
		return new EmailAddressDictionaryType();
	}

	/**
	 * Create an instance of {@link EmailAddressType }
	 * 
	 */
	public EmailAddressType createEmailAddressType() {
		return new EmailAddressType();
	}

	/**
	 * Create an instance of {@link ExtendedPropertyType }
	 * 
	 */
	public ExtendedPropertyType createExtendedPropertyType() {
		return new ExtendedPropertyType();
	}

	/**
	 * Create an instance of {@link FindFolderParentType }
	 * 
	 */
	public FindFolderParentType createFindFolderParentType() {
		return new FindFolderParentType();
	}

	/**
	 * Create an instance of {@link FindItemParentType }
	 * 
	 */
	public FindItemParentType createFindItemParentType() {
		return new FindItemParentType();
	}

	/**
	 * Create an instance of {@link FolderIdType }
	 * 
	 */
	public FolderIdType createFolderIdType() {
		return new FolderIdType();
	}

	/**
	 * Create an instance of {@link FolderResponseShapeType }
	 * 
	 */
	public FolderResponseShapeType createFolderResponseShapeType() {
		return new FolderResponseShapeType();
	}

	/**
	 * Create an instance of {@link FolderType }
	 * 
	 */
	public FolderType createFolderType() {
		return new FolderType();
	}

	/**
	 * Create an instance of {@link ForwardItemType }
	 * 
	 */
	public ForwardItemType createForwardItemType() {
		return new ForwardItemType();
	}

	/**
	 * Create an instance of {@link ItemChangeType }
	 * 
	 */
	public ItemChangeType createItemChangeType() {
		return new ItemChangeType();
	}

	/**
	 * Create an instance of {@link ItemIdType }
	 * 
	 */
	public ItemIdType createItemIdType() {
		return new ItemIdType();
	}

	/**
	 * Create an instance of {@link ItemResponseShapeType }
	 * 
	 */
	public ItemResponseShapeType createItemResponseShapeType() {
		return new ItemResponseShapeType();
	}

	/**
	 * Create an instance of {@link ItemType }
	 * 
	 */
	public ItemType createItemType() {
		return new ItemType();
	}

	/**
	 * Create an instance of {@link MeetingCancellationMessageType }
	 * 
	 */
	public MeetingCancellationMessageType createMeetingCancellationMessageType() {
		return new MeetingCancellationMessageType();
	}

	/**
	 * Create an instance of {@link MeetingMessageType }
	 * 
	 */
	public MeetingMessageType createMeetingMessageType() {
		return new MeetingMessageType();
	}

	/**
	 * Create an instance of {@link MeetingRequestMessageType }
	 * 
	 */
	public MeetingRequestMessageType createMeetingRequestMessageType() {
		return new MeetingRequestMessageType();
	}

	/**
	 * Create an instance of {@link MeetingResponseMessageType }
	 * 
	 */
	public MeetingResponseMessageType createMeetingResponseMessageType() {
		return new MeetingResponseMessageType();
	}

	/**
	 * Create an instance of {@link MessageType }
	 * 
	 */
	public MessageType createMessageType() {
		return new MessageType();
	}

	/**
	 * Create an instance of {@link NonEmptyArrayOfAllItemsType }
	 * 
	 */
	public NonEmptyArrayOfAllItemsType createNonEmptyArrayOfAllItemsType() {
		return new NonEmptyArrayOfAllItemsType();
	}

	/**
	 * Create an instance of {@link NonEmptyArrayOfBaseFolderIdsType }
	 * 
	 */
	public NonEmptyArrayOfBaseFolderIdsType createNonEmptyArrayOfBaseFolderIdsType() {
		return new NonEmptyArrayOfBaseFolderIdsType();
	}

	/**
	 * Create an instance of {@link NonEmptyArrayOfFoldersType }
	 * 
	 */
	public NonEmptyArrayOfFoldersType createNonEmptyArrayOfFoldersType() {
		return new NonEmptyArrayOfFoldersType();
	}

	/**
	 * Create an instance of {@link NonEmptyArrayOfItemChangeDescriptionsType }
	 * 
	 */
	public NonEmptyArrayOfItemChangeDescriptionsType createNonEmptyArrayOfItemChangeDescriptionsType() {
		return new NonEmptyArrayOfItemChangeDescriptionsType();
	}

	/**
	 * Create an instance of {@link NonEmptyArrayOfItemChangesType }
	 * 
	 */
	public NonEmptyArrayOfItemChangesType createNonEmptyArrayOfItemChangesType() {
		return new NonEmptyArrayOfItemChangesType();
	}

	/**
	 * Create an instance of {@link PathToExtendedFieldType }
	 * 
	 */
	public PathToExtendedFieldType createPathToExtendedFieldType() {
		return new PathToExtendedFieldType();
	}

	/**
	 * Create an instance of {@link PathToIndexedFieldType }
	 * 
	 */
	public PathToIndexedFieldType createPathToIndexedFieldType() {
		return new PathToIndexedFieldType();
	}

	/**
	 * Create an instance of {@link PathToUnindexedFieldType }
	 * 
	 */
	public PathToUnindexedFieldType createPathToUnindexedFieldType() {
		return new PathToUnindexedFieldType();
	}

	/**
	 * Create an instance of {@link PhoneNumberDictionaryEntryType }
	 * 
	 */
	public PhoneNumberDictionaryEntryType createPhoneNumberDictionaryEntryType() {
		return new PhoneNumberDictionaryEntryType();
	}

	/**
	 * Create an instance of {@link PhoneNumberDictionaryType }
	 * 
	 */
	public PhoneNumberDictionaryType createPhoneNumberDictionaryType() {
		return new PhoneNumberDictionaryType();
	}

	/**
	 * Create an instance of {@link PostItemType }
	 * 
	 */
	public PostItemType createPostItemType() {
		return new PostItemType();
	}

	/**
	 * Create an instance of {@link PostReplyItemType }
	 * 
	 */
	public PostReplyItemType createPostReplyItemType() {
		return new PostReplyItemType();
	}

	/**
	 * Create an instance of {@link RemoveItemType }
	 * 
	 */
	public RemoveItemType createRemoveItemType() {
		return new RemoveItemType();
	}

	/**
	 * Create an instance of {@link ReplyAllToItemType }
	 * 
	 */
	public ReplyAllToItemType createReplyAllToItemType() {
		return new ReplyAllToItemType();
	}

	/**
	 * Create an instance of {@link ReplyToItemType }
	 * 
	 */
	public ReplyToItemType createReplyToItemType() {
		return new ReplyToItemType();
	}

	/**
	 * Create an instance of {@link ResolutionType }
	 * 
	 */
	public ResolutionType createResolutionType() {
		return new ResolutionType();
	}

	/**
	 * Create an instance of {@link SearchFolderType }
	 * 
	 */
	public SearchFolderType createSearchFolderType() {
		return new SearchFolderType();
	}

	/**
	 * Create an instance of {@link SetItemFieldType }
	 * 
	 */
	public SetItemFieldType createSetItemFieldType() {
		return new SetItemFieldType();
	}

	/**
	 * Create an instance of {@link SuppressReadReceiptType }
	 * 
	 */
	public SuppressReadReceiptType createSuppressReadReceiptType() {
		return new SuppressReadReceiptType();
	}

	/**
	 * Create an instance of {@link TargetFolderIdType }
	 * 
	 */
	public TargetFolderIdType createTargetFolderIdType() {
		return new TargetFolderIdType();
	}

	/**
	 * Create an instance of {@link TaskType }
	 * 
	 */
	public TaskType createTaskType() {
		return new TaskType();
	}

	/**
	 * Create an instance of {@link TasksFolderType }
	 * 
	 */
	public TasksFolderType createTasksFolderType() {
		return new TasksFolderType();
	}

	/**
	 * Create an instance of {@link TentativelyAcceptItemType }
	 * 
	 */
	public TentativelyAcceptItemType createTentativelyAcceptItemType() {
		return new TentativelyAcceptItemType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link BasePathToElementType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://schemas.microsoft.com/exchange/services/2006/types", name = "Path")
	public JAXBElement<BasePathToElementType> createPath(BasePathToElementType value) {
		return new JAXBElement<BasePathToElementType>(_Path_QNAME, BasePathToElementType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link PathToUnindexedFieldType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://schemas.microsoft.com/exchange/services/2006/types", name = "FieldURI", substitutionHeadNamespace = "http://schemas.microsoft.com/exchange/services/2006/types", substitutionHeadName = "Path")
	public JAXBElement<PathToUnindexedFieldType> createFieldURI(PathToUnindexedFieldType value) {
		return new JAXBElement<PathToUnindexedFieldType>(_FieldURI_QNAME, PathToUnindexedFieldType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link PathToIndexedFieldType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://schemas.microsoft.com/exchange/services/2006/types", name = "IndexedFieldURI", substitutionHeadNamespace = "http://schemas.microsoft.com/exchange/services/2006/types", substitutionHeadName = "Path")
	public JAXBElement<PathToIndexedFieldType> createIndexedFieldURI(PathToIndexedFieldType value) {
		return new JAXBElement<PathToIndexedFieldType>(_IndexedFieldURI_QNAME, PathToIndexedFieldType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link PathToExtendedFieldType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://schemas.microsoft.com/exchange/services/2006/types", name = "ExtendedFieldURI", substitutionHeadNamespace = "http://schemas.microsoft.com/exchange/services/2006/types", substitutionHeadName = "Path")
	public JAXBElement<PathToExtendedFieldType> createExtendedFieldURI(PathToExtendedFieldType value) {
		return new JAXBElement<PathToExtendedFieldType>(_ExtendedFieldURI_QNAME, PathToExtendedFieldType.class, null, value);
	}

}
