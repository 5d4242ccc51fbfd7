/*
 * Adds passport fields to the shared scan result. Surname, given name and passport number each
 * keep a pinyin or English form and a separate original form; nationality code, gender, birthday
 * and expiry are single strings. Three constants name the cropped field images. Plain setters and
 * getters with no checks.
 */
package ctrip.android.view.scan;

/**
 * 证件识别结果
 *
 */
public class CTScanPassportResultModel extends CTScanResultModel{

	//姓，英文拼音
	private String  surname;
	//中文
	private String originalSN;
	
	//名，英文拼音
	private String  givenname;
	//中文
	private String originalGN;
	
	//国籍（3位)
	private String  country3Code;
	
	//性别  ‘M’男  ,'F' 女
	private String  gender;
	
	//出生日期
	private String  birthday;
	
	//护照号
	private String  passportNO;
	//中文
	private String originalPNo;
	
	//过期日期
	private String  invalidDay;

	
	//姓
	public final static String LOCAL_IMAGE_NAME_SURNAME = "surname.jpg";
	//名
	public final static String LOCAL_IMAGE_NAME_GIVENNAME = "given_name.jpg";
	//护照号码
	public final static String LOCAL_IMAGE_NAME_PASSPORT_NO = "passport_no.jpg";

	/**
	 * Sets only the pinyin or English form; the original form is set through setOriginalSN.
	 */
	public void setSurname(String surname ){
		this.surname=surname;
	}
	public String getCountry3Code() {
		return country3Code;
	}
	
	public void setCountry3Code(String country3Code) {
		this.country3Code = country3Code;
	}
	
	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public void setPassportNO(String passportNO) {
		this.passportNO = passportNO;
	}
	
	public void setInvalidDay(String invalidDay) {
		this.invalidDay = invalidDay;
	}

	/**
	 * Independent of surname; changing one leaves the other as it was.
	 */
	public void setOriginalSN(String surname) {
		this.originalSN = surname;
	}

	/**
	 * Independent of givenname; the two are set separately.
	 */
	public void setOriginalGN(String givenname) {
		this.originalGN = givenname;
	}

	/**
	 * Independent of passportNO; both may differ.
	 */
	public void setOriginalPNo(String passportNO) {
		this.originalPNo = passportNO;
	}
	
	public String getSurname() {
		return surname;
	}
	
	public String getGivenname() {
		return givenname;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public String getPassportNO() {
		return passportNO;
	}
	
	public String getInvalidDay() {
		return invalidDay;
	}

	public String getOriginalSN() {
		return originalSN;
	}

	public String getOriginalGN() {
		return originalGN;
	}

	public String getOriginalPNo() {
		return originalPNo;
	}

}
