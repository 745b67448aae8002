package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EmailAddressKeyType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;EmailAddressKeyType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;EmailAddress1&quot;/&gt;
 *     &lt;enumeration value=&quot;EmailAddress2&quot;/&gt;
 *     &lt;enumeration value=&quot;EmailAddress3&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "EmailAddressKeyType")
@XmlEnum
public enum EmailAddressKeyType {

	@XmlEnumValue("EmailAddress1")
	EMAIL_ADDRESS_1("EmailAddress1"),
	@XmlEnumValue("EmailAddress2")
	EMAIL_ADDRESS_2("EmailAddress2"),
	@XmlEnumValue("EmailAddress3")
	EMAIL_ADDRESS_3("EmailAddress3");
	private final String value;

	EmailAddressKeyType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EmailAddressKeyType fromValue(String v) {
		for (EmailAddressKeyType c : EmailAddressKeyType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
