package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for UnindexedFieldURIType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;UnindexedFieldURIType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;contacts:GivenName&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:MiddleName&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:Surname&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:Generation&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:CompanyName&quot;/&gt;
 *     &lt;enumeration value=&quot;contacts:JobTitle&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "UnindexedFieldURIType")
@XmlEnum
public enum UnindexedFieldURIType {

	@XmlEnumValue("contacts:GivenName")
	CONTACTS_GIVEN_NAME("contacts:GivenName"),
	@XmlEnumValue("contacts:MiddleName")
	CONTACTS_MIDDLE_NAME("contacts:MiddleName"),
	@XmlEnumValue("contacts:Surname")
	CONTACTS_SURNAME("contacts:Surname"),
	@XmlEnumValue("contacts:Generation")
	CONTACTS_GENERATION("contacts:Generation"),
	@XmlEnumValue("contacts:CompanyName")
	CONTACTS_COMPANY_NAME("contacts:CompanyName"),
	@XmlEnumValue("contacts:JobTitle")
	CONTACTS_JOB_TITLE("contacts:JobTitle");
	private final String value;

	UnindexedFieldURIType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static UnindexedFieldURIType fromValue(String v) {
		for (UnindexedFieldURIType c : UnindexedFieldURIType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
