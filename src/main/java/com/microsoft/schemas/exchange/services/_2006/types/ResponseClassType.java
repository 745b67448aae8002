package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ResponseClassType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;ResponseClassType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;Success&quot;/&gt;
 *     &lt;enumeration value=&quot;Warning&quot;/&gt;
 *     &lt;enumeration value=&quot;Error&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "ResponseClassType")
@XmlEnum
public enum ResponseClassType {

	@XmlEnumValue("Success")
	SUCCESS("Success"),
	@XmlEnumValue("Warning")
	WARNING("Warning"),
	@XmlEnumValue("Error")
	ERROR("Error");
	private final String value;

	ResponseClassType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ResponseClassType fromValue(String v) {
		for (ResponseClassType c : ResponseClassType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
