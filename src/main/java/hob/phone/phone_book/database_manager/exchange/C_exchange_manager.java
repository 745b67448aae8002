/*
 * Connects a phone-book GUI to an Exchange Web Services endpoint through a generated JAX-WS
 * binding, loading the user's own contact folders, searching the directory by name and writing
 * contact edits back. m_init must run first: it picks the endpoint URL, optional gateway URL and
 * cookie from the configuration's operation, connection and authentication modes, then builds the
 * binding that every later call goes through. m_request_contacts starts a worker thread that runs
 * either the folder-plus-item load or the name resolution and hands the resulting list, or the
 * stored error text, to the GUI. The field paths built once in the static block tell
 * m_update_contact which contact field each set or delete change targets.
 */
package hob.phone.phone_book.database_manager.exchange;

import com.microsoft.schemas.exchange.services._2006.messages.FindFolderResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.FindFolderResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.FindFolderType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemType;
import com.microsoft.schemas.exchange.services._2006.messages.ResolveNamesResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.ResolveNamesResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.ResolveNamesType;
import com.microsoft.schemas.exchange.services._2006.messages.ResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.UpdateItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.UpdateItemType;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfFoldersType;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfResolutionType;
import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.BaseFolderType;
import com.microsoft.schemas.exchange.services._2006.types.ConflictResolutionType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactSourceType;
import com.microsoft.schemas.exchange.services._2006.types.DefaultShapeNamesType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.ExchangeVersionType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.FindFolderParentType;
import com.microsoft.schemas.exchange.services._2006.types.FolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.FolderQueryTraversalType;
import com.microsoft.schemas.exchange.services._2006.types.FolderResponseShapeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ItemQueryTraversalType;
import com.microsoft.schemas.exchange.services._2006.types.ItemResponseShapeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfItemChangeDescriptionsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfItemChangesType;
import com.microsoft.schemas.exchange.services._2006.types.ObjectFactory;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToIndexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToUnindexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberKeyType;
import com.microsoft.schemas.exchange.services._2006.types.RequestServerVersion;
import com.microsoft.schemas.exchange.services._2006.types.ResolutionType;
import com.microsoft.schemas.exchange.services._2006.types.ResolveNamesSearchScopeType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;
import com.microsoft.schemas.exchange.services._2006.types.ServerVersionInfo;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import hob.phone.core.ci_phoneengine;
import hob.phone.core.configuration.c_addressbookconfiguration;
import hob.phone.core.phone_book.ci_contact;
import hob.phone.core.phone_book.gui.ci_gui;
import hob.phone.phone_book.database_manager.C_contact;
import hob.phone.phone_book.database_manager.C_email_key_and_address;
import hob.phone.phone_book.database_manager.C_phone_type_and_number;
import hob.phone.phone_book.database_manager.I_database_communication_manager;
import hob.phone.phone_book.database_manager.c_contact_folder;
import hob.phone.phone_book.database_manager.c_contactlist;
import hob.phone.phone_book.proxy.C_gateway_thread;
import hob.phone.phone_book.proxy_url.C_wsp_ws;
import hob.phone.phone_book.res.c_abresources;
import hob.phone.phone_book.stub_extensions.C_delete_item_field_type;
import hob.phone.phone_book.stub_extensions.C_exchange_service_port_type;
import hob.phone.phone_book.stub_extensions.C_set_item_field_type;
import hob.tools.CHM;
import hob.tools.logging.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.bind.JAXBElement;
import javax.xml.ws.Holder;

/**
 * BaseFolderIdType and FolderIdType fill the interface's type parameters and reappear as the type
 * arguments of the GUI callbacks used below.
 */
public class C_exchange_manager implements I_database_communication_manager<BaseFolderIdType, FolderIdType> {

    //The binding -- reference to the service
    private C_exchange_service_port_type ds_exchange_binding = null;
    //Access to WSP_WS where you do your interaction with the server
    private C_wsp_ws dsc_wsp_ws = null;
    //Configuration parameters - private to this class
    private c_addressbookconfiguration dsc_abconfig;
    /**
     * Cookie handed to the authenticator when the binding is built; m_init takes it from the
     * configuration or from a C_wsp_ws login, and sets it to null when the connection mode is set
     * and is not exactly "WSG".
     */
    private String str_wsg_cookie;
    /**
     * An empty string means no gateway prefix; in the SPNEGO branch of m_init any existing value
     * is prefixed to the gateway thread's target and then cleared.
     */
    private String str_gateway_url; // in WSP this will become WSP URL; in RDVPN this will become RDVPN URL
    /**
     * Set by m_init from the configured URL, except in the SPNEGO branch, where it is replaced by
     * the loopback endpoint of the local gateway thread.
     */
    private String str_exchange_url;
    // This token will contain a message of the error that will be set on failure to load contacts
    private String str_error_loading_contacts;

    /**
     * Set only in the SPNEGO branch of m_init, from the configured krbtkt URL, and passed on to
     * the gateway thread.
     */
    private String str_krb_host;
    /**
     * GUI calling this manager
     */
    private final ci_gui<?, ?> ds_gui;

    /**
     * These paths are shared by all instances, built once in the static block and only read
     * afterwards, when m_update_contact and m_update_phone_number name the contact field each
     * change refers to.
     */
    private static final PathToExtendedFieldType ds_title_path;
    private static final PathToUnindexedFieldType ds_given_name_path;
    private static final PathToUnindexedFieldType ds_middle_name_path;
    private static final PathToUnindexedFieldType ds_surname_path;
    private static final PathToUnindexedFieldType ds_generation_path;
    private static final PathToUnindexedFieldType ds_company_name_path;
    private static final PathToUnindexedFieldType ds_job_title_path;
    /**
     * The three email paths share one dictionary URI and differ only in the key index, so each
     * addresses a single entry of the contact's email dictionary.
     */
    private static final PathToIndexedFieldType ds_email_address_1_path;
    private static final PathToIndexedFieldType ds_email_address_2_path;
    private static final PathToIndexedFieldType ds_email_address_3_path;
    /**
     * Each phone path is passed to m_update_phone_number together with the key string of the same
     * entry, such as "BusinessPhone" with the business path.
     */
    private static final PathToIndexedFieldType ds_phone_number_business_path;
    private static final PathToIndexedFieldType ds_phone_number_mobile_path;
    private static final PathToIndexedFieldType ds_phone_number_home_path;

