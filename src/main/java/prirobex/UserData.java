/*
 * Serializable record of a person's name, birth, identity, address, contact and card-serial
 * fields, all held as strings. They are filled by one eighteen-argument constructor and changed
 * through individual setters. Two getters derive values instead of returning a field: getIsForeign
 * tests nationality against a fixed literal, and getIsMan maps sex to "1" or "0".
 */
package prirobex;

import java.io.Serializable;

public class UserData implements Serializable {
	/**
	 * Java serialization compares this number when reading a stream back, so changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7953912279297289766L;

	private String sex;
	private String nationality;
	private String faFirstName;
	private String laFirstName;
	private String faLastName;
	private String laLastName;
	private String nationalCode;
	private String faBirthDate;
	private String enBirthDate;
	private String birthCertificateId;
	private String country;
	private String state;
	private String city;
	private String postalCode;
	private String address;
	private String mobileNo;
	private String cardSerialNumber;
	private String agencySerialNumber;

	/**
	 * Every parameter is a String, so two swapped arguments still compile and silently land in the
	 * wrong fields; the order must match the declaration exactly.
	 */
	public UserData(String sex, String nationality, String faFirstName, String laFirstName, String faLastName,
			String laLastName, String nationalCode, String faBirthDate, String enBirthDate, String birthCertificateId,
			String country, String state, String city, String postalCode, String address, String mobileNo,
			String cardSerialNumber, String agencySerialNumber) {
		super();
		this.sex = sex;
		this.nationality = nationality;
		this.faFirstName = faFirstName;
		this.laFirstName = laFirstName;
		this.faLastName = faLastName;
		this.laLastName = laLastName;
		this.nationalCode = nationalCode;
		this.faBirthDate = faBirthDate;
		this.enBirthDate = enBirthDate;
		this.birthCertificateId = birthCertificateId;
		this.country = country;
		this.state = state;
		this.city = city;
		this.postalCode = postalCode;
		this.address = address;
		this.mobileNo = mobileNo;
		this.cardSerialNumber = cardSerialNumber;
		this.agencySerialNumber = agencySerialNumber;
	}

	public String getAddress() {
		return address;
	}

	public String getAgencySerialNumber() {
		return agencySerialNumber;
	}

	public String getBirthCertificateId() {
		return birthCertificateId;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getEnBirthDate() {
		return enBirthDate;
	}

	public String getFaBirthDate() {
		return faBirthDate;
	}

	public String getFaFirstName() {
		return faFirstName;
	}

	public String getFaLastName() {
		return faLastName;
	}

	/**
	 * Returns a boolean, while getIsMan returns the String "1" or "0", so callers must handle the
	 * two derived flags differently.
	 */
	public boolean getIsForeign() {
		// A null nationality throws NullPointerException here. The match is exact, so any other
		// text, including an empty string or extra whitespace, counts as foreign.
		return !nationality.equals("ایرانی");
	}

	public String getIsMan() {
		// A null sex throws NullPointerException. Any value other than the exact literal,
		// including empty, yields "0".
		if (sex.equals("مرد")) {
			return "1";
		}
		return "0";
	}

	public String getLaFirstName() {
		return laFirstName;
	}

	public String getLaLastName() {
		return laLastName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getNationalCode() {
		return nationalCode;
	}

	public String getNationality() {
		return nationality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getSex() {
		return sex;
	}

	public String getState() {
		return state;
	}

	/**
	 * Setters store their argument as given, with no checks on format or null.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAgencySerialNumber(String agencySerialNumber) {
		this.agencySerialNumber = agencySerialNumber;
	}

	public void setBirthCertificateId(String birthCertificateId) {
		this.birthCertificateId = birthCertificateId;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEnBirthDate(String enBirthDate) {
		this.enBirthDate = enBirthDate;
	}

	public void setFaBirthDate(String faBirthDate) {
		this.faBirthDate = faBirthDate;
	}

	public void setFaFirstName(String faFirstName) {
		this.faFirstName = faFirstName;
	}

	public void setFaLastName(String faLastName) {
		this.faLastName = faLastName;
	}

	public void setLaFirstName(String laFirstName) {
		this.laFirstName = laFirstName;
	}

	public void setLaLastName(String laLastName) {
		this.laLastName = laLastName;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setNationalCode(String nationalCode) {
		this.nationalCode = nationalCode;
	}

	/**
	 * Setting null here makes a later getIsForeign call throw.
	 */
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * Setting null here makes a later getIsMan call throw.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setState(String state) {
		this.state = state;
	}

}
