/*
 * Plain holder for a customer's profile and subscription fields, with NAME and PHONE as string
 * constants matching two field names and a toString that prints every field.
 */
package com.solvotec.nccs.bean;

public class AccountInfo {

	public static final String NAME = "name";
	public static final String PHONE = "phone";

	public String sex;
	public String phone;
	public String customerId;
	public String emergencyContactName;
	public String email;
	public String address;
	public String name;
	public String age;
	public String emergencyContactEmail;
	public String emergencyContactPhone;
	public String registerTime;
	public String updateTime;
	public String photo;

	public String expireTime;
	public String remainDay;
	public String remainDayMsg;
	public String rechrgWarnMsg;
	public String adtnMsg;
	public String rechargeIndAndroid;
	public int status;

	private boolean isActivate;

	@Override
	public String toString() {
		return "AccountInfo [sex=" + sex + ", phone=" + phone + ", customerId="
				+ customerId + ", emergencyContactName=" + emergencyContactName
				+ ", email=" + email + ", address=" + address + ", name="
				+ name + ", age=" + age + ", emergencyContactEmail="
				+ emergencyContactEmail + ", emergencyContactPhone="
				+ emergencyContactPhone + ", registerTime=" + registerTime
				+ ", updateTime=" + updateTime + ", photo=" + photo
				+ ", expireTime=" + expireTime + ", remainDay=" + remainDay
				+ ", remainDayMsg=" + remainDayMsg + ", rechrgWarnMsg="
				+ rechrgWarnMsg + ", adtnMsg=" + adtnMsg
				+ ", rechargeIndAndroid=" + rechargeIndAndroid + ", status="
				+ status + ", isActivate=" + isActivate + "]";
	}

	/**
	 * The result comes only from status: 1 gives true, and any other value, including the default
	 * 0, gives false. The flag stored by setActivate is not read here.
	 */
	public boolean isActivate() {
		return status == 1 ? true : false;
	}

	/**
	 * Only the private field changes, and toString prints it as isActivate; status, and so
	 * isActivate(), stay as they were.
	 */
	public void setActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}
}
