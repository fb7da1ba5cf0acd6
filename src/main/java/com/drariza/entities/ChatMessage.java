package com.drariza.entities;

/**
 * A line of a chat room: a message, a join/leave note or a date header (userid and on empty).
 */
public class ChatMessage {
	private String userid, username, img, msg, on;
	/**
	 * 1 own, 2 other's: first of a run by one sender; -1 and -2 the ones that follow.
	 */
	private int background;

	public ChatMessage(String userid, String username, String img, String msg, String on) {
		this.userid = userid;
		this.username = username;
		this.img = img;
		this.msg = msg;
		this.on = on;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getImg() {
		return img;
	}

	public String getMsg() {
		return msg;
	}

	public String getOn() {
		return on;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}
}
