/*
 * Holds one comment's name, content, date and user as strings. Being Serializable lets a list of
 * these travel inside a serialized TopicDetail.
 */
package com.drariza.entities;

import java.io.Serializable;

public class TopicComments implements Serializable {
    private String ITEM_NAME, ITEM_CONENT, ITEM_DATE, ITEM_USER;

    /**
     * Stores the four strings exactly as given; none is checked, so null or empty values pass
     * straight through to the getters and reach any code that displays them.
     */
    public TopicComments(String ITEM_NAME, String ITEM_CONENT, String ITEM_DATE, String ITEM_USER) {
        this.ITEM_NAME = ITEM_NAME;
        this.ITEM_CONENT = ITEM_CONENT;
        this.ITEM_DATE = ITEM_DATE;
        this.ITEM_USER = ITEM_USER;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_CONENT() {
        return ITEM_CONENT;
    }

    public void setITEM_CONENT(String ITEM_CONENT) {
        this.ITEM_CONENT = ITEM_CONENT;
    }

    public String getITEM_DATE() {
        return ITEM_DATE;
    }

    public void setITEM_DATE(String ITEM_DATE) {
        this.ITEM_DATE = ITEM_DATE;
    }

    public String getITEM_USER() {
        return ITEM_USER;
    }

    public void setITEM_USER(String ITEM_USER) {
        this.ITEM_USER = ITEM_USER;
    }
}
