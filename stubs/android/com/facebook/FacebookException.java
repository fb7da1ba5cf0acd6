package com.facebook;

/**
 * Stand-in for the Facebook SDK 4.x (not served here).
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
