/*
 * Gathers everything known about one topic: an id, text and media strings, two int counters, boxed
 * download and test flags, test and like URLs, a code string, and lists of TopicVocabulary and
 * TopicComments. The class, both element types and ArrayList all implement Serializable, so Java
 * serialization can carry a whole instance with its lists included.
 */
package com.drariza.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicDetail implements Serializable {
    private int ITEM_ID;
    private String ITEM_NAME, ITEM_DESC, ITEM_THUMB, ITEM_IMG, ITEM_AUDIO, ITEM_CONTENT, ITEM_DATE;
    private int ITEM_COUNT;
    private int ITEM_COUNT_DOWN;
    /**
     * A boxed Boolean can hold null as well as true or false. Unboxing a null value, as in if
     * (detail.getITEM_DOWNLOAD()), throws NullPointerException.
     */
    private Boolean ITEM_DOWNLOAD;
    private String ITEM_TEST_URL, ITEM_LIKE_URL;
    /**
     * Like ITEM_DOWNLOAD, this flag may be null and must be checked before it is unboxed.
     */
    private Boolean ITEM_IS_TEST;
    /**
     * Vocabulary and Comments hold the caller's own list objects; nothing in this class copies
     * them.
     */
    private ArrayList<TopicVocabulary> Vocabulary;
    private ArrayList<TopicComments> Comments;
    private String ITEM_CODE;

    /**
     * The parameter order differs from the field order: ITEM_TEST_URL comes before ITEM_IS_TEST,
     * and ITEM_LIKE_URL comes after it. ITEM_COUNT and ITEM_COUNT_DOWN are adjacent ints, so
     * swapping two arguments of the same type compiles and silently stores the values in the wrong
     * fields.
     */
    public TopicDetail(int ITEM_ID, String ITEM_NAME, String ITEM_DESC, String ITEM_THUMB,
                       String ITEM_IMG, String ITEM_AUDIO, String ITEM_CONTENT, String ITEM_DATE,
                       int ITEM_COUNT,int ITEM_COUNT_DOWN,Boolean ITEM_DOWNLOAD, String ITEM_TEST_URL,Boolean ITEM_IS_TEST,String ITEM_LIKE_URL,
                       ArrayList<TopicVocabulary> Vocabulary,
                       ArrayList<TopicComments> Comments,String ITEM_CODE) {
        this.ITEM_ID = ITEM_ID;
        this.ITEM_NAME = ITEM_NAME;
        this.ITEM_DESC = ITEM_DESC;
        this.ITEM_THUMB = ITEM_THUMB;
        this.ITEM_IMG = ITEM_IMG;
        this.ITEM_AUDIO = ITEM_AUDIO;
        this.ITEM_CONTENT = ITEM_CONTENT;
        this.ITEM_DATE = ITEM_DATE;
        this.ITEM_COUNT = ITEM_COUNT;
        this.ITEM_COUNT_DOWN = ITEM_COUNT_DOWN;
        this.ITEM_DOWNLOAD = ITEM_DOWNLOAD;
        this.ITEM_TEST_URL = ITEM_TEST_URL;
        this.ITEM_LIKE_URL =ITEM_LIKE_URL;

        this.ITEM_IS_TEST = ITEM_IS_TEST;
        this.Vocabulary = Vocabulary;
        this.Comments = Comments;
        this.ITEM_CODE = ITEM_CODE;
    }

    public int getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(int ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_DESC() {
        return ITEM_DESC;
    }

    public void setITEM_DESC(String ITEM_DESC) {
        this.ITEM_DESC = ITEM_DESC;
    }

    public String getITEM_IMG() {
        return ITEM_IMG;
    }

    public void setITEM_IMG(String ITEM_IMG) {
        this.ITEM_IMG = ITEM_IMG;
    }

    public String getITEM_AUDIO() {
        return ITEM_AUDIO;
    }

    public void setITEM_AUDIO(String ITEM_AUDIO) {
        this.ITEM_AUDIO = ITEM_AUDIO;
    }

    public String getITEM_CONTENT() {
        return ITEM_CONTENT;
    }

    public void setITEM_CONTENT(String ITEM_CONTENT) {
        this.ITEM_CONTENT = ITEM_CONTENT;
    }

    public String getITEM_DATE() {
        return ITEM_DATE;
    }

    public void setITEM_DATE(String ITEM_DATE) {
        this.ITEM_DATE = ITEM_DATE;
    }

    public int getITEM_COUNT() {
        return ITEM_COUNT;
    }

    public void setITEM_COUNT(int ITEM_COUNT) {
        this.ITEM_COUNT = ITEM_COUNT;
    }

    public int getITEM_COUNT_DOWN() {
        return ITEM_COUNT_DOWN;
    }

    public void setITEM_COUNT_DOWN(int ITEM_COUNT_DOWN) {
        this.ITEM_COUNT_DOWN = ITEM_COUNT_DOWN;
    }

    public Boolean getITEM_DOWNLOAD() {
        return ITEM_DOWNLOAD;
    }

    public void setITEM_DOWNLOAD(Boolean ITEM_DOWNLOAD) {
        this.ITEM_DOWNLOAD = ITEM_DOWNLOAD;
    }

    /**
     * Returns the stored list itself, so adding or removing words through it changes this
     * TopicDetail and anything else that shares the same list.
     */
    public ArrayList<TopicVocabulary> getVocabulary() {
        return Vocabulary;
    }

    /**
     * Replaces the reference outright, so the old list can no longer be reached through this
     * object.
     */
    public void setVocabulary(ArrayList<TopicVocabulary> vocabulary) {
        Vocabulary = vocabulary;
    }

    /**
     * Works like getVocabulary: edits to the returned comments list are edits to this object's
     * list.
     */
    public ArrayList<TopicComments> getComments() {
        return Comments;
    }

    public void setComments(ArrayList<TopicComments> comments) {
        Comments = comments;
    }

    public String getITEM_TEST_URL() {
        return ITEM_TEST_URL;
    }

    public void setITEM_TEST_URL(String ITEM_TEST_URL) {
        this.ITEM_TEST_URL = ITEM_TEST_URL;
    }

    public Boolean getITEM_IS_TEST() {
        return ITEM_IS_TEST;
    }

    public void setITEM_IS_TEST(Boolean ITEM_IS_TEST) {
        this.ITEM_IS_TEST = ITEM_IS_TEST;
    }

    public String getITEM_THUMB() {
        return ITEM_THUMB;
    }

    public void setITEM_THUMB(String ITEM_THUMB) {
        this.ITEM_THUMB = ITEM_THUMB;
    }

    public String getITEM_LIKE_URL() {
        return ITEM_LIKE_URL;
    }

    public void setITEM_LIKE_URL(String ITEM_LIKE_URL) {
        this.ITEM_LIKE_URL = ITEM_LIKE_URL;
    }

    public String getITEM_CODE() {
        return ITEM_CODE;
    }

    public void setITEM_CODE(String ITEM_CODE) {
        this.ITEM_CODE = ITEM_CODE;
    }
}
