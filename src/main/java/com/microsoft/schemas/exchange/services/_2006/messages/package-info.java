/**
 * Makes JAXB map this package's classes to the messages namespace by default, writing their
 * elements namespace-qualified.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://schemas.microsoft.com/exchange/services/2006/messages", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.microsoft.schemas.exchange.services._2006.messages;
