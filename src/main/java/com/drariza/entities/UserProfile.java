/*
 * Holds one account's profile as ten private fields that the constructor fills all at once, each
 * with a getter and setter pair for later reads and replacement. Only the id is numeric; the birth
 * date, registration date, gender, active flag, contact and both image values stay as whatever
 * strings callers pass in, with no parsing or checks.
 */
package com.drariza.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {

	private int ACC_ID;
	private String ACC_Name;
	private String ACC_Email;
	private String ACC_DOB;
	private String ACC_Gender;
	private String ACC_Contact;
	private String ACC_RegDate;
	private String ACC_Active;
	private String Acc_Img;
	private String Org_Img;

	/**
	 * Nine of the ten parameters are strings in a fixed order, so passing two of them swapped
	 * still compiles and silently stores each value in the other field.
	 */
	public UserProfile(int aCC_ID, String aCC_Name, String aCC_Email,
			String aCC_DOB, String aCC_Gender, String aCC_Contact,
			String aCC_RegDate, String aCC_Active, String acc_Img,
			String org_Img) {
		super();
		ACC_ID = aCC_ID;
		ACC_Name = aCC_Name;
		ACC_Email = aCC_Email;
		ACC_DOB = aCC_DOB;
		ACC_Gender = aCC_Gender;
		ACC_Contact = aCC_Contact;
		ACC_RegDate = aCC_RegDate;
		ACC_Active = aCC_Active;
		Acc_Img = acc_Img;
		Org_Img = org_Img;
	}

	public int getACC_ID() {
		return ACC_ID;
	}

	public void setACC_ID(int aCC_ID) {
		ACC_ID = aCC_ID;
	}

	public String getACC_Name() {
		return ACC_Name;
	}

	public void setACC_Name(String aCC_Name) {
		ACC_Name = aCC_Name;
	}

	public String getACC_Email() {
		return ACC_Email;
	}

	public void setACC_Email(String aCC_Email) {
		ACC_Email = aCC_Email;
	}

	public String getACC_DOB() {
		return ACC_DOB;
	}

	public void setACC_DOB(String aCC_DOB) {
		ACC_DOB = aCC_DOB;
	}

	public String getACC_RegDate() {
		return ACC_RegDate;
	}

	public void setACC_RegDate(String aCC_RegDate) {
		ACC_RegDate = aCC_RegDate;
	}

	public String getACC_Active() {
		return ACC_Active;
	}

	public void setACC_Active(String aCC_Active) {
		ACC_Active = aCC_Active;
	}

	public String getAcc_Img() {
		return Acc_Img;
	}

	public void setAcc_Img(String acc_Img) {
		Acc_Img = acc_Img;
	}

	public String getOrg_Img() {
		return Org_Img;
	}

	public void setOrg_Img(String org_Img) {
		Org_Img = org_Img;
	}

	public String getACC_Gender() {
		return ACC_Gender;
	}

	public void setACC_Gender(String aCC_Gender) {
		ACC_Gender = aCC_Gender;
	}

	public String getACC_Contact() {
		return ACC_Contact;
	}

	public void setACC_Contact(String aCC_Contact) {
		ACC_Contact = aCC_Contact;
	}

	/**
	 * Returning 0 reports that the parcel contents carry no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
