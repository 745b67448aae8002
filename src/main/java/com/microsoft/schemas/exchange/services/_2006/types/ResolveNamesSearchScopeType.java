package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ResolveNamesSearchScopeType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;ResolveNamesSearchScopeType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;ActiveDirectory&quot;/&gt;
 *     &lt;enumeration value=&quot;ActiveDirectoryContacts&quot;/&gt;
 *     &lt;enumeration value=&quot;Contacts&quot;/&gt;
 *     &lt;enumeration value=&quot;ContactsActiveDirectory&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "ResolveNamesSearchScopeType")
@XmlEnum
public enum ResolveNamesSearchScopeType {

	@XmlEnumValue("ActiveDirectory")
	ACTIVE_DIRECTORY("ActiveDirectory"),
	@XmlEnumValue("ActiveDirectoryContacts")
	ACTIVE_DIRECTORY_CONTACTS("ActiveDirectoryContacts"),
	@XmlEnumValue("Contacts")
	CONTACTS("Contacts"),
	@XmlEnumValue("ContactsActiveDirectory")
	CONTACTS_ACTIVE_DIRECTORY("ContactsActiveDirectory");
	private final String value;

	ResolveNamesSearchScopeType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ResolveNamesSearchScopeType fromValue(String v) {
		for (ResolveNamesSearchScopeType c : ResolveNamesSearchScopeType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
