package hob.phone.phone_book.stub_extensions;

import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.SetItemFieldType;

import javax.xml.bind.JAXBElement;

/**
 * My extension to the generated proxy class to allow for ambigous runtime types. 
 */
public class C_set_item_field_type extends SetItemFieldType
   {
   /**
    * Default constructor.
    */
   public C_set_item_field_type ()
      {}  // End of constructor without parms.

   /**
    * Constructor with parms.
    * @param dsp_property_path     Full qualified path to property.
    * @param dsp_item_with_change  Item holding the changed value.
    */
   public C_set_item_field_type (JAXBElement<? extends BasePathToElementType> dsp_property_path,
                                 ItemType                                     dsp_item_with_change
                                )
      {
      // Any subtype of BasePathToElementType is accepted, and the JAXBElement's own name decides
      // which path element is written, so the runtime type need not match the declared one.
      path              = dsp_property_path;
      // The item carries the new value; the field in it named by the path is the one that gets
      // set.
      item              = dsp_item_with_change;
      }  // End of constructor with parms.

   }  // End of extended class C_set_item_field_type.
