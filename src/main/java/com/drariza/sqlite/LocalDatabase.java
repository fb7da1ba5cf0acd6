/*
 * Stores the app's local SQLite data: cached JSON content keyed by module code and parent key,
 * favourite topics and vocabularies, and downloaded topics with their vocabularies. Inserts,
 * deletes and existence checks go through a shared DAL helper with the stored Context. The list,
 * count and detail readers open their own database through DataBaseHelper, query it directly or
 * through DAL, and close cursors and database in a finally block. upgradeDatabase creates the
 * content table and seeds a SETTING row and a CATLIST row, which getContentByModuleName reads back
 * and updateContent later overwrites by matching module code and parent key. Downloaded topics and
 * their vocabularies share T_ID, so insertTopicDownload, getTopicDetail and deleteTopic each touch
 * both download tables.
 */
package com.drariza.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drariza.entities.Topic;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.TopicVocabulary;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that take no Context use the one given to the constructor; getContentByModuleName, the
 * paged readers and countTotalVocFav take their own Context parameter, which shadows this field
 * inside them.
 */
public class LocalDatabase {
	/**
	 * One DAL helper is shared by every method of this instance, and each DAL call is handed a
	 * Context explicitly.
	 */
	DAL dal = new DAL();
	Context mContext;
	public LocalDatabase(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Upgrade old version
	 * @param context
	 */
	public void upgradeDatabase(Context context){
		// Declared before the try so the finally block can reach it once the helper has opened it.
		SQLiteDatabase database = null;
		try {
			// "if not exists" makes the CREATE a no-op on a database that already has the table,
			// but the two inserts below are not guarded, so each call adds one more SETTING row
			// and one more CATLIST row.
			String CREATE_CONTENT_TABLE = "CREATE TABLE if not exists tbl_Content" +
					"(" +
					"_ID  INTEGER PRIMARY KEY, " +
					"ctJsonString  TEXT, " +
					"ctLatestDate  DATETIME, " +
					"ctModuleCode  VARCHAR, " +
					"ctParentKey  VARCHAR, " +
					"ctJsonStringKey  TEXT " +
					")";
			
			DataBaseHelper dbHelper = new DataBaseHelper(context);
			database=dbHelper.getWritableDatabase();
			// The table must exist before the seed inserts below; if this statement throws,
			// control jumps straight to the catch and no row is written.
			database.execSQL(CREATE_CONTENT_TABLE);
			
			//Load sample data for get started faster
			ContentValues values = new ContentValues();
			//App setting
			values.put("ctJsonString", "{\"errorCode\":0,\"success\":true,\"message\":\"\",\"data\":{\"Advertisement\":[{\"ITEM_IMG\":\"/ADR_ENG/advs/120626_rate_adv.jpg\",\"ITEM_URL\":\"https://play.google.com/store/apps/details?id=com.drariza.learningEnglish\"},{\"ITEM_IMG\":\"/ADR_ENG/advs/130316_click-adv_adv.jpg\",\"ITEM_URL\":\"https://play.google.com/store/apps/details?id=com.drariza.learningEnglish\"},{\"ITEM_IMG\":\"/ADR_ENG/advs/130730_ios-eng_adv.png\",\"ITEM_URL\":\"http://podcast.example/\"},{\"ITEM_IMG\":\"/ADR_ENG/advs/131110_version-1-11_adv.jpg\",\"ITEM_URL\":\"https://play.google.com/store/apps/details?id=com.drariza.learningEnglish\"}],\"AppConfig\":[{\"ITEM_VAL\":\"http://podcast.example/\",\"ITEM_DESC\":\"4_ARD_APP_URL\"},{\"ITEM_VAL\":\"https://play.google.com/store/apps/details?id=com.drariza.learningEnglish\",\"ITEM_DESC\":\"5_ARD_APP_GURL\"},{\"ITEM_VAL\":\"1.11\",\"ITEM_DESC\":\"6_AND_APP_VERSION\"},{\"ITEM_VAL\":\"3\",\"ITEM_DESC\":\"DWN_ItemDownPerDate\"},{\"ITEM_VAL\":\"5\",\"ITEM_DESC\":\"MAX_RAD_ADV\"},{\"ITEM_VAL\":\"http://podcast.example/ENG_PODCAST/ev_dict.aspx?keyword={0}\",\"ITEM_DESC\":\"DICT_URL\"},{\"ITEM_VAL\":\"Get more download by share topic to your facebook\",\"ITEM_DESC\":\"RAD_SMG\"},{\"ITEM_VAL\":\"YOUR_ADMOB_AD_UNIT_ID\",\"ITEM_DESC\":\"Admob_ID\"},{\"ITEM_VAL\":\"http://podcast.example/ENG_PODCAST/highest-score.aspx?user={0}&topic={1}\",\"ITEM_DESC\":\"SCORE_URL\"}],\"DictList\":[{\"ITEM_NAME\":\"English - Indonesian\",\"ITEM_LOCATION\":\"http://podcast.example/ENG_PODCAST/ei_dict.aspx?keyword=\"},{\"ITEM_NAME\":\"English - Myanmar\",\"ITEM_LOCATION\":\"http://podcast.example/ENG_PODCAST/em_dict.aspx?keyword=\"},{\"ITEM_NAME\":\"English - Thailand\",\"ITEM_LOCATION\":\"http://podcast.example/ENG_PODCAST/et_dict.aspx?keyword=\"},{\"ITEM_NAME\":\"English - Vietnamese\",\"ITEM_LOCATION\":\"http://podcast.example/ENG_PODCAST/ev_dict.aspx?keyword=\"}]}}");
			// The seed row carries an empty ctLatestDate, while rows written by updateContent
			// carry the time of that update.
			values.put("ctLatestDate","");
			values.put("ctModuleCode", "SETTING");
			// Parent key "0" is the same key that callers must pass to getContentByModuleName and
			// updateContent to reach these seed rows.
			values.put("ctParentKey", "0");
			values.put("ctJsonStringKey", "");
			// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
			// such a failure does not reach the catch block.
			database.insert("tbl_Content", null, values);
			// Clearing lets the same ContentValues be reused for the category row without any key
			// from the settings row carrying over.
			values.clear();
			
			//Category list
			values.put("ctJsonString", "{\"errorCode\":0,\"success\":true,\"message\":\"\",\"data\":[{\"CAT_ID\":1,\"CAT_NAME\":\"6 Minute English\",\"CAT_IMG\":\"/ADR_ENG/images/140310_royal-baby-talk.jpg\",\"CAT_DESC\":\"Learn and practice useful English language for everyday situations with the BBC.\",\"ITEM_ID\":694,\"ITEM_NAME\":\"Business English: Customer complaints\",\"ITEM_THUMB\":\"/ADR_ENG/images/140519_business-english-customer-complaints_thumb.jpg\",\"ITEM_DATE\":\"19 May 2014,  8:40 PM\",\"ITEM_COUNT\":5035,\"ITEM_BADGET\":4,\"ITEM_ORDER\":2},{\"CAT_ID\":1,\"CAT_NAME\":\"6 Minute English\",\"CAT_IMG\":\"/ADR_ENG/images/140310_royal-baby-talk.jpg\",\"CAT_DESC\":\"Learn and practice useful English language for everyday situations with the BBC.\",\"ITEM_ID\":672,\"ITEM_NAME\":\"Angry people\",\"ITEM_THUMB\":\"/ADR_ENG/images/140415_angry-people_thumb.jpg\",\"ITEM_DATE\":\"15 Apr 2014, 10:36 AM\",\"ITEM_COUNT\":25889,\"ITEM_BADGET\":4,\"ITEM_ORDER\":1},{\"CAT_ID\":2,\"CAT_NAME\":\"Words in the News\",\"CAT_IMG\":\"/ADR_ENG/images/140427_obamas-youth-initiative.jpg\",\"CAT_DESC\":\"Listen to the news is one of the best way for learning a foreign language.\",\"ITEM_ID\":696,\"ITEM_NAME\":\"Another side to Mogadishu\",\"ITEM_THUMB\":\"/ADR_ENG/images/140524_another-side-to-mogadishu_thumb.jpg\",\"ITEM_DATE\":\"24 May 2014,  8:54 AM\",\"ITEM_COUNT\":1055,\"ITEM_BADGET\":2,\"ITEM_ORDER\":3},{\"CAT_ID\":2,\"CAT_NAME\":\"Words in the News\",\"CAT_IMG\":\"/ADR_ENG/images/140427_obamas-youth-initiative.jpg\",\"CAT_DESC\":\"Listen to the news is one of the best way for learning a foreign language.\",\"ITEM_ID\":686,\"ITEM_NAME\":\"Pompeii under threat\",\"ITEM_THUMB\":\"/ADR_ENG/images/140506_pompeii-under-threat_thumb.jpg\",\"ITEM_DATE\":\"06 May 2014,  8:38 AM\",\"ITEM_COUNT\":2961,\"ITEM_BADGET\":2,\"ITEM_ORDER\":4},{\"CAT_ID\":3,\"CAT_NAME\":\"The English We Speak\",\"CAT_IMG\":\"/ADR_ENG/images/140303_to-put-all-your-eggs-in-one-basket.jpg\",\"CAT_DESC\":\"Make the English you speak sound more natural with The English We Speak.\",\"ITEM_ID\":688,\"ITEM_NAME\":\"Legend\",\"ITEM_THUMB\":\"/ADR_ENG/images/140506_legend_thumb.jpg\",\"ITEM_DATE\":\"07 May 2014,  8:20 AM\",\"ITEM_COUNT\":3800,\"ITEM_BADGET\":1,\"ITEM_ORDER\":5},{\"CAT_ID\":3,\"CAT_NAME\":\"The English We Speak\",\"CAT_IMG\":\"/ADR_ENG/images/140303_to-put-all-your-eggs-in-one-basket.jpg\",\"CAT_DESC\":\"Make the English you speak sound more natural with The English We Speak.\",\"ITEM_ID\":674,\"ITEM_NAME\":\"It’s doing my head in!\",\"ITEM_THUMB\":\"/ADR_ENG/images/140419_its-doing-my-head-in-_thumb.jpg\",\"ITEM_DATE\":\"19 Apr 2014,  1:50 PM\",\"ITEM_COUNT\":5371,\"ITEM_BADGET\":1,\"ITEM_ORDER\":6},{\"CAT_ID\":6,\"CAT_NAME\":\"Voice of America (VOA)\",\"CAT_IMG\":\"/ADR_ENG/images/140425_vietnam-says-no-to-asian-games.jpg\",\"CAT_DESC\":\"Learn English as you read and listen with short stories by famous American authors.\",\"ITEM_ID\":693,\"ITEM_NAME\":\"American Art Works Return to Nation’s Capital\",\"ITEM_THUMB\":\"/ADR_ENG/images/140515_american-art-works-return-to-nations-capital_thumb.jpg\",\"ITEM_DATE\":\"15 May 2014, 11:40 AM\",\"ITEM_COUNT\":1666,\"ITEM_BADGET\":1,\"ITEM_ORDER\":8},{\"CAT_ID\":6,\"CAT_NAME\":\"Voice of America (VOA)\",\"CAT_IMG\":\"/ADR_ENG/images/140425_vietnam-says-no-to-asian-games.jpg\",\"CAT_DESC\":\"Learn English as you read and listen with short stories by famous American authors.\",\"ITEM_ID\":678,\"ITEM_NAME\":\"Pop Music Hits and Losses\",\"ITEM_THUMB\":\"/ADR_ENG/images/140425_pop-music-hits-and-losses_thumb.jpg\",\"ITEM_DATE\":\"26 Apr 2014,  4:47 PM\",\"ITEM_COUNT\":3007,\"ITEM_BADGET\":1,\"ITEM_ORDER\":7},{\"CAT_ID\":7,\"CAT_NAME\":\"Speak English like American\",\"CAT_IMG\":\"/ADR_ENG/images/120724_ted-forms-a-rock-band.jpg\",\"CAT_DESC\":\"If you already speak English, but now would like to start speaking even better?\",\"ITEM_ID\":423,\"ITEM_NAME\":\"Ted Brings Home More Good News\",\"ITEM_THUMB\":\"/ADR_ENG/images/130113_ted-brings-home-more-good-news_thumb.jpg\",\"ITEM_DATE\":\"13 Jan 2013, 10:50 AM\",\"ITEM_COUNT\":32656,\"ITEM_BADGET\":2,\"ITEM_ORDER\":10},{\"CAT_ID\":7,\"CAT_NAME\":\"Speak English like American\",\"CAT_IMG\":\"/ADR_ENG/images/120724_ted-forms-a-rock-band.jpg\",\"CAT_DESC\":\"If you already speak English, but now would like to start speaking even better?\",\"ITEM_ID\":412,\"ITEM_NAME\":\"Bob Has A Surprise Visitor\",\"ITEM_THUMB\":\"/ADR_ENG/images/130101_bob-has-a-surprise-visitor_thumb.jpg\",\"ITEM_DATE\":\"01 Jan 2013,  1:26 PM\",\"ITEM_COUNT\":14975,\"ITEM_BADGET\":2,\"ITEM_ORDER\":9},{\"CAT_ID\":8,\"CAT_NAME\":\"English Song\",\"CAT_IMG\":\"/ADR_ENG/images/140510_boyfriend-justin-bieber.jpg\",\"CAT_DESC\":\"Learn for free with the lyrics in and feel free to request your favorite song.\",\"ITEM_ID\":695,\"ITEM_NAME\":\"First Love - Jennifer Lopez\",\"ITEM_THUMB\":\"/ADR_ENG/images/140520_first-love-jennifer-lopez_thumb.jpg\",\"ITEM_DATE\":\"20 May 2014,  8:21 AM\",\"ITEM_COUNT\":1824,\"ITEM_BADGET\":2,\"ITEM_ORDER\":12},{\"CAT_ID\":8,\"CAT_NAME\":\"English Song\",\"CAT_IMG\":\"/ADR_ENG/images/140510_boyfriend-justin-bieber.jpg\",\"CAT_DESC\":\"Learn for free with the lyrics in and feel free to request your favorite song.\",\"ITEM_ID\":691,\"ITEM_NAME\":\"Say Something - A Great Big World\",\"ITEM_THUMB\":\"/ADR_ENG/images/140511_say-something-a-great-big-world_thumb.jpg\",\"ITEM_DATE\":\"11 May 2014,  8:58 AM\",\"ITEM_COUNT\":2702,\"ITEM_BADGET\":2,\"ITEM_ORDER\":11},{\"CAT_ID\":9,\"CAT_NAME\":\"English at work\",\"CAT_IMG\":\"/ADR_ENG/images/140407_the-imperial-lemon.jpg\",\"CAT_DESC\":\"In this section you can develop your English for the workplace.\",\"ITEM_ID\":689,\"ITEM_NAME\":\"Improving your telephone manner\",\"ITEM_THUMB\":\"/ADR_ENG/images/140510_improving-your-telephone-manner_thumb.jpg\",\"ITEM_DATE\":\"10 May 2014,  2:23 PM\",\"ITEM_COUNT\":3023,\"ITEM_BADGET\":2,\"ITEM_ORDER\":13},{\"CAT_ID\":9,\"CAT_NAME\":\"English at work\",\"CAT_IMG\":\"/ADR_ENG/images/140407_the-imperial-lemon.jpg\",\"CAT_DESC\":\"In this section you can develop your English for the workplace.\",\"ITEM_ID\":683,\"ITEM_NAME\":\"Telephone tell-tale\",\"ITEM_THUMB\":\"/ADR_ENG/images/140502_telephone-tell-tale_thumb.jpg\",\"ITEM_DATE\":\"02 May 2014,  3:04 PM\",\"ITEM_COUNT\":2697,\"ITEM_BADGET\":2,\"ITEM_ORDER\":14}]}");
			values.put("ctLatestDate","");
			// The CATLIST row holds the category list JSON, stored under the same parent key "0"
			// as the settings row.
			values.put("ctModuleCode", "CATLIST");
			values.put("ctParentKey", "0");
			values.put("ctJsonStringKey", "");
			database.insert("tbl_Content", null, values);
			values.clear();
			
		} catch (Exception e) {
			// The exception is only logged, so the caller cannot tell whether the table or the
			// seed rows were created.
			Log.e("EP-SQL","upgradeDatabase: Un-able upgradeDatabase");
		} finally {
			// Closes the handle whether or not seeding succeeded.
			database.close();	
		}		
	}
	
	/**
	 * Remove all downloaded topics and vocabularies
	 */
	public void cleanDatabase(){
		// Only the two download tables are passed here; the favourite tables are not touched, and
		// the empty string is handed to DAL as the where text.
		dal.deleteData(mContext, "tbl_Topic_DOWNLOAD", "");
		dal.deleteData(mContext, "tbl_Vocabulary_DOWNLOAD", "");
	}	
	
	/**
	 * Check this voc is favorite item or not
	 * @param itemID
	 * @return
	 */
	public boolean isVocFav(int itemID){
		// The int ID is concatenated without quotes, so itemID 42 gives the where text "V_ID=42";
		// any positive result from checkExistingData counts as a favourite.
		int checkedItem = dal.checkExistingData(mContext, "tbl_Vocabulary_FAV", "V_ID", "V_ID=" + itemID);
		if(checkedItem > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check this topic is favorited
	 * @param itemID
	 * @return
	 */
	public boolean isTopicFav(int itemID){
		// Same rule as isVocFav, applied to tbl_Topic_FAV and matched on T_ID.
		int checkedItem = dal.checkExistingData(mContext, "tbl_Topic_FAV", "T_ID", "T_ID=" + itemID);
		if(checkedItem > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check this topic is downloaded or not
	 * @param itemID
	 * @return
	 */
	public boolean isTopicDownload(int itemID){
		// Same rule again, against the download table, so a topic can be a favourite without being
		// downloaded and the reverse.
		int checkedItem = dal.checkExistingData(mContext, "tbl_Topic_DOWNLOAD", "T_ID", "T_ID=" + itemID);
		if(checkedItem > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Add this voc to favorites
	 * @param topicVocabulary
	 */
	public void insertVoc(TopicVocabulary topicVocabulary){
		// The added date comes from Utils.getFormatDateTime, while updateContent stamps content
		// with Utils.getCurrentDateTime.
		String sMsgDate = Utils.getFormatDateTime();
		ContentValues values = new ContentValues();
		values.put("V_ID", topicVocabulary.getITEM_ID());
		values.put("V_NAME", topicVocabulary.getITEM_VOC());
		values.put("V_DEFINE", topicVocabulary.getITEM_DFN());
		values.put("V_DATE_ADDED", sMsgDate);
		values.put("T_ID", topicVocabulary.getTOPIC_ID());
		// TopicVocabulary supplies no topic name here, so T_NAME is stored as an empty string.
		values.put("T_NAME", "");
		// No existence check is made here; callers can use isVocFav first to avoid a second row
		// for the same V_ID.
		dal.insertData(mContext, "tbl_Vocabulary_FAV", values);
	} 
	
	/**
	 * Add favorite topic
	 * @param ITEM_ID
	 * @param ITEM_NAME
	 * @param ITEM_DESC
	 * @param ITEM_THUMB
	 */
	public void insertTopicFav(int ITEM_ID, String ITEM_NAME, String ITEM_DESC, String ITEM_THUMB){
		String sMsgDate = Utils.getFormatDateTime();
		ContentValues values = new ContentValues();
		values.put("T_ID", ITEM_ID);
		values.put("T_NAME", ITEM_NAME);
		values.put("T_DESC", ITEM_DESC);
		values.put("T_DATE_ADDED", sMsgDate);
		values.put("T_THUMB", ITEM_THUMB);
		// As with insertVoc, nothing here prevents a second row for the same T_ID; isTopicFav can
		// be checked first.
		dal.insertData(mContext, "tbl_Topic_FAV", values);
	}
	
	/**
	 * Add downloaded topic detail and the vocabularies that belong to it
	 * @param topicDetailInfo
	 * @param thumbImage
	 * @param audioName
	 */
	public void insertTopicDownload(TopicDetail topicDetailInfo, String thumbImage, String audioName){
		// One timestamp is taken once and shared by the topic row and every vocabulary row written
		// in this call.
		String sMsgDate = Utils.getFormatDateTime();
		ContentValues values = new ContentValues();
		values.put("T_ID", topicDetailInfo.getITEM_ID());
		values.put("T_NAME", topicDetailInfo.getITEM_NAME());
		values.put("T_DESC", topicDetailInfo.getITEM_DESC());
		values.put("T_DATE_ADDED", sMsgDate);
		// The thumbnail and audio names come from the arguments, not from topicDetailInfo, so
		// callers decide what getDownloadTopic later returns for them.
		values.put("T_THUMB", thumbImage);
		values.put("T_IMAGE", topicDetailInfo.getITEM_IMG());
		values.put("T_CONTENT", topicDetailInfo.getITEM_CONTENT());
		values.put("T_AUDIO_NAME", audioName);
		// The topic row is written by its own DAL call before the vocabulary rows, so a failure
		// partway through the loop leaves the topic stored with only some of its vocabularies.
		dal.insertData(mContext, "tbl_Topic_DOWNLOAD", values);
		
		// Clearing drops the topic columns such as T_NAME and T_CONTENT, so vocabulary rows get
		// only the five keys the loop puts, and each pass overwrites those same five keys.
		values.clear();
		// An empty vocabulary list writes no vocabulary rows. T_ID comes from each vocabulary's
		// TOPIC_ID, not from the topic's ITEM_ID, so getTopicDetail and deleteTopic find these
		// rows only when the two IDs match.
		for(int i=0; i<topicDetailInfo.getVocabulary().size(); i++){
			values.put("V_ID", topicDetailInfo.getVocabulary().get(i).getITEM_ID());
			values.put("V_NAME", topicDetailInfo.getVocabulary().get(i).getITEM_VOC());
			values.put("V_DEFINE", topicDetailInfo.getVocabulary().get(i).getITEM_DFN());
			values.put("V_DATE_ADDED", sMsgDate);
			values.put("T_ID", topicDetailInfo.getVocabulary().get(i).getTOPIC_ID());
			dal.insertData(mContext, "tbl_Vocabulary_DOWNLOAD", values);
		}
	}
	
	/**
	 * Remove vocabulary from favorites
	 * @param itemID
	 */
	public void deleteVoc(int itemID){
		// Removes every favourite row with this V_ID, so duplicate rows go in one call.
		dal.deleteData(mContext, "tbl_Vocabulary_FAV", "V_ID=" + itemID);
	}
	 
	/**
	 * Remove topic from favorites
	 * @param itemID
	 */
	public void deleteTopicFav(int itemID){
		// Removes every favourite row with this T_ID.
		dal.deleteData(mContext, "tbl_Topic_FAV", "T_ID=" + itemID);
	}
	
	/**
	 * Insert or update cached content of a module such as app setting or category list
	 * @param sContent
	 * @param sModuleName
	 * @param sParentKey
	 */
	public void updateContent(String sContent, String sModuleName, String sParentKey){
		// Each insert or update records the time it was made in ctLatestDate.
		String sDate = Utils.getCurrentDateTime();
		ContentValues values = new ContentValues();
		values.put("ctJsonString", sContent);
		values.put("ctLatestDate", sDate);
		values.put("ctModuleCode", sModuleName);
		values.put("ctParentKey", sParentKey);
		// ctJsonStringKey is reset to an empty string on every write.
		values.put("ctJsonStringKey", "");
		// sqlEscapeString wraps each value in single quotes and doubles any quote inside it, so
		// module "SETTING" with key "0" gives ctModuleCode='SETTING' AND ctParentKey='0'.
		String sWhere = "ctModuleCode=" + DatabaseUtils.sqlEscapeString(sModuleName) + " AND ctParentKey=" + DatabaseUtils.sqlEscapeString(sParentKey);
		// Acts as an upsert: a count of zero inserts a new row, otherwise the update rewrites
		// every matching row, including any duplicate seed rows left by upgradeDatabase.
		if(dal.checkExistingData(mContext,"tbl_Content","_ID",sWhere)==0){
			dal.insertData(mContext,"tbl_Content",values);
		}else{
			dal.updateData(mContext,"tbl_Content",values,sWhere);
		}
	}
	
	/**
	 * Get cached content by module name
	 * @param mContext
	 * @param sModuleName
	 * @param sParentKey
	 * @return
	 */
	public String getContentByModuleName(Context mContext, String sModuleName, String sParentKey){
		// Stays empty when no row matches or the query fails, so callers cannot tell a missing
		// module from a read error.
		String iReturnVal = "";
		String fields[] = {"ctJsonString"};
		Cursor mCursor = null;
		SQLiteDatabase database = null;
		try {
			DataBaseHelper dbHelper = new DataBaseHelper(mContext);
			database = dbHelper.getReadableDatabase(); 
			// Values are bound through selectionArgs here, so no escaping is needed; the empty
			// order string means no ORDER BY, so with several matching rows the first row SQLite
			// yields is the one read.
			mCursor = database.query("tbl_Content", fields, "ctModuleCode=? AND ctParentKey=?", new String[]{sModuleName, sParentKey}, null, null, "");
			
			if (mCursor != null) {
				// moveToFirst returns false on an empty cursor, so the count check below is what
				// keeps getString from reading past the end.
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0){
					// getColumnIndexOrThrow throws IllegalArgumentException if the column is
					// absent, which the catch turns into an empty result.
					iReturnVal = mCursor.getString(mCursor.getColumnIndexOrThrow("ctJsonString"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getContentByModuleName: Un-able get data");
		} finally {
			mCursor.close();
			database.close();
		}
		return iReturnVal;
	}
	
	/**
	 * Get list of favorite topics
	 * @param mContext
	 * @param fromRow
	 * @param toRow
	 * @return
	 */
	public List<Topic> getFavTopic(Context mContext, int fromRow,int toRow){
		// Pages through favourite topics newest first; each Topic also carries the size of the
		// whole table.
		ArrayList<Topic> topicInfo = new ArrayList<Topic>();
		// The alias gives the aggregate a name that getColumnIndexOrThrow can look up.
		String fieldsCount[] = {"count(_id) as Total"};
		Cursor mCursor = null;
		Cursor mCursorTopic = null;
		SQLiteDatabase database = null;
		try {
			DataBaseHelper dbHelper = new DataBaseHelper(mContext);
			database = dbHelper.getReadableDatabase();
			
			// An empty selection counts every favourite topic.
			mCursor = database.query("tbl_Topic_FAV", fieldsCount, "", null, null, null, "");
			if (mCursor != null) {
				mCursor.moveToFirst();
				// Every Topic gets the whole table's count rather than the page size: with 35
				// favourites and a 10-row page, ten Topics are returned, each holding 35.
				int iTotalRow = Integer.parseInt(mCursor.getString(mCursor.getColumnIndexOrThrow("Total")));
				String fields[] = {"_id","T_ID","T_NAME", "T_DESC", "T_THUMB", "T_DATE_ADDED"};
				// fromRow is the first row (from 0) and toRow the row after the page. For example,
				// fromRow=20 and toRow=30 return the 21st to 30th rows by descending _id.
				mCursorTopic =  dal.getData(mContext,"tbl_Topic_FAV", fields, "", "_id DESC LIMIT " + String.valueOf(toRow - fromRow) + " OFFSET " + String.valueOf(fromRow));
				
				if (mCursorTopic != null) {
					mCursorTopic.moveToFirst();
					
					// The loop is bounded by the cursor count, and moveToNext at its end advances
					// one row per pass.
					for (int i = 0; i < mCursorTopic.getCount(); i++) {
						int ITEM_ID = mCursorTopic.getInt(mCursorTopic.getColumnIndexOrThrow("T_ID"));
						String ITEM_NAME = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_NAME"));
						String ITEM_THUMB = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_THUMB"));
						String ITEM_IMAGE = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_ID"));
						String ITEM_DATE = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_DATE_ADDED"));				
						int ITEM_TOTAL_ROW = iTotalRow;
						// Favourites keep no ordering column, so the order field is fixed at 0.
						int ITEM_ORDER = 0;
						
						topicInfo.add(new Topic(ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_IMAGE, ITEM_DATE,ITEM_TOTAL_ROW,ITEM_ORDER));
						mCursorTopic.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getFavTopic: Un-able get data");
		} finally {
			mCursor.close();
			mCursorTopic.close();
			database.close();
		}
		return topicInfo;
	}
	
	
	/**
	 * Get count total of vocabularies are favorited
	 * @param mContext
	 * @return
	 */
	public int countTotalVocFav(Context mContext){
		// Returns 0 when the table is empty or the query fails.
		int iReturnVal = 0;
		String fieldsCount[] = {"count(_id) as Total"};
		Cursor mCursor = null;
		SQLiteDatabase database = null;
		try {
			DataBaseHelper dbHelper = new DataBaseHelper(mContext);
			database = dbHelper.getReadableDatabase(); 
			// A COUNT query always yields exactly one row, so for an empty table the Total read
			// below is 0 rather than the count check failing.
			mCursor = database.query("tbl_Vocabulary_FAV", fieldsCount, "", null, null, null, "");
			
			if (mCursor != null) {
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0){
					iReturnVal = mCursor.getInt(mCursor.getColumnIndexOrThrow("Total"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getContentByModuleName: Un-able get data");
		} finally {
			mCursor.close();
			database.close();
		}
		return iReturnVal;
	}
	
	/**
	 * Get list of favorite vocabularies
	 * @param mContext
	 * @param fromRow
	 * @param toRow
	 * @return
	 */
	public List<TopicVocabulary> getFavVoc(Context mContext, int fromRow,int toRow){
		// Pages through favourite vocabularies newest _id first, using the same fromRow and toRow
		// rule as getFavTopic.
		ArrayList<TopicVocabulary> topicVocabulary = new ArrayList<TopicVocabulary>();
		Cursor mCursorVoc = null;
		SQLiteDatabase database = null;
		try {
			DataBaseHelper dbHelper = new DataBaseHelper(mContext);
			database = dbHelper.getReadableDatabase();
			String fields[] = {"V_ID","V_NAME", "V_DEFINE", "T_ID"};
			// fromRow 0 and toRow 20 give LIMIT 20 OFFSET 0. If toRow is below fromRow the LIMIT
			// is negative, which SQLite treats as no upper bound.
			mCursorVoc =  dal.getData(mContext,"tbl_Vocabulary_FAV", fields, "", "_id DESC LIMIT " + String.valueOf(toRow - fromRow) + " OFFSET " + String.valueOf(fromRow));

			if (mCursorVoc != null) {
				mCursorVoc.moveToFirst();
				for (int i = 0; i < mCursorVoc.getCount(); i++) {
					int ITEM_ID = mCursorVoc.getInt(mCursorVoc.getColumnIndexOrThrow("V_ID"));
					String ITEM_VOC = mCursorVoc.getString(mCursorVoc.getColumnIndexOrThrow("V_NAME"));
					String ITEM_DFN = mCursorVoc.getString(mCursorVoc.getColumnIndexOrThrow("V_DEFINE"));
					int TOPIC_ID = mCursorVoc.getInt(mCursorVoc.getColumnIndexOrThrow("T_ID"));
					// The fifth constructor argument is always an empty string here; topic and
					// vocabulary IDs come from the stored row.
					topicVocabulary.add(new TopicVocabulary(TOPIC_ID, ITEM_ID, ITEM_VOC, ITEM_DFN,""));
					mCursorVoc.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getFavTopic: Un-able get data");
		} finally {
			mCursorVoc.close();
			database.close();
		}
		return topicVocabulary;
	}
	
	/**
	 * Remove downloaded topic
	 * @param topicID
	 */
	public void deleteTopic(int topicID){
		// The topic row and its rows in tbl_Vocabulary_DOWNLOAD are removed.
		dal.deleteData(mContext, "tbl_Topic_DOWNLOAD", "T_ID=" + topicID);
		// The second call passes topicID as a string argument for the ? in its where text instead
		// of concatenating it.
		dal.deleteData(mContext, "tbl_Vocabulary_DOWNLOAD", "T_ID=?", String.valueOf(topicID));
	}
	
	/**
	 * Get list of downloaded topics; the image field of each topic holds its audio name.
	 * @param mContext
	 * @param fromRow
	 * @param toRow
	 * @return
	 */
	public List<Topic> getDownloadTopic(Context mContext, int fromRow,int toRow){
		// Pages through downloaded topics, newest first, with the whole table's count on each
		// Topic.
		ArrayList<Topic> topicInfo = new ArrayList<Topic>();
		// SQLite column names are case-insensitive, so _ID here and _id in the favourite queries
		// refer to the same kind of column.
		String fieldsCount[] = {"count(_ID) as Total"};
		Cursor mCursor = null;
		Cursor mCursorTopic = null;
		SQLiteDatabase database = null;
		try {
			database = new DataBaseHelper(mContext).getReadableDatabase(); 
			
			mCursor = database.query("tbl_Topic_DOWNLOAD", fieldsCount, "", null, null, null, "");
			if (mCursor != null) {
				mCursor.moveToFirst();
				// As in getFavTopic, the total is the whole download table's count, not the number
				// of rows on this page.
				int iTotalRow = Integer.parseInt(mCursor.getString(mCursor.getColumnIndexOrThrow("Total")));
				String fields[] = {"T_ID","T_NAME", "T_AUDIO_NAME", "T_THUMB", "T_DATE_ADDED"};
				// Same paging rule as getFavTopic: rows fromRow to toRow (not included), newest
				// _ID first.
				mCursorTopic =  dal.getData(mContext,"tbl_Topic_DOWNLOAD", fields, "", "_ID DESC LIMIT " + String.valueOf(toRow - fromRow) + " OFFSET " + String.valueOf(fromRow));

				if (mCursorTopic != null) {
					mCursorTopic.moveToFirst();

					for (int i = 0; i < mCursorTopic.getCount(); i++) {
						int ITEM_ID = mCursorTopic.getInt(mCursorTopic.getColumnIndexOrThrow("T_ID"));
						String ITEM_NAME = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_NAME"));
						String ITEM_THUMB = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_THUMB"));
						String ITEM_IMAGE = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_AUDIO_NAME"));
						String ITEM_DATE = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_DATE_ADDED"));				
						int ITEM_TOTAL_ROW = iTotalRow;
						int ITEM_ORDER = 0;
						// A thumbnail name with no dot gets ".PNG" appended, so "topic694" becomes
						// "topic694.PNG" while "a.jpg" is kept. A null T_THUMB throws here; the
						// catch then ends the loop and the topics gathered so far are returned.
						if(ITEM_THUMB.lastIndexOf(".") == -1){
							ITEM_THUMB = ITEM_THUMB + ".PNG";
						}
						topicInfo.add(new Topic(ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_IMAGE, ITEM_DATE,ITEM_TOTAL_ROW,ITEM_ORDER));
						mCursorTopic.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getFavTopic: Un-able get data");
		} finally {
			mCursor.close();
			mCursorTopic.close();
			database.close();
		}
		return topicInfo;
	}
	
	/**
	 * Get detail of a downloaded topic with its vocabularies.
	 * @param topicID
	 * @return
	 */
	public TopicDetail getTopicDetail(int topicID){
		Cursor mCursorTopic = null;
		Cursor mCursorVoc = null;
		SQLiteDatabase database = null;
		// Stays null when no downloaded topic has this ID or the read fails.
		TopicDetail topicDetail = null;
		try {
			database = new DataBaseHelper(mContext).getReadableDatabase(); 
			
			// These counts, flags and URL are not read from the download tables, so the returned
			// detail always carries these defaults.
			int ITEM_COUNT = 0;
			int ITEM_COUNT_DOWN = 0;
			Boolean ITEM_DOWNLOAD = false;
			String ITEM_TEST_URL = "";
			
			String fieldsCount[] = {"*"};
			// Selects every column of the matching topic row; the ID is written into the where
			// text inside quotes.
			mCursorTopic = database.query("tbl_Topic_DOWNLOAD", fieldsCount, "T_ID='"+topicID+"'", null, null, null, "");
			
			String ITEM_NAME;
			String ITEM_DESC;
			String ITEM_IMG;
			String ITEM_DATE;
			String ITEM_CONTENT;
			String ITEM_AUDIO;
			
			ArrayList<TopicVocabulary> topicVocabulary = new ArrayList<TopicVocabulary>();
			if (mCursorTopic != null) {
				// On an empty cursor moveToFirst returns false and the getString calls below
				// throw, which the catch turns into a null result for an unknown topicID.
				mCursorTopic.moveToFirst();			
				ITEM_NAME = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_NAME"));
				ITEM_DATE = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_DATE_ADDED"));
				ITEM_DESC = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_DESC"));					
				ITEM_IMG =  mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_IMAGE"));
				ITEM_CONTENT = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_CONTENT"));
				ITEM_AUDIO = mCursorTopic.getString(mCursorTopic.getColumnIndexOrThrow("T_AUDIO_NAME"));
				
				//Begin voc in this topic
				String fieldsVoc[] = {"*"};
				// Vocabulary rows are matched on the same T_ID written by insertTopicDownload;
				// with no ORDER BY, their order is whatever SQLite yields.
				mCursorVoc = database.query("tbl_Vocabulary_DOWNLOAD", fieldsVoc, "T_ID='"+topicID+"'", null, null, null, "");
				if (mCursorVoc != null) {
					mCursorVoc.moveToFirst();
					for (int i = 0; i < mCursorVoc.getCount(); i++) {
						int ITEM_ID_Voc= mCursorVoc.getInt(mCursorVoc.getColumnIndexOrThrow("V_ID"));
						String ITEM_VOC = mCursorVoc.getString(mCursorVoc.getColumnIndexOrThrow("V_NAME"));
						String ITEM_DFN = mCursorVoc.getString(mCursorVoc.getColumnIndexOrThrow("V_DEFINE"));
						int TOPIC_ID = mCursorVoc.getInt(mCursorVoc.getColumnIndexOrThrow("T_ID"));
						topicVocabulary.add(new TopicVocabulary(TOPIC_ID, ITEM_ID_Voc, ITEM_VOC, ITEM_DFN,""));
						mCursorVoc.moveToNext();
					}
				}
				// Fields the download tables do not hold are filled with empty strings, false or
				// null; the vocabulary list may be empty but is never null.
				topicDetail = new TopicDetail(topicID, ITEM_NAME, ITEM_DESC, "", ITEM_IMG, ITEM_AUDIO, ITEM_CONTENT, ITEM_DATE, ITEM_COUNT, ITEM_COUNT_DOWN, ITEM_DOWNLOAD, ITEM_TEST_URL, false, "", topicVocabulary, null, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EP-SQL", "getTopicDetail: Un-able get data");
		} finally {
			// The null checks let the finally block run without throwing when the helper or the
			// first query failed before a cursor or handle was assigned.
			if (mCursorTopic != null) {
				mCursorTopic.close();
			}
			if (mCursorVoc != null) {
				mCursorVoc.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return topicDetail;
	}
}
