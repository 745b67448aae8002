package hob.phone.phone_book.stub_extensions;

import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * My extension to the generated port type, returned by C_exchange_web_service.
 * The JAX-WS runtime reads the annotations of the interface it is given and
 * not those of its super interface, so @WebService (and the binding style)
 * must be repeated here.
 */
@WebService (name = "ExchangeServicePortType",
             targetNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages")
@SOAPBinding (parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso ({com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory.class,
              com.microsoft.schemas.exchange.services._2006.types.ObjectFactory.class})
public interface C_exchange_service_port_type extends ExchangeServicePortType
   {
   }  // End of interface C_exchange_service_port_type.
