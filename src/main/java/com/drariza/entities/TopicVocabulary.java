/*
 * Links one vocabulary entry to its topic through TOPIC_ID and carries its own ITEM_ID plus the
 * ITEM_VOC, ITEM_DFN and ITEM_URL strings. It is Serializable so that it can travel inside a
 * serialized TopicDetail list.
 */
package com.drariza.entities;

import java.io.Serializable;

public class TopicVocabulary implements Serializable {
    private int TOPIC_ID, ITEM_ID;
    private String ITEM_VOC, ITEM_DFN, ITEM_URL;

    /**
     * TOPIC_ID and ITEM_ID are both ints in the first two positions, so passing them as (ITEM_ID,
     * TOPIC_ID) compiles and attaches the entry to the wrong topic.
     */
    public TopicVocabulary(int TOPIC_ID, int ITEM_ID, String ITEM_VOC, String ITEM_DFN, String ITEM_URL) {
        this.TOPIC_ID = TOPIC_ID;
        this.ITEM_ID = ITEM_ID;
        this.ITEM_VOC = ITEM_VOC;
        this.ITEM_DFN = ITEM_DFN;
        this.ITEM_URL = ITEM_URL;
    }

    public int getTOPIC_ID() {
        return TOPIC_ID;
    }

    public void setTOPIC_ID(int TOPIC_ID) {
        this.TOPIC_ID = TOPIC_ID;
    }

    public int getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(int ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_VOC() {
        return ITEM_VOC;
    }

    public void setITEM_VOC(String ITEM_VOC) {
        this.ITEM_VOC = ITEM_VOC;
    }

    public String getITEM_DFN() {
        return ITEM_DFN;
    }

    public void setITEM_DFN(String ITEM_DFN) {
        this.ITEM_DFN = ITEM_DFN;
    }

    public String getITEM_URL() {
        return ITEM_URL;
    }

    public void setITEM_URL(String ITEM_URL) {
        this.ITEM_URL = ITEM_URL;
    }
}
