package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PhoneNumberKeyType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name=&quot;PhoneNumberKeyType&quot;&gt;
 *   &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}string&quot;&gt;
 *     &lt;enumeration value=&quot;AssistantPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;BusinessFax&quot;/&gt;
 *     &lt;enumeration value=&quot;BusinessPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;BusinessPhone2&quot;/&gt;
 *     &lt;enumeration value=&quot;Callback&quot;/&gt;
 *     &lt;enumeration value=&quot;CarPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;CompanyMainPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;HomeFax&quot;/&gt;
 *     &lt;enumeration value=&quot;HomePhone&quot;/&gt;
 *     &lt;enumeration value=&quot;HomePhone2&quot;/&gt;
 *     &lt;enumeration value=&quot;Isdn&quot;/&gt;
 *     &lt;enumeration value=&quot;MobilePhone&quot;/&gt;
 *     &lt;enumeration value=&quot;OtherFax&quot;/&gt;
 *     &lt;enumeration value=&quot;OtherTelephone&quot;/&gt;
 *     &lt;enumeration value=&quot;Pager&quot;/&gt;
 *     &lt;enumeration value=&quot;PrimaryPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;RadioPhone&quot;/&gt;
 *     &lt;enumeration value=&quot;Telex&quot;/&gt;
 *     &lt;enumeration value=&quot;TtyTddPhone&quot;/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "PhoneNumberKeyType")
@XmlEnum
public enum PhoneNumberKeyType {

	@XmlEnumValue("AssistantPhone")
	ASSISTANT_PHONE("AssistantPhone"),
	@XmlEnumValue("BusinessFax")
	BUSINESS_FAX("BusinessFax"),
	@XmlEnumValue("BusinessPhone")
	BUSINESS_PHONE("BusinessPhone"),
	@XmlEnumValue("BusinessPhone2")
	BUSINESS_PHONE_2("BusinessPhone2"),
	@XmlEnumValue("Callback")
	CALLBACK("Callback"),
	@XmlEnumValue("CarPhone")
	CAR_PHONE("CarPhone"),
	@XmlEnumValue("CompanyMainPhone")
	COMPANY_MAIN_PHONE("CompanyMainPhone"),
	@XmlEnumValue("HomeFax")
	HOME_FAX("HomeFax"),
	@XmlEnumValue("HomePhone")
	HOME_PHONE("HomePhone"),
	@XmlEnumValue("HomePhone2")
	HOME_PHONE_2("HomePhone2"),
	@XmlEnumValue("Isdn")
	ISDN("Isdn"),
	@XmlEnumValue("MobilePhone")
	MOBILE_PHONE("MobilePhone"),
	@XmlEnumValue("OtherFax")
	OTHER_FAX("OtherFax"),
	@XmlEnumValue("OtherTelephone")
	OTHER_TELEPHONE("OtherTelephone"),
	@XmlEnumValue("Pager")
	PAGER("Pager"),
	@XmlEnumValue("PrimaryPhone")
	PRIMARY_PHONE("PrimaryPhone"),
	@XmlEnumValue("RadioPhone")
	RADIO_PHONE("RadioPhone"),
	@XmlEnumValue("Telex")
	TELEX("Telex"),
	@XmlEnumValue("TtyTddPhone")
	TTY_TDD_PHONE("TtyTddPhone");
	private final String value;

	PhoneNumberKeyType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static PhoneNumberKeyType fromValue(String v) {
		for (PhoneNumberKeyType c : PhoneNumberKeyType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
