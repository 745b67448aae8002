/*
 * A SOAP handler that adds a MIME header named Cookie with the value Basic to each outbound
 * message, and lets every message and fault continue through the chain.
 */
package hob.phone.phone_book.database_manager.soap_handling;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class C_cookie_handler
        implements SOAPHandler<SOAPMessageContext> {

    public void close(MessageContext messageContext) {
    }

    public boolean handleFault(SOAPMessageContext messageContext) {
        return true;
    }

    public boolean handleMessage(SOAPMessageContext messageContext) {
        Boolean outboundProperty = (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        MimeHeaders hd = messageContext.getMessage().getMimeHeaders();
        // Only outbound messages get the header; inbound ones pass unchanged, and returning true
        // keeps processing going.
        if (outboundProperty) {
            hd.addHeader("Cookie", "Basic");
        }
        return true;
    }

    public Set<QName> getHeaders() {
        // An empty set, so the handler declares no SOAP header blocks that it processes.
        return new TreeSet<QName>();
    }
}
