/*
 * Collects the name, message, description, image URL and link URL of a share together with an int
 * share type. Each value can be read and replaced through its own getter and setter.
 */
package com.drariza.entities;

public class FacebookPostInfo {
    private String shareName, shareMessage, shareDescription, imageURL,shareURL;
    private int shareType;

    /**
     * The name goes through setShareName, while the other five fields are assigned directly. Both
     * routes currently store the value unchanged, but any logic later added to a setter would run
     * during construction only for the name.
     */
    public FacebookPostInfo(String shareName, String shareMessage, String shareDescription, String imageURL,String shareURL,int shareType) {
        this.setShareName(shareName);
        this.shareMessage = shareMessage;
        this.shareDescription = shareDescription;
        this.imageURL = imageURL;
        this.shareURL = shareURL;
        this.shareType =shareType;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
