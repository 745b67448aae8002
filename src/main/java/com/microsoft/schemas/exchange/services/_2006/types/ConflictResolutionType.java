package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ConflictResolutionType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;ConflictResolutionType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;NeverOverwrite&quot;/&gt;
 *     &lt;enumeration value=&quot;AutoResolve&quot;/&gt;
 *     &lt;enumeration value=&quot;AlwaysOverwrite&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "ConflictResolutionType")
@XmlEnum
public enum ConflictResolutionType {

	@XmlEnumValue("NeverOverwrite")
	NEVER_OVERWRITE("NeverOverwrite"),
	@XmlEnumValue("AutoResolve")
	AUTO_RESOLVE("AutoResolve"),
	@XmlEnumValue("AlwaysOverwrite")
	ALWAYS_OVERWRITE("AlwaysOverwrite");
	private final String value;

	ConflictResolutionType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ConflictResolutionType fromValue(String v) {
		for (ConflictResolutionType c : ConflictResolutionType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
