/*
 * Holds the session user's fields as plain getters and setters; the password has only a setter, so
 * this class never hands it back out.
 */
package biz.dorvelor.domain;

/**
 * The logged-in user as the session keeps it. The authentication stage is 2 for two-step accounts
 * and 0 otherwise.
 */
public class User {

	private String userName;
	private String password;
	private String telephone;
	private String email;
	private String companyName;
	/**
	 * A byte, so any stage value stored here must fit in -128 to 127.
	 */
	private byte authenStage;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public byte getAuthenStage() {
		return authenStage;
	}

	public void setAuthenStage(byte authenStage) {
		this.authenStage = authenStage;
	}
}
