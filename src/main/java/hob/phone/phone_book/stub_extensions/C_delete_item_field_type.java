package hob.phone.phone_book.stub_extensions;

import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.DeleteItemFieldType;

import javax.xml.bind.JAXBElement;

/**
 * My extension to the generated proxy class to allow for ambigous runtime types. 
 */
public class C_delete_item_field_type extends DeleteItemFieldType
   {
   /**
    * Default constructor.
    */
   public C_delete_item_field_type ()
      {}  // End of constructor without parms.

   /**
    * C_delete_item field constructor.
    * @param dsp_property_path  Full qualified path to property.
    */
   public C_delete_item_field_type (JAXBElement<? extends BasePathToElementType> dsp_property_path
                                       )
      {
      // Held as a JAXBElement so that the element name chosen by the caller, for any subtype of
      // BasePathToElementType, is what gets marshalled as the path to delete.
      path = dsp_property_path;
      }  // End of C_delete_item_field constructor.
   }  // End of extension class C_delete_item_field_type.