    static {
        // This path names an extended property by a raw property tag of string type instead of a
        // field URI, so m_update_contact sets its value through the contact's extended property
        // list rather than a typed setter.
        ds_title_path = new PathToExtendedFieldType();
        ds_title_path.setPropertyType(MapiPropertyTypeType.STRING);
        ds_title_path.setPropertyTag("0x3A45");

        ds_given_name_path = new PathToUnindexedFieldType();
        ds_given_name_path.setFieldURI(UnindexedFieldURIType.CONTACTS_GIVEN_NAME);

        ds_middle_name_path = new PathToUnindexedFieldType();
        ds_middle_name_path.setFieldURI(UnindexedFieldURIType.CONTACTS_MIDDLE_NAME);

        ds_surname_path = new PathToUnindexedFieldType();
        ds_surname_path.setFieldURI(UnindexedFieldURIType.CONTACTS_SURNAME);

        ds_generation_path = new PathToUnindexedFieldType();
        ds_generation_path.setFieldURI(UnindexedFieldURIType.CONTACTS_GENERATION);

        ds_company_name_path = new PathToUnindexedFieldType();
        ds_company_name_path.setFieldURI(UnindexedFieldURIType.CONTACTS_COMPANY_NAME);

        ds_job_title_path = new PathToUnindexedFieldType();
        ds_job_title_path.setFieldURI(UnindexedFieldURIType.CONTACTS_JOB_TITLE);

        // An indexed path is a dictionary URI plus one key, which lets an update set or delete
        // that single entry without sending the rest of the dictionary.
        ds_email_address_1_path = new PathToIndexedFieldType();
        ds_email_address_1_path.setFieldURI(DictionaryURIType.CONTACTS_EMAIL_ADDRESS);
        ds_email_address_1_path.setFieldIndex(EmailAddressKeyType.EMAIL_ADDRESS_1.value());

        ds_email_address_2_path = new PathToIndexedFieldType();
        ds_email_address_2_path.setFieldURI(DictionaryURIType.CONTACTS_EMAIL_ADDRESS);
        ds_email_address_2_path.setFieldIndex(EmailAddressKeyType.EMAIL_ADDRESS_2.value());

        ds_email_address_3_path = new PathToIndexedFieldType();
        ds_email_address_3_path.setFieldURI(DictionaryURIType.CONTACTS_EMAIL_ADDRESS);
        ds_email_address_3_path.setFieldIndex(EmailAddressKeyType.EMAIL_ADDRESS_3.value());

        ds_phone_number_business_path = new PathToIndexedFieldType();
        ds_phone_number_business_path.setFieldURI(DictionaryURIType.CONTACTS_PHONE_NUMBER);
        ds_phone_number_business_path.setFieldIndex(PhoneNumberKeyType.BUSINESS_PHONE.value());

        ds_phone_number_mobile_path = new PathToIndexedFieldType();
        ds_phone_number_mobile_path.setFieldURI(DictionaryURIType.CONTACTS_PHONE_NUMBER);
        ds_phone_number_mobile_path.setFieldIndex(PhoneNumberKeyType.MOBILE_PHONE.value());

        ds_phone_number_home_path = new PathToIndexedFieldType();
        ds_phone_number_home_path.setFieldURI(DictionaryURIType.CONTACTS_PHONE_NUMBER);
        ds_phone_number_home_path.setFieldIndex(PhoneNumberKeyType.HOME_PHONE.value());
    }

    /**
     * Constructor.
     */
    public C_exchange_manager(ci_gui<?, ?> dsp_gui) {
        // Only the GUI is stored here; the binding stays null until m_init succeeds, so m_init has
        // to be called before any contact operation.
        ds_gui = dsp_gui;
    }

    /**
     * Builds the binding from the current gateway URL, Exchange URL and cookie fields, so m_init
     * must set those fields before calling it; it returns true only when the authenticator yields
     * a non-null port. On a null port or an exception it stores the error text, reports it to the
     * GUI and returns false.
     */
    @SuppressWarnings("deprecation")
	private boolean m_set_exchange_binding(String str_username, String str_password) {
        final C_exchange_authenticator ds_exchange_authenticator = new C_exchange_authenticator(ds_gui.get_component());

        try {
            ds_exchange_binding = ds_exchange_authenticator.m_get_exchange_service_port(str_gateway_url,
                    str_exchange_url,
                    str_username,
                    str_password,
                    str_wsg_cookie);
            if (ds_exchange_binding != null) {
                return true;
            } else {
                Log.ds_log.m_log(null, 800, "Problems during binding with Server", null, null);
                // The resource text becomes the stored error that the GUI receives now and the
                // retriever thread may hand out later.
                str_error_loading_contacts = c_abresources.m_get("errbinding");
                m_fire_contacts_update_failure(ds_gui, str_error_loading_contacts);
                return false;
            }
        } catch (Exception e) {
            Log.ds_log.m_log(null, 800, " " , null, e);
            // On an exception the stored error becomes the exception's localized message rather
            // than a resource text.
            str_error_loading_contacts = e.getLocalizedMessage();
            m_fire_contacts_update_failure(ds_gui, str_error_loading_contacts);
            return false;
        }
    }

