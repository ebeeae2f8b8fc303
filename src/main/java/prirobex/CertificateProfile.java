/*
 * Holds a certificate profile built from a tagged text: the constructor pulls the text between the
 * SubjectPattern, SubjectAltPattern and KeyLength tags, splits each pattern on commas into
 * key=value pairs stored in two maps, and parses the key length. The remaining fields are copied
 * from the constructor arguments, and getters and setters expose everything afterwards.
 */
package prirobex;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class CertificateProfile implements Serializable
{
	private HashMap<String,String> subjectDnFields=new HashMap<>();
	private HashMap<String,String> subjectAltFields=new HashMap<>();
	private int keyLength;
	private String caName;
	private String profileName;
	private String price;
	private String faceAuth;
	private String requireApproval;
	private String description;
	private String profileType;
	
	public CertificateProfile(String profileXml,String caName,String profileName,String price,String faceAuth,String requireApproval,String description,String profileType)
	{
		String   subjectPattern=StringUtils.substringBetween(profileXml,"<SubjectPattern>","</SubjectPattern>");
		String   subjectAltPattern=StringUtils.substringBetween(profileXml,"<SubjectAltPattern>","</SubjectAltPattern>");
		String   keyLengthValue=StringUtils.substringBetween(profileXml,"<KeyLength>","</KeyLength>");
		
		String spliter="=";
		// A missing tag makes substringBetween return null, so an empty array is used and the
		// matching map stays empty.
		String[] subjectArr=subjectPattern==null?new String[0]:subjectPattern.split(",");
		String[] subAltArr=subjectAltPattern==null?new String[0]:subjectAltPattern.split(",");
		// The try wraps the whole loop, so the first entry without "=" throws on subKeyVal[1] and
		// ends parsing; earlier pairs stay. For example, "CN=a,O,C=b" keeps only CN=a. A repeated
		// key keeps its last value, and "CN=a=b" stores just "a".
		try
		{
			for (String key : subjectArr)
			{
				String[] subKeyVal=key.split(spliter);
				subjectDnFields.put(subKeyVal[0], subKeyVal[1]);
			}		
		}
		catch (Exception e)
		{
		
		}
		
		// The same rules apply here: a pair without "=" stops the loop and keeps the entries
		// already added.
		try
		{
			for(String alterName:subAltArr)
			{
				String[] subKeyVal=null;
				
				subKeyVal=alterName.split(spliter);
				
				subjectAltFields.put(subKeyVal[0], subKeyVal[1]);
			}
		}
		catch(Exception e)
		{
			
		}
	
		// If the KeyLength tag is missing or not an integer, parseInt throws and keyLength stays
		// 0.
		try
		{
			keyLength=Integer.parseInt(keyLengthValue);			
		}
		catch (Exception e) 
		{
			
		}
		
		
		
		this.caName=caName;
		this.profileName=profileName;
		this.price=price;
		this.faceAuth=faceAuth;
		this.requireApproval=requireApproval;
		this.description=description;
		this.profileType=profileType;
	}

	
	
	public String getCaName() {
		return caName;
	}

	public String getDescription() {
		return description;
	}

	public String getFaceAuth() {
		return faceAuth;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public String getPrice() {
		return price;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getProfileType() {
		return profileType;
	}

	public String getRequireApproval() {
		return requireApproval;
	}

	/**
	 * Returns the map itself, so changes made by a caller alter this profile.
	 */
	public HashMap<String, String> getSubjectAltFields() {
		return subjectAltFields;
	}

	public HashMap<String, String> getSubjectDnFields() {
		return subjectDnFields;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFaceAuth(String faceAuth) {
		this.faceAuth = faceAuth;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setRequireApproval(String requireApproval) {
		this.requireApproval = requireApproval;
	}

	public void setSubjectAltFields(HashMap<String, String> subjectAltFields) {
		this.subjectAltFields = subjectAltFields;
	}

	public void setSubjectDnFields(HashMap<String, String> subjectDnFields) {
		this.subjectDnFields = subjectDnFields;
	}

	private static final long serialVersionUID = 7953912279297289766L;	
	
}
