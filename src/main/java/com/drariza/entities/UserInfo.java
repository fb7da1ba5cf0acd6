/*
 * Carries the answer to a user request: id, name, status, encrypted id and image. Only status and
 * image can change after construction; the other values are fixed by the constructor.
 */
package com.drariza.entities;

/**
 * The answer of the user requests. userID 0 means no such user or a failed check.
 */
public class UserInfo {
	private int userID;
	private String userName;
	/**
	 * CommentActivity treats a value above 0 as a successful request and anything else as a
	 * failure.
	 */
	private int userStatus;
	private String userEncryptionID;
	private String userImage;

	public UserInfo(int userID, String userName, int userStatus, String userEncryptionID, String userImage) {
		this.userID = userID;
		this.userName = userName;
		this.userStatus = userStatus;
		this.userEncryptionID = userEncryptionID;
		this.userImage = userImage;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserEncryptionID() {
		return userEncryptionID;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
}
