package hob.phone.phone_book.stub_extensions;

import com.microsoft.schemas.exchange.services._2006.messages.ExchangeWebService;

import javax.xml.namespace.QName;

/**
 * Services
 * Services class for exchange.
 */
public class C_exchange_web_service extends ExchangeWebService
   {
   /**
    * Default constructor.
    */
   public C_exchange_web_service ()
      {super (ExchangeWebService.class.getResource ("/hob/phone/phone_book/wsdl/Services.wsdl")
             ,new QName ("http://schemas.microsoft.com/exchange/services/2006/messages",
                                   "ExchangeWebService"
                        )
             );
      }  // End of Constructor.

   /**
    * Get an extension of the port type.
    * @return  ExchangeWebPort interface associated with port.
    */
   @Override
   public C_exchange_service_port_type getExchangeWebPort ()
      {return this.getPort (new QName("http://schemas.microsoft.com/exchange/services/2006/messages",
                                      "ExchangeWebPort"
                                     ), C_exchange_service_port_type.class
                               );
      }  // End of getExchangeWebPort.

   }  // End of C_exchange_web_service class.
