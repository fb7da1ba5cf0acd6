package com.drariza.constants;

/**
 * App-wide constants: Facebook invite content and the chat blacklists.
 */
public class Constants {

	public static final String facebookInviteLink = "https://play.google.com/store/apps/details?id=com.drariza.learningEnglish";
	public static final String facebookInviteImage = "http://podcast.example/ADR_ENG/advs/120626_rate_adv.jpg";

	/**
	 * Chat names nobody may take, in lower case.
	 */
	public static final String[] _USERNAME_BLACKLIST = {"admin", "administrator", "moderator", "system", "root", "guest"};

	/**
	 * Words masked in chat messages. Each entry is used as a regular expression.
	 */
	public static final String[] _MSG_BLACKLIST = {"fuck", "shit", "bitch", "asshole", "bastard", "cunt"};
}