    /**
     * Runs a FindFolder under the distinguished Contacts folder and returns one c_contact_folder
     * (display name and folder id) per folder found. A failed call is logged and yields an empty
     * list; a response without a message, root folder or folder list ends the walk and returns the
     * folders gathered so far.
     */
    private ArrayList<c_contact_folder> m_get_subfolders() {
        ArrayList<c_contact_folder> dsl_contact_folders = new ArrayList<>();

    	FindFolderType ds_request = new FindFolderType();

    	// DEEP traversal returns subfolders at every depth below Contacts, not only its direct
    	// children.
    	ds_request.setTraversal(FolderQueryTraversalType.DEEP);

    	FolderResponseShapeType ds_rshape = new FolderResponseShapeType();
    	ds_rshape.setBaseShape(DefaultShapeNamesType.DEFAULT);
    	ds_request.setFolderShape(ds_rshape);

    	NonEmptyArrayOfBaseFolderIdsType  ds_parent_folder=new NonEmptyArrayOfBaseFolderIdsType();
    	DistinguishedFolderIdType ds_foldertype=new DistinguishedFolderIdType();
    	ds_foldertype.setId(DistinguishedFolderIdNameType.CONTACTS);
    	ds_parent_folder.getFolderIdOrDistinguishedFolderId().add(ds_foldertype);
    	ds_request.setParentFolderIds(ds_parent_folder);

    	//These will be used to obtain the response from the WS call
        FindFolderResponseType ds_ffrt=new FindFolderResponseType();
    	Holder<FindFolderResponseType> ds_response=new Holder<>(ds_ffrt);

    	ServerVersionInfo serverVersion = new ServerVersionInfo();
        Holder<ServerVersionInfo>  ds_svi = new Holder<>(serverVersion);

        // The response and the server version come back through the Holder objects, whose value
        // fields are read after the call.
        try {
            // the WS call performed to the server
        	ds_exchange_binding.findFolder(ds_request 		//The first lines of the request
        	, "en-US"								//culture
        	, getRequestServerVersion()		//This contains the version of the Server at the end of the request
        	, ds_response							//Response -- ds_response is the holder
        	, ds_svi);
    	} catch (Exception ex) {
    		Log.ds_log.m_log(null, 800, "Failed to get Contacts subfolders", null, ex);
    		return dsl_contact_folders;
    	}

    	List<JAXBElement<? extends ResponseMessageType>> responses =
    		ds_response.value.getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
    	// Loop through response(s); stop at the first incomplete one
		for (JAXBElement<? extends ResponseMessageType> ds_rmt: responses) {
            // Each message in a FindFolder response is cast to FindFolderResponseMessageType; a
            // null value stops the walk at once.
            FindFolderResponseMessageType ds_ffrmt = (FindFolderResponseMessageType)ds_rmt.getValue();
            if(ds_ffrmt == null) {
            	return dsl_contact_folders;
            }
        	FindFolderParentType ds_rootfolder=ds_ffrmt.getRootFolder();
        	if(ds_rootfolder == null) {
        		return dsl_contact_folders;
        	}
    	    ArrayOfFoldersType ds_folders=ds_rootfolder.getFolders();
    	    if(ds_folders == null) {
    	    	return dsl_contact_folders;
    	    }
    	    List<BaseFolderType> dsl_folders = ds_folders.getFolderOrCalendarFolderOrContactsFolder();
    	    for(BaseFolderType dsl_currentfolder : dsl_folders) {
    	    	// The folder id returned here is what m_get_local_contacts adds to its FindItem
    	    	// parent list for this folder.
    	    	c_contact_folder dsl_folder =
    	    		new c_contact_folder(
    	    			dsl_currentfolder.getDisplayName(),
    	    			dsl_currentfolder.getFolderId());
    	    	dsl_contact_folders.add(dsl_folder);
    	    }
		}
    	return dsl_contact_folders;
    }

    /**
     * Returns null when the FindItem call fails, after storing error text for the retriever
     * thread; otherwise returns a list with the Contacts folder first and then each subfolder,
     * filled with the contacts of every successful response.
     */
    @Override
    @SuppressWarnings("unchecked")
    public c_contactlist m_get_local_contacts() {
    	//--- get subfolders ---
    	ArrayList<c_contact_folder> dsl_folders = m_get_subfolders();

        final c_contactlist ds_al_local_contacts = new c_contactlist();

        ItemResponseShapeType ds_item_properties = new ItemResponseShapeType();
        // ALL_PROPERTIES makes the find result carry names, phone and email dictionaries, so no
        // separate item fetch is needed.
        ds_item_properties.setBaseShape(DefaultShapeNamesType.ALL_PROPERTIES);

        NonEmptyArrayOfBaseFolderIdsType ds_parent_folder = new NonEmptyArrayOfBaseFolderIdsType();
        DistinguishedFolderIdType ds_foldertype=new DistinguishedFolderIdType();
    	ds_foldertype.setId(DistinguishedFolderIdNameType.CONTACTS);
    	ds_parent_folder.getFolderIdOrDistinguishedFolderId().add(ds_foldertype);

        SortedSet<ci_contact> dsl_hf=new TreeSet<>();

        // The Contacts folder is registered before the subfolders, in the same order as the parent
        // ids sent below, and m_addcontact later receives the response index imli; with two
        // subfolders, responses 0, 1 and 2 correspond to Contacts and then the two subfolders in
        // turn.
        ds_al_local_contacts.m_addfolder(new c_contact_folder("Contacts", dsl_hf, -2));

        for(c_contact_folder dsl_folder : dsl_folders) {
	        ds_parent_folder.getFolderIdOrDistinguishedFolderId().add(dsl_folder.m_getid());
	        ds_al_local_contacts.m_addfolder(dsl_folder);
        }

        FindItemType ds_find_item_request = new FindItemType();

        // SHALLOW reads items only from the folders named in the parent list; the subfolders are
        // already named there explicitly.
        ds_find_item_request.setTraversal(ItemQueryTraversalType.SHALLOW);
        ds_find_item_request.setItemShape(ds_item_properties);
        ds_find_item_request.setParentFolderIds(ds_parent_folder);

        //This is how the version of the server is described
        RequestServerVersion rsv = getRequestServerVersion();

        ServerVersionInfo serverVersion = new ServerVersionInfo();
        Holder<ServerVersionInfo>  h_svi = new Holder<>(serverVersion);

        //These will be used to obtain the response from the WS call
        FindItemResponseType ds_firt=new FindItemResponseType();
        Holder<FindItemResponseType> ds_holder_finditem_response = new Holder<>(ds_firt);

        try {
            // the WS call performed to the server
            ds_exchange_binding.findItem(ds_find_item_request                //The first lines of the request
                    , "en-US"                                                //culture
                    , rsv
                    , ds_holder_finditem_response                            //Response -- ds_response is the holder
                    , h_svi);
            // clear errors, since no errors, if we got here
            str_error_loading_contacts = null;
        } catch (Exception ex) {
            Log.ds_log.m_log(null, 800, "Failed to get Contacts", null, ex);
            // the text the login panel shows (the retriever hands it to the GUI)
            str_error_loading_contacts = c_abresources.m_get("errbinding") + " " + ex.getLocalizedMessage();
            return null;
        }

        List<JAXBElement<? extends ResponseMessageType>> responses = null;

        responses = ds_holder_finditem_response.value.getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        // Loop through response(s)
        for (int imli = 0; imli < responses.size(); imli++) {
            JAXBElement<? extends ResponseMessageType> ds_response = responses.get(imli);
            FindItemResponseMessageType response = (FindItemResponseMessageType) ds_response.getValue();
            // Error and warning responses are only logged, so their folders stay empty while the
            // other folders still get their contacts.
            if (response.getResponseClass().equals(ResponseClassType.ERROR)) {
                Log.ds_log.m_info("Error");
            } else if (response.getResponseClass().equals(ResponseClassType.WARNING)) {
                Log.ds_log.m_info("Warning");
            } else if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                Log.ds_log.m_info("Success");

                // Only SUCCESS responses reach this point, and they are read through their root
                // folder's item list.
                List<ItemType> ds_list_contacts = response.getRootFolder().getItems().getItemOrMessageOrCalendarItem();

                // Loop through item(s)
                int im_size = ds_list_contacts.size();
                for (int i = 0; i<im_size; i++) {
                    // Only items whose class is exactly "IPM.Contact" are cast to ContactItemType
                    // and copied; items of any other class are skipped.
                    if (ds_list_contacts.get(i).getItemClass().contentEquals("IPM.Contact")) {
                        final C_contact ds_single_contact = new C_contact();
                        ds_single_contact.m_set_item_id(((ContactItemType) ds_list_contacts.get(i)).getItemId().getId());
                        ds_single_contact.m_set_change_key(((ContactItemType) ds_list_contacts.get(i)).getItemId().getChangeKey());

                        // Title and display name are copied only when a complete name is present;
                        // otherwise those two fields are left as C_contact's constructor set them.
                        if (((ContactItemType) ds_list_contacts.get(i)).getCompleteName() != null) {
                            ds_single_contact.m_set_title_name(((ContactItemType) ds_list_contacts.get(i)).getCompleteName().getTitle());
                            ds_single_contact.m_set_display_name(((ContactItemType) ds_list_contacts.get(i)).getDisplayName());
                        }
                        ds_single_contact.m_set_first_name(((ContactItemType) ds_list_contacts.get(i)).getGivenName());
                        ds_single_contact.m_set_middle_name(((ContactItemType) ds_list_contacts.get(i)).getMiddleName());
                        ds_single_contact.m_set_surname(((ContactItemType) ds_list_contacts.get(i)).getSurname());
                        ds_single_contact.m_set_suffix_name(((ContactItemType) ds_list_contacts.get(i)).getGeneration());
                        // STORE source and editable true mark these as the user's own contacts;
                        // directory search results take their source from the server and are not
                        // marked editable here.
                        ds_single_contact.m_set_source(ContactSourceType.STORE);
                        ds_single_contact.m_set_editable(true);
                        ds_single_contact.m_set_company_name(((ContactItemType) ds_list_contacts.get(i)).getCompanyName());
                        ds_single_contact.m_set_job_title(((ContactItemType) ds_list_contacts.get(i)).getJobTitle());

                        if (((ContactItemType) ds_list_contacts.get(i)).getPhoneNumbers() != null) {
                            List<PhoneNumberDictionaryEntryType> ds_phone_numbers = ((ContactItemType) ds_list_contacts.get(i)).getPhoneNumbers().getEntry();
                            for (PhoneNumberDictionaryEntryType ds_phone_entry_holder : ds_phone_numbers) {
                                // The key is stored as its schema string, such as "BusinessPhone",
                                // which is the same form m_update_contact later uses to look
                                // numbers up by key.
                                ds_single_contact.m_set_phone_number(ds_phone_entry_holder.getKey().value(), ds_phone_entry_holder.getValue());
                            }
                        }

                        if (((ContactItemType) ds_list_contacts.get(i)).getEmailAddresses() != null) {
                            List<EmailAddressDictionaryEntryType> ds_email_addresses = ((ContactItemType) ds_list_contacts.get(i)).getEmailAddresses().getEntry();
                            for (EmailAddressDictionaryEntryType ds_email_entry_holder : ds_email_addresses) {
                                // Email keys are stored the same way, such as "EmailAddress1",
                                // matching the key string that m_update_contact reads back.
                                ds_single_contact.m_set_email_address(ds_email_entry_holder.getKey().value(), ds_email_entry_holder.getValue());
                            }
                        }

                        // imli is the response index, which follows the order of the parent folder
                        // ids, so the contact lands in the folder it was found in.
                        ds_al_local_contacts.m_addcontact(imli, ds_single_contact);
                    }
                }
            }
        }

