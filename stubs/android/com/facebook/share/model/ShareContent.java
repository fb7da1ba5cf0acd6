package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK 4.x (not served here): what a share dialog or button shares.
 */
public abstract class ShareContent {
}
