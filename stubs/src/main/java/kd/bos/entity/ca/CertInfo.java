// Stand-in for the platform's CertInfo: a user's certificate (public key, serial number, name, validity, issuer, enabled flag).
package kd.bos.entity.ca;

import java.util.Date;

/**
 * A holder of certificate fields with a getter and setter for each; every setter stores its value
 * as given, and the enabled flag is an int.
 */
public class CertInfo {

	private String publicKey;
	private String serialNumber;
	private String certIssuer;
	private int enable;
	private String certName;
	private Date begin;
	private Date end;
	private String issuer;

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCertIssuer() {
		return certIssuer;
	}

	public void setCertIssuer(String certIssuer) {
		this.certIssuer = certIssuer;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getCertName() {
		return certName;
	}

	public void setCertName(String certName) {
		this.certName = certName;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
}
