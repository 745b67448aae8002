package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DictionaryURIType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;DictionaryURIType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;contacts:EmailAddress&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:PhoneNumber&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "DictionaryURIType")
@XmlEnum
public enum DictionaryURIType {

	@XmlEnumValue("contacts:EmailAddress")
	CONTACTS_EMAIL_ADDRESS("contacts:EmailAddress"),
	@XmlEnumValue("contacts:PhoneNumber")
	CONTACTS_PHONE_NUMBER("contacts:PhoneNumber");
	private final String value;

	DictionaryURIType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static DictionaryURIType fromValue(String v) {
		for (DictionaryURIType c : DictionaryURIType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
