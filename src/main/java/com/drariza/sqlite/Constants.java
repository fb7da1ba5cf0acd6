/*
 * Names the SQLite tables and columns used by the data layer, so queries and table definitions
 * agree on one spelling. The favourite and download tables for topics and vocabulary reuse the
 * same column names under separate constants. Vocabulary rows carry the T_ID column that topic
 * rows also use.
 */
package com.drariza.sqlite;

public class Constants {
	
	/**
	 * Seven module code strings in a fixed order, from DICT at index 0 to TOPALL at index 6.
	 */
	public static final String[] _SQL_MODULE_NAME = { "DICT", "SETTING","CATLIST","LATEST","TOPVIEW","TOPDOWN","TOPALL"};
	
	//Content List
	public static final String KEY_TABLE_CONTENT = "tbl_Content";
	
	/**
	 * SQLite matches column names without regard to case, so this _ID and the _id used by the
	 * favourite tables are treated alike within any one table.
	 */
	public static final String KEY_CLM_CONTENT_ID = "_ID";

	public static final String KEY_CLM_CONTENT_STRING = "ctJsonString";
	public static final String KEY_CLM_CONTENT_STRING_KEY = "ctJsonStringKey";
	public static final String KEY_CLM_CONTENT_DATE = "ctLatestDate";
	public static final String KEY_CLM_CONTENT_PARENT_KEY = "ctParentKey";
	public static final String KEY_CLM_CONTENT_MODULE = "ctModuleCode";
	
	
	// Topic List
	public static final String KEY_TABLE_TOPIC = "tbl_Topic_FAV";

	public static final String KEY_CLM_TOPIC_L_ID = "_id";
	public static final String KEY_CLM_TOPIC_ID = "T_ID";
	public static final String KEY_CLM_TOPIC_NAME = "T_NAME";
	public static final String KEY_CLM_TOPIC_DATE= "T_DATE_ADDED";
	public static final String KEY_CLM_TOPIC_THUMB = "T_THUMB";
	public static final String KEY_CLM_TOPIC_DESC = "T_DESC";

	// Topic Download List
	public static final String KEY_TABLE_TOPIC_DOWN = "tbl_Topic_DOWNLOAD";

	public static final String KEY_CLM_TOPIC_DOWN_L_ID = "_ID";
	public static final String KEY_CLM_TOPIC_DOWN_ID = "T_ID";
	public static final String KEY_CLM_TOPIC_DOWN_NAME = "T_NAME";
	public static final String KEY_CLM_TOPIC_DOWN_DATE = "T_DATE_ADDED";
	public static final String KEY_CLM_TOPIC_DOWN_AUDIO_NAME = "T_AUDIO_NAME";
	public static final String KEY_CLM_TOPIC_DOWN_DESC = "T_DESC";
	public static final String KEY_CLM_TOPIC_DOWN_IMG = "T_IMAGE";
	public static final String KEY_CLM_TOPIC_DOWN_THUMB = "T_THUMB";
	public static final String KEY_CLM_TOPIC_DOWN_CONTENT = "T_CONTENT";
	
	

	// Vocabulary List
	public static final String KEY_TABLE_VOC = "tbl_Vocabulary_FAV";

	public static final String KEY_CLM_VOC_L_ID = "_id";
	public static final String KEY_CLM_VOC_ID = "V_ID";
	public static final String KEY_CLM_VOC_NAME = "V_NAME";
	public static final String KEY_CLM_VOC_T_ID = "T_ID";
	/**
	 * The favourite vocabulary table keeps the topic name as well as its id; the download table
	 * below has only T_ID.
	 */
	public static final String KEY_CLM_VOC_T_NAME = "T_NAME";
	public static final String KEY_CLM_VOC_DATE = "V_DATE_ADDED";
	/**
	 * The description constant maps to the V_DEFINE column in both vocabulary tables, not to a
	 * column named after DESC.
	 */
	public static final String KEY_CLM_VOC_DESC = "V_DEFINE";

	// Vocabulary Download List
	public static final String KEY_TABLE_VOC_DOWN = "tbl_Vocabulary_DOWNLOAD";

	public static final String KEY_CLM_VOC_DOWN_L_ID = "_ID";
	public static final String KEY_CLM_VOC_DOWN_ID = "V_ID";
	public static final String KEY_CLM_VOC_DOWN_NAME = "V_NAME";
	public static final String KEY_CLM_VOC_DOWN_T_ID = "T_ID";
	public static final String KEY_CLM_VOC_DOWN_DATE = "V_DATE_ADDED";
	public static final String KEY_CLM_VOC_DOWN_DESC = "V_DEFINE";

}