        return ds_al_local_contacts;
    }

    /**
     * Local method to update calling gui (if any) with new contacts list
     */
    private static void m_fire_contacts_list_update(
            ci_gui<BaseFolderIdType, FolderIdType> dsGuiCaller,
            c_contactlist ds_arraylist_of_contacts,
            boolean bop_add) {

        if (ds_arraylist_of_contacts != null) {
            dsGuiCaller.m_update_contacts_display(ds_arraylist_of_contacts, bop_add);
        }

    }

    /**
     * Tolerates a null GUI, so failures during setup without a GUI are only stored and logged.
     */
    private static void m_fire_contacts_update_failure(ci_gui<?, ?> dsGuiCaller, String strErrorLoadingContacts) {

        if (dsGuiCaller != null) {
            dsGuiCaller.m_update_contacts_display(strErrorLoadingContacts);
        }

    }

    /**
     * Resolves the search text against the directory with full contact data and returns only
     * resolutions whose mailbox type is MAILBOX as global contacts. A failed call is logged and
     * yields null; a no-results response code yields an empty list.
     */
    @Override
    public c_contactlist m_search_contacts(String strp_to_search) {

        NonEmptyArrayOfBaseFolderIdsType ds_parent_folder = new NonEmptyArrayOfBaseFolderIdsType();
        DistinguishedFolderIdType ds_foldertype=new DistinguishedFolderIdType();
        ds_foldertype.setId(DistinguishedFolderIdNameType.CONTACTS);
        ds_parent_folder.getFolderIdOrDistinguishedFolderId().add(ds_foldertype);

        //new object of ResolveNamesType
        ResolveNamesType ds_resolve_names_type = new ResolveNamesType();
        ds_resolve_names_type.setUnresolvedEntry(strp_to_search);
        // ACTIVE_DIRECTORY scope limits resolution to the directory, and full contact data makes
        // the names, phones and emails read below part of the response.
        ds_resolve_names_type.setSearchScope(ResolveNamesSearchScopeType.ACTIVE_DIRECTORY);
        ds_resolve_names_type.setParentFolderIds(ds_parent_folder);
        ds_resolve_names_type.setReturnFullContactData(true);

        RequestServerVersion rsv = getRequestServerVersion();


        //receiving variables
        ResolveNamesResponseType ds_resolve_names_response_type = new ResolveNamesResponseType();
        Holder<ResolveNamesResponseType> ds_resolve_names_response_type_holder = new Holder<>(ds_resolve_names_response_type);

        ServerVersionInfo ds_server_version = new ServerVersionInfo();
        Holder<ServerVersionInfo> ds_server_version_holder = new Holder<>(ds_server_version);

        try {
            ds_exchange_binding.resolveNames(ds_resolve_names_type , "en-US", rsv , ds_resolve_names_response_type_holder , ds_server_version_holder);
        } catch (Exception e) {
            Log.ds_log.m_log(null, 800, "Error in retreiving contacts", null, e);
            return null;
        }


        List<JAXBElement<? extends ResponseMessageType>> responses = null;

        responses = ds_resolve_names_response_type_holder.value.getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();


        final c_contactlist ds_al_local_contacts = new c_contactlist();

        for (JAXBElement<? extends ResponseMessageType> ds_response : responses) {

            ResolveNamesResponseMessageType response = (ResolveNamesResponseMessageType) ds_response.getValue();
            //if the server found no results, return the empty list
            if (response.getResponseCode().equals("ErrorNameResolutionNoResults")) {
                Log.ds_log.m_info("No Results Found");
                return ds_al_local_contacts;
            }

            ArrayOfResolutionType ds_resol_set = response.getResolutionSet();
            //skip responses without returned objects
            if (ds_resol_set != null && ds_resol_set.getTotalItemsInView() > 0) {

                Log.ds_log.m_info(response.getResolutionSet().getTotalItemsInView() + " contacts have been found");

                int im_size = response.getResolutionSet().getTotalItemsInView();
                for (int i = 0; i<im_size; i++) {

                    // The mailbox type's enum name is compared as a string, so only MAILBOX
                    // entries become contacts and every other type is dropped.
                    if (response.getResolutionSet().getResolution().get(i).getMailbox().getMailboxType().toString().equals("MAILBOX")) {

                        //init a c_contact_builder object
                        final C_contact ds_contact_builder = new C_contact();

                        //set all contact fields
                        ds_contact_builder.m_set_display_name(response.getResolutionSet().getResolution().get(i).getContact().getDisplayName());
                        ds_contact_builder.m_set_first_name(response.getResolutionSet().getResolution().get(i).getContact().getGivenName());
                        ds_contact_builder.m_set_surname(response.getResolutionSet().getResolution().get(i).getContact().getSurname());
                        // The title is read only when a complete name exists; otherwise null is
                        // stored.
                        ds_contact_builder.m_set_title_name(response.getResolutionSet().getResolution().get(i).getContact().getCompleteName() == null ? null : response.getResolutionSet().getResolution().get(i).getContact().getCompleteName().getTitle());
                        ds_contact_builder.m_set_middle_name(response.getResolutionSet().getResolution().get(i).getContact().getMiddleName());
                        ds_contact_builder.m_set_suffix_name(response.getResolutionSet().getResolution().get(i).getContact().getGeneration());
                        ds_contact_builder.m_set_company_name(response.getResolutionSet().getResolution().get(i).getContact().getCompanyName());
                        ds_contact_builder.m_set_job_title(response.getResolutionSet().getResolution().get(i).getContact().getJobTitle());
                        // The source is taken from the server's contact data, unlike local
                        // contacts, which are always marked STORE.
                        ds_contact_builder.m_set_source(response.getResolutionSet().getResolution().get(i).getContact().getContactSource());

                        if (response.getResolutionSet().getResolution().get(i).getContact().getPhoneNumbers() != null) {
                            ArrayList<C_phone_type_and_number> ds_al_phone_numbers_list = new ArrayList<>();
                            List<PhoneNumberDictionaryEntryType> ds_phone_numbers = response.getResolutionSet().getResolution().get(i).getContact().getPhoneNumbers().getEntry();
                            for (int j = 0; j<ds_phone_numbers.size(); j++) {
                                // Blank numbers are left out; three phone entries with one empty
                                // value give a list of two.
                                if (!ds_phone_numbers.get(j).getValue().isEmpty()) {
                                    ds_al_phone_numbers_list.add(new C_phone_type_and_number(ds_phone_numbers.get(j).getKey().value(), ds_phone_numbers.get(j).getValue()));
                                }
                            }
                            // The list replaces the contact's phone list as a whole; a contact
                            // without a phone dictionary keeps whatever C_contact starts with.
                            ds_contact_builder.m_set_al_phone_type_and_number(ds_al_phone_numbers_list);
                        }

                        if (response.getResolutionSet().getResolution().get(i).getContact().getEmailAddresses() != null) {
                            ArrayList<C_email_key_and_address> ds_al_email_addresses_list = new ArrayList<>();
                            List<EmailAddressDictionaryEntryType> ds_email_addresses = response.getResolutionSet().getResolution().get(i).getContact().getEmailAddresses().getEntry();
                            for (int j = 0; j< ds_email_addresses.size(); j++) {
                                // Blank addresses are left out the same way before the list is
                                // stored.
                                if (!ds_email_addresses.get(j).getValue().isEmpty()) {
                                    ds_al_email_addresses_list.add(new C_email_key_and_address(ds_email_addresses.get(j).getKey().value(), ds_email_addresses.get(j).getValue()));
                                }
                            }
                            ds_contact_builder.m_set_al_email_key_and_number(ds_al_email_addresses_list);
                        }

                        // Search hits go in through m_addglobalcontact rather than into a numbered
                        // folder as local contacts do.
                        ds_al_local_contacts.m_addglobalcontact(ds_contact_builder);

                    }
                }
            }
        }

        return ds_al_local_contacts;
    }

    /**
     * Returns at once; each call starts a new worker thread, and the results or the failure text
     * reach the GUI callbacks from that worker thread, not from the caller's thread.
     */
    @Override
    public void m_request_contacts(ci_gui<BaseFolderIdType, FolderIdType> ds_caller_gui, String str_to_search) {

        Log.ds_log.m_log(null, 400, "Doing a search for: " + (str_to_search == null ? "Null" : str_to_search), null, null);

        final C_contacts_retreiver ds_search_thread = new C_contacts_retreiver(ds_caller_gui, str_to_search);

        ds_search_thread.start();

    }

    /**
     * Builds a new header object on each call, always requesting the 2007 SP1 schema version for
     * every request this class sends.
     */
    private static final RequestServerVersion getRequestServerVersion() {
        RequestServerVersion requestVersion = new RequestServerVersion();
        requestVersion.setVersion(ExchangeVersionType.EXCHANGE_2007_SP_1);
        return requestVersion;
    }

    /**
     * Returns 0 on success and -1 on failure; every -1 path except a failed binding in the direct
     * branch first reports a message to the GUI. A mode that is neither DIRECT nor WSP, without a
     * WSG connection mode, returns 0 without building a binding.
     */
    @Override
    public int m_init(c_addressbookconfiguration dsp_config) {
        String str_cookie = null;
        dsc_abconfig = dsp_config;

        boolean bol_rdvpn = false;
        String strl_connmode = dsp_config.get_connectionmode();

        // The case-insensitive "WSG" check sends the call to the gateway branch even when the
        // operation mode is DIRECT.
        bol_rdvpn = (strl_connmode != null) && (strl_connmode.equalsIgnoreCase("WSG"));

        // procedure of the wsp logon is as follows:
        // login first to the wsp xml and receive cookie string
        // then add this cookie to the wsdl connection: for base and exchange should be via Authenticator

        if ((dsp_config.get_operation_mode() == ci_phoneengine.c_ops_mode.DIRECT) && !bol_rdvpn) {
            Log.ds_log.m_log(null, 400, "Direct Mode Detected", null, null);
            str_exchange_url = dsp_config.get_url();
            if(!m_set_exchange_binding(dsp_config.get_username() ,
                    dsp_config.get_password())) {
                return -1;
            } else {
                return 0;
            }
        } else if ((dsp_config.get_operation_mode() == ci_phoneengine.c_ops_mode.WSP) || bol_rdvpn) {  // end of direct mode

            // SPNEGO needs a krbtkt URL and a well-formed Exchange URL; both are checked before
            // the gateway thread is started.
            if ("SPNEGO".equals(dsp_config.get_authenticationmode())) {
                Log.ds_log.m_log(null, 400, "SPNEGO authentication chosen", null, null);
                if(dsp_config.get_krbtkt_url() != null && dsp_config.get_krbtkt_url().length() > 0) {
                    str_krb_host = dsp_config.get_krbtkt_url();
                } else {
                    m_fire_contacts_update_failure(ds_gui, c_abresources.m_get("SPNEGO_requires_KDC"));
                    return -1;
                }

                str_exchange_url = dsp_config.get_url();
                try {
                    // The URL object is built only to check the syntax and is discarded.
                    new java.net.URL(str_exchange_url);
                } catch (MalformedURLException e1) {
                    m_fire_contacts_update_failure(ds_gui, c_abresources.m_get("errwrongurl"));
                    return -1;
                }

                // with SPNEGO a local gateway thread is started and the Exchange binding
                // is pointed to its local socket server
                StringBuilder ds_builder = new StringBuilder(256);
                // With an empty or null gateway URL the target is just the Exchange URL; with
                // gateway G and Exchange URL U it becomes G/U.
                if (str_gateway_url != null) ds_builder.append(str_gateway_url.trim());
                if (ds_builder.length() > 0) {
                    ds_builder.append('/');
                }
                ds_builder.append(str_exchange_url);

                String str_exchange_binding_endpoint = null;

                // Index 0 holds the krb user name; indexes 1 and 2 both hold the krb password.
                String[] strr_usr_pwd = new String[3];
                strr_usr_pwd[0] = dsp_config.get_krb_username();
                strr_usr_pwd[1] = dsp_config.get_krb_password();
                strr_usr_pwd[2] = dsp_config.get_krb_password();

                // The gateway thread is started with port 443 for both its target and its krbsdh
                // host; the binding below is pointed at the thread's local socket server.
                C_gateway_thread ds_gateway = new C_gateway_thread(ds_gui,ds_builder.toString() , 443, strr_usr_pwd);
                ds_gateway.m_set_krbsdh_host(str_krb_host);
                ds_gateway.m_set_krbsdh_port(443);
                ds_gateway.start();
                try {
                    str_exchange_binding_endpoint = "http://127.0.0.1:" + ds_gateway.m_get_socketserver_port() + (new URL(ds_builder.toString())).getPath();
                } catch (MalformedURLException e) {}

                // Clearing the gateway URL makes the binding built below use the loopback endpoint
                // as its only address.
                str_gateway_url = "";

                str_exchange_url = str_exchange_binding_endpoint;

            } else if ((dsp_config.get_connectionmode() != null) &&
                    !"WSG".equals(dsp_config.get_connectionmode())) {
                Log.ds_log.m_log(null, 400, "100910: connecting withOUT cookie", null, null);
                str_wsg_cookie = null;
                str_gateway_url = "";
                str_exchange_url = dsp_config.get_url();
            } else {
                // get this information from the calling component,  as we may need not request gate URL  if user is in a secondary VPN
                str_gateway_url = dsp_config.get_currentgateurl();

                // get the information from global it may be established in another tab
                if (CHM.vRD_VPN != null &&
                        (str_gateway_url == null ||
                        str_gateway_url.length() == 0)) {
                    Vector<?> ds_vector = CHM.vRD_VPN;
                    String str_host = ds_vector.elementAt(0).toString();
                    int im_port = (Integer) ds_vector.elementAt(1);
                    str_gateway_url = String.format("%s%s:%d", (str_host.startsWith("https://") ?
                            "" : "https://"), str_host, im_port);
                    dsp_config.set_rdvpnurl(str_gateway_url);
                    dsp_config.set_currentgateurl(str_gateway_url);
                } // end if the RD VPN is up

                // A cookie is fetched only when the configuration has none; otherwise the stored
                // cookie is reused without a new login.
                if (dsp_config.get_currentcookie() == null) {
                    URL ds_wspurl=null;

                    Log.ds_log.m_log(null, 300, "Will try to get cookie", null, null);
                    try {
                        // When m_issecondaryvpn is false a failure is reported, but no -1 is
                        // returned here, so the method continues and binds without a cookie.
                        if(!dsp_config.m_issecondaryvpn()) {
                            m_fire_contacts_update_failure(ds_gui, c_abresources.m_get("nodiffuserallowed"));
                        } else if (str_gateway_url != null && !str_gateway_url.isEmpty()) {
                            ds_wspurl = new URL(str_gateway_url);
                            // The login object keeps the gate URL and gate credentials; its cookie
                            // string is read below, and m_logoff later uses it to log out.
                            dsc_wsp_ws = new C_wsp_ws(ds_wspurl ,
                                    dsp_config.get_gateusername() ,
                                    dsp_config.get_gatepassword() , true, ds_gui.get_component());
                        } else {
                            m_fire_contacts_update_failure(ds_gui, c_abresources.m_get("missinggateaddress"));
                        }
                    } catch (MalformedURLException ds_mue) {
                        Log.ds_log.m_log(null, 1000, "Malformed Gate URL: ", null, ds_mue);
                        str_error_loading_contacts = "E000 " + ds_mue.getLocalizedMessage();
                        m_fire_contacts_update_failure(ds_gui, str_error_loading_contacts);
                        return -1;
                    } catch (Throwable e) {
                        Log.ds_log.m_log(null, 1000, "Error in setting URL for WSP: ", null, e);
                        str_error_loading_contacts = "E001 " + e.getLocalizedMessage();
                        m_fire_contacts_update_failure(ds_gui, str_error_loading_contacts);
                        return -1;
                    }

                    if (dsc_wsp_ws != null) {
                        str_cookie = dsc_wsp_ws.m_get_cookie_string();
                    }
                } else {
                    str_cookie = dsp_config.get_currentcookie();
                }

                // The cookie is null when no login took place, for example after a missing gate
                // address was reported.
                str_wsg_cookie = str_cookie;

                str_exchange_url = dsp_config.get_url();
            } // end if cookie logon

        } else {
            boolean bo_connect_through_proxy = false;

            // neither direct nor WSP/RDVPN: nothing to bind
            return 0;
        } // end of complex if - then- else structure


        // Both gateway sub-branches share this final binding step, so a failure here returns -1
        // for either of them.
        if(!m_set_exchange_binding(dsp_config.get_username() , dsp_config.get_password())) {
            Log.ds_log.m_log(null, 500, "will bind with exchange", null, null);
            return -1;
        }
        return 0;
    }

    /**
     * Sends one UpdateItem for the item id and change key, with a set change for each non-null
     * name, company or title field; null fields are left untouched on the server. For
     * EmailAddress1 and the three phone keys an empty value produces a delete change and a
     * non-empty one a set change; a failed call is only logged, and the GUI is not told.
     */
    @Override
    public void m_update_contact(hob.phone.phone_book.database_manager.C_contact dsp_contact) {
    		final UpdateItemType ds_update_item_type = new UpdateItemType();

        	// ALWAYS_OVERWRITE applies the changes even when the server copy changed after the
        	// change key was read.
        	ds_update_item_type.setConflictResolution(ConflictResolutionType.ALWAYS_OVERWRITE);

    		DistinguishedFolderIdType ds_foldertype = new DistinguishedFolderIdType();
    		ds_foldertype.setId(DistinguishedFolderIdNameType.CONTACTS);
    		ds_update_item_type.setSavedItemFolderId(null);

    		final ItemChangeType ds_item_change_type = new ItemChangeType();

    		final ItemIdType ds_item_id_type = new ItemIdType();
    		ds_item_id_type.setId(dsp_contact.m_get_item_id());
    		ds_item_id_type.setChangeKey(dsp_contact.m_get_change_key());
    		ds_item_change_type.setItemId(ds_item_id_type);

    		final NonEmptyArrayOfItemChangeDescriptionsType ds_ne_array_of_item_change_descriptions_type = new NonEmptyArrayOfItemChangeDescriptionsType();

    		// Each field is carried in its own ContactItemType holding just that value, paired
    		// with the path of the same field.
    		if (dsp_contact.m_get_title_name() != null) {
    			ContactItemType ds_title_contact = new ContactItemType();
    			final ExtendedPropertyType ds_title_property = new ExtendedPropertyType();
    			ds_title_property.setExtendedFieldURI(ds_title_path);

    			ds_title_property.setValue(dsp_contact.m_get_title_name());

    			ds_title_contact.getExtendedProperty().add(ds_title_property);

    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    					(
    							new C_set_item_field_type(new ObjectFactory().createExtendedFieldURI(ds_title_path), ds_title_contact));

    		} // End if title name.

    		if (dsp_contact.m_get_first_name() != null) {
    			final ContactItemType ds_given_name_contact = new ContactItemType();
    			ds_given_name_contact.setGivenName(dsp_contact.m_get_first_name());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_given_name_path), ds_given_name_contact));

    		} // End if first name.

    		if (dsp_contact.m_get_middle_name() != null) {
    			final ContactItemType ds_middle_name_contact = new ContactItemType();
    			ds_middle_name_contact.setMiddleName(dsp_contact.m_get_middle_name());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_middle_name_path), ds_middle_name_contact));

    		} // End if middle name.

    		if (dsp_contact.m_get_surname() != null) {
    			final ContactItemType ds_surname_contact = new ContactItemType();
    			ds_surname_contact.setSurname(dsp_contact.m_get_surname());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_surname_path), ds_surname_contact));

    		} // End if surname.

    		if (dsp_contact.m_get_suffix_name() != null) {
    			final ContactItemType ds_generation_contact = new ContactItemType();
    			ds_generation_contact.setGeneration(dsp_contact.m_get_suffix_name());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_generation_path), ds_generation_contact));

    		} // End if suffix name.

    		if (dsp_contact.m_get_company_name() != null) {
    			final ContactItemType ds_company_name_contact = new ContactItemType();
    			ds_company_name_contact.setCompanyName(dsp_contact.m_get_company_name());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_company_name_path), ds_company_name_contact));

    		} // End if company name.

    		if (dsp_contact.m_get_job_title() != null) {
    			final ContactItemType ds_job_title_contact = new ContactItemType();
    			ds_job_title_contact.setJobTitle(dsp_contact.m_get_job_title());
    			ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    			(
    					new C_set_item_field_type(new ObjectFactory().createFieldURI(ds_job_title_path), ds_job_title_contact));

    		} // End if job title.

    		// Only EmailAddress1 is updated, and only when the contact has an email list at all.
    		if (dsp_contact.m_get_al_email_key_and_address() != null) {
    			final ContactItemType ds_email_address_1_contact = new ContactItemType();
    			final EmailAddressDictionaryType ds_email_address_dictionary_type = new EmailAddressDictionaryType();

    			// An empty address becomes a delete of that dictionary entry, which removes the
    			// address on the server instead of storing an empty string.
    			if (dsp_contact.m_get_email_address_of_key("EmailAddress1").isEmpty()) {
    				ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    				(
    						new C_delete_item_field_type(new ObjectFactory().createIndexedFieldURI(ds_email_address_1_path)));

    			} else if (dsp_contact.m_get_email_address_of_key("EmailAddress1") != null) {

    				final EmailAddressDictionaryEntryType ds_email_address_dictionary_entry_type = new EmailAddressDictionaryEntryType();

    				ds_email_address_dictionary_entry_type.setKey(EmailAddressKeyType.EMAIL_ADDRESS_1);
    				ds_email_address_dictionary_entry_type.setValue(dsp_contact.m_get_email_address_of_key("EmailAddress1"));
    				ds_email_address_dictionary_type.getEntry().add(ds_email_address_dictionary_entry_type);
    				ds_email_address_1_contact.setEmailAddresses(ds_email_address_dictionary_type);

    				ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add
    					(new C_set_item_field_type(new ObjectFactory().createIndexedFieldURI(ds_email_address_1_path), ds_email_address_1_contact));
    			}
    		} // End if email address 1.

    		// The business, mobile and home results are appended in that order; each is a set
    		// change, a delete change or null, as m_update_phone_number decides.
    		ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add(
    				m_update_phone_number(dsp_contact, "BusinessPhone", ds_phone_number_business_path));
    		ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add(
    				m_update_phone_number(dsp_contact, "MobilePhone", ds_phone_number_mobile_path));
    		ds_ne_array_of_item_change_descriptions_type.getAppendToItemFieldOrSetItemFieldOrDeleteItemField().add(
    				m_update_phone_number(dsp_contact, "HomePhone", ds_phone_number_home_path));

    		ds_item_change_type.setUpdates(ds_ne_array_of_item_change_descriptions_type);

    		NonEmptyArrayOfItemChangesType ds_ne_array_of_item_chnages_type = new NonEmptyArrayOfItemChangesType();
    		ds_ne_array_of_item_chnages_type.getItemChange().add(ds_item_change_type);

    		ds_update_item_type.setItemChanges(ds_ne_array_of_item_chnages_type);

    		// The culture sent with the call below is also "en-US".
    		String mailboxCulture = "en-US";

    		//This is how the version of the server is described
    		RequestServerVersion rsv = getRequestServerVersion();

    		ServerVersionInfo serverVersion = new ServerVersionInfo();
    		Holder<ServerVersionInfo>  h_svi = new Holder<>(serverVersion);

    		//These will be used to obtain the response from the WS call
    		UpdateItemResponseType ds_uirt=new UpdateItemResponseType();
    		Holder<UpdateItemResponseType> ds_holder_updateitem_response = new Holder<>(ds_uirt);

    		try {
    			// the WS call performed to the server
    			ds_exchange_binding.updateItem(ds_update_item_type                        //The first lines of the request
    					, "en-US"                                                //culture
    					, rsv
    					, ds_holder_updateitem_response                            //Response -- ds_response is the holder
    					, h_svi);
    		} catch (Exception e) {
    			Log.ds_log.m_log(null, 800, "Error while updating contact", null, e);
    		}
    	}

    //This function will be called when a phone number should be created/updated/deleted
    private static ItemChangeDescriptionType m_update_phone_number
    		(C_contact dsp_phone_contact
    		, String strp_phone_key
    		, PathToIndexedFieldType dsp_phone_number_generic_path) {

    	if (dsp_phone_contact.m_get_al_phone_type_and_number() != null) {
    		final ContactItemType ds_phone_number_generic_contact = new ContactItemType();
    		final PhoneNumberDictionaryType ds_phone_number_dictionary_type = new PhoneNumberDictionaryType();

    		if (dsp_phone_contact.m_get_phone_number_for_key(strp_phone_key).isEmpty()) {
    			return new C_delete_item_field_type(new ObjectFactory().createIndexedFieldURI(dsp_phone_number_generic_path));

    		} else if (dsp_phone_contact.m_get_phone_number_for_key(strp_phone_key) != null) {
    			final PhoneNumberDictionaryEntryType ds_phone_number_dictionary_entry_type = new PhoneNumberDictionaryEntryType();

    			ds_phone_number_dictionary_entry_type.setKey(PhoneNumberKeyType.fromValue(strp_phone_key));
    			ds_phone_number_dictionary_entry_type.setValue(dsp_phone_contact.m_get_phone_number_for_key(strp_phone_key));

    			ds_phone_number_dictionary_type.getEntry().add(ds_phone_number_dictionary_entry_type);
    			ds_phone_number_generic_contact.setPhoneNumbers(ds_phone_number_dictionary_type);

    			return new C_set_item_field_type(new ObjectFactory().createIndexedFieldURI(dsp_phone_number_generic_path), ds_phone_number_generic_contact);
    		}
    	}

    	return null;
    }

    /**
     * This class is used to retreive contacts based on the specified search criteria
     * if <code>null</code> passed in as the search criteria, it will return the local contacts.  It assumes
     * that the EWS handle is initialized by either the <code>m_set_exchange_binding</code> method or
     * by the calling application.  This is also the case for all the instance variables defined in this class.
     */
    @SuppressWarnings("unchecked")
    private class C_contacts_retreiver extends Thread {

        /**
         * Null means the thread loads the local contacts; any other value is a directory search
         * string.
         */
        private final String str_search_string;

        /**
         * Starts as an empty list so that, when directory search is disabled, the GUI receives an
         * empty list instead of a failure.
         */
        private c_contactlist ds_arraylist_of_contacts = new c_contactlist();

        /**
         * This GUI receives the result, and it may differ from the GUI given to the constructor of
         * the outer class.
         */
        private final ci_gui<BaseFolderIdType, FolderIdType> ds_gui_caller;

        /**
         * Constructor.
         * @param strp_search_string String to search for or <code>null</code> if local contacts are to be retreived.
         * @param dsCallerGui    ci_gui to notify with the search results.
         */
        private C_contacts_retreiver(ci_gui<BaseFolderIdType, FolderIdType> dsCallerGui,
                String strp_search_string) {
            // Naming the thread makes it easy to pick out in thread dumps and logs.
            super("contact retreiver thread");

            str_search_string = strp_search_string;

            ds_gui_caller = dsCallerGui;
        }

        @Override
        public void run() {
            // bol_local is passed inverted as the add flag, so search results are sent with true
            // and local loads, or a disabled search, with false.
            boolean bol_local = false;

            Log.ds_log.m_log(null, 400,
                    "In Contacts Retreiver Thread Looking for: "   + (str_search_string == null ? "Null" : str_search_string),
                    null,
                    null);

            // Retreive local contacts if no search string
            if (str_search_string == null) {
                // A null result means the load failed; the outer class has then stored the error
                // text read below.
                ds_arraylist_of_contacts = m_get_local_contacts();
                bol_local = true;
            } else {
                // If global address lists enabled, lets search all contacts.
                if (C_exchange_manager.this.dsc_abconfig.get_allow_ad_search()) {
                    ds_arraylist_of_contacts = m_search_contacts(str_search_string);
                }
                else { // otherwise, keep the empty list
                    bol_local = true;
                }
            }

            // call the gui
            if(ds_arraylist_of_contacts == null) {
                // The error text is the outer instance's field, read here on the worker thread
                // after the load or search finished.
                m_fire_contacts_update_failure(ds_gui_caller, str_error_loading_contacts);
            } else {
                m_fire_contacts_list_update(ds_gui_caller, ds_arraylist_of_contacts, !bol_local);
            }
        }
    }

    /**
     * Logs out of the gateway only when the configuration is a secondary VPN and a gateway URL is
     * set; any exception raised during the logout is caught here and not passed to the caller.
     */
    @Override
    public void m_logoff() {
        try {
            if (dsc_abconfig != null && dsc_abconfig.m_issecondaryvpn() &&
                    (str_gateway_url != null && !str_gateway_url.isEmpty())) {
                dsc_wsp_ws.m_do_logout(new URL(str_gateway_url));
            }
        } catch (Exception e) {
            c_abresources.m_get("err_logofffail");
        }
    }
}
