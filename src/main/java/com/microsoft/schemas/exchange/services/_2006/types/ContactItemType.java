package com.microsoft.schemas.exchange.services._2006.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ContactItemType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;ContactItemType&quot;&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ItemType&quot;&gt;
 *       &lt;sequence&gt;
 *         &lt;element name=&quot;DisplayName&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;GivenName&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;MiddleName&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;CompleteName&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}CompleteNameType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;CompanyName&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;EmailAddresses&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}EmailAddressDictionaryType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;PhoneNumbers&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}PhoneNumberDictionaryType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;ContactSource&quot; type=&quot;{http://schemas.microsoft.com/exchange/services/2006/types}ContactSourceType&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;Generation&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;JobTitle&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *         &lt;element name=&quot;Surname&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}string&quot; minOccurs=&quot;0&quot;/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactItemType", propOrder = { "displayName", "givenName", "middleName", "completeName", "companyName", "emailAddresses", "phoneNumbers", "contactSource", "generation", "jobTitle", "surname" })
public class ContactItemType extends ItemType {

	@XmlElement(name = "DisplayName")
	protected String displayName;

	@XmlElement(name = "GivenName")
	protected String givenName;

	@XmlElement(name = "MiddleName")
	protected String middleName;

	@XmlElement(name = "CompleteName")
	protected CompleteNameType completeName;

	@XmlElement(name = "CompanyName")
	protected String companyName;

	@XmlElement(name = "EmailAddresses")
	protected EmailAddressDictionaryType emailAddresses;

	@XmlElement(name = "PhoneNumbers")
	protected PhoneNumberDictionaryType phoneNumbers;

	@XmlElement(name = "ContactSource")
	protected ContactSourceType contactSource;

	@XmlElement(name = "Generation")
	protected String generation;

	@XmlElement(name = "JobTitle")
	protected String jobTitle;

	@XmlElement(name = "Surname")
	protected String surname;

	/**
	 * Gets the value of the displayName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the value of the displayName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDisplayName(String value) {
		this.displayName = value;
	}

	/**
	 * Gets the value of the givenName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGivenName() {
		return givenName;
	}

	/**
	 * Sets the value of the givenName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGivenName(String value) {
		this.givenName = value;
	}

	/**
	 * Gets the value of the middleName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * Sets the value of the middleName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMiddleName(String value) {
		this.middleName = value;
	}

	/**
	 * Gets the value of the completeName property.
	 * 
	 * @return possible object is {@link CompleteNameType }
	 * 
	 */
	public CompleteNameType getCompleteName() {
		return completeName;
	}

	/**
	 * Sets the value of the completeName property.
	 * 
	 * @param value
	 *            allowed object is {@link CompleteNameType }
	 * 
	 */
	public void setCompleteName(CompleteNameType value) {
		this.completeName = value;
	}

	/**
	 * Gets the value of the companyName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Sets the value of the companyName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCompanyName(String value) {
		this.companyName = value;
	}

	/**
	 * Gets the value of the emailAddresses property.
	 * 
	 * @return possible object is {@link EmailAddressDictionaryType }
	 * 
	 */
	public EmailAddressDictionaryType getEmailAddresses() {
		return emailAddresses;
	}

	/**
	 * Sets the value of the emailAddresses property.
	 * 
	 * @param value
	 *            allowed object is {@link EmailAddressDictionaryType }
	 * 
	 */
	public void setEmailAddresses(EmailAddressDictionaryType value) {
		this.emailAddresses = value;
	}

	/**
	 * Gets the value of the phoneNumbers property.
	 * 
	 * @return possible object is {@link PhoneNumberDictionaryType }
	 * 
	 */
	public PhoneNumberDictionaryType getPhoneNumbers() {
		return phoneNumbers;
	}

	/**
	 * Sets the value of the phoneNumbers property.
	 * 
	 * @param value
	 *            allowed object is {@link PhoneNumberDictionaryType }
	 * 
	 */
	public void setPhoneNumbers(PhoneNumberDictionaryType value) {
		this.phoneNumbers = value;
	}

	/**
	 * Gets the value of the contactSource property.
	 * 
	 * @return possible object is {@link ContactSourceType }
	 * 
	 */
	public ContactSourceType getContactSource() {
		return contactSource;
	}

	/**
	 * Sets the value of the contactSource property.
	 * 
	 * @param value
	 *            allowed object is {@link ContactSourceType }
	 * 
	 */
	public void setContactSource(ContactSourceType value) {
		this.contactSource = value;
	}

	/**
	 * Gets the value of the generation property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGeneration() {
		return generation;
	}

	/**
	 * Sets the value of the generation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGeneration(String value) {
		this.generation = value;
	}

	/**
	 * Gets the value of the jobTitle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * Sets the value of the jobTitle property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobTitle(String value) {
		this.jobTitle = value;
	}

	/**
	 * Gets the value of the surname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * Sets the value of the surname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSurname(String value) {
		this.surname = value;
	}

}
