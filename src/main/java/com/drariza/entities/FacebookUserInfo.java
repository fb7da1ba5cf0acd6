/*
 * Holds the Facebook profile values a user registers with. The constructor sets every field once,
 * and there are no setters, so an instance is read-only after it is built.
 */
package com.drariza.entities;

/**
 * The Facebook account a user registers with. firstName holds the full name.
 */
public class FacebookUserInfo {
	private String firstName, address, dateOfBirth, imageURL, facebookID, facebookEmail;

	/**
	 * The arguments are taken in field order; firstName is expected to hold the whole name.
	 */
	public FacebookUserInfo(String firstName, String address, String dateOfBirth, String imageURL, String facebookID, String facebookEmail) {
		this.firstName = firstName;
		this.address = address;
		this.dateOfBirth = dateOfBirth;
		this.imageURL = imageURL;
		this.facebookID = facebookID;
		this.facebookEmail = facebookEmail;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * yyyy-MM-dd
	 */
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public String getFacebookEmail() {
		return facebookEmail;
	}
}
