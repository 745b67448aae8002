package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ContactSourceType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;ContactSourceType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;ActiveDirectory&quot;/&gt;
 *     &lt;enumeration value=&quot;Store&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "ContactSourceType")
@XmlEnum
public enum ContactSourceType {

	@XmlEnumValue("ActiveDirectory")
	ACTIVE_DIRECTORY("ActiveDirectory"),
	@XmlEnumValue("Store")
	STORE("Store");
	private final String value;

	ContactSourceType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ContactSourceType fromValue(String v) {
		for (ContactSourceType c : ContactSourceType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
