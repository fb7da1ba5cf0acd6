/*
 * Turns JSON response strings into entity objects, and for some responses also stores the raw text
 * in LocalDatabase. parseData maps an integer request ID to one parser. Most parsers build a
 * JSONObject, read an array or object under "data", and pass nearly every field through the check*
 * helpers so that JSON null becomes "" or 0 before entities are built. The settings, category and
 * top-topic parsers take a Context and write to LocalDatabase as a side effect, while their public
 * single-argument twins read the same shapes without writing. A JSONException is caught, printed
 * and usually turns the result into null, so callers must check for null.
 */
package com.drariza.parser;

import android.content.Context;

import com.drariza.entities.AppAds;
import com.drariza.entities.AppConfig;
import com.drariza.entities.AppSetting;
import com.drariza.entities.Category;
import com.drariza.entities.ChatMessage;
import com.drariza.entities.ChatMessageList;
import com.drariza.entities.DictList;
import com.drariza.entities.FacebookUserInfo;
import com.drariza.entities.ListSound;
import com.drariza.entities.SoundItem;
import com.drariza.entities.Topic;
import com.drariza.entities.TopicComments;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.TopicVocabulary;
import com.drariza.entities.UserInfo;
import com.drariza.entities.UserLog;
import com.drariza.entities.UserProfile;
import com.drariza.sqlite.Constants;
import com.drariza.sqlite.LocalDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields, so calls share no state and one instance can serve any number of
 * requests.
 */
public class ParserHelper {
	
	// Picks the parser for the response of the given request ID
	public Object parseData(Context aContext, String aStrResult, int aRequestID, int statusCode){
		// The runtime type of the result depends on the ID: 1 gives AppSetting, 2 a List of
		// Category, 4 to 8 a List of Topic, 9 TopicDetail, 19 UserProfile, 33 ListSound and 34
		// ChatMessageList. An ID matched by no branch, such as 3, 26 or 27, returns null, which
		// callers cannot tell apart from a parse failure.
		Object aReturnObj = null;
		if(aRequestID == 1){
			aReturnObj = getAppSetting(aContext, aStrResult);
		}else if(aRequestID == 2){
			// IDs 2 and 4 to 7 use Context overloads that write the raw response to LocalDatabase,
			// while ID 8 returns topics of the same shape through getTopic, which stores nothing.
			aReturnObj = getCategory(aStrResult, aContext);
		}else if(aRequestID == 8){
			aReturnObj = getTopic(aStrResult);
		}else if(aRequestID == 4 ||
				aRequestID == 5 ||
				aRequestID == 6 ||
				aRequestID == 7){
			// The request ID is passed on because getTopTopic uses it to choose the LocalDatabase
			// module name.
			aReturnObj = getTopTopic(aStrResult, aRequestID, aContext);
		}else if(aRequestID == 9){
			aReturnObj = getTopicDetail(aStrResult);
		}else if(aRequestID == 10 ||
				aRequestID == 11 ||
				aRequestID == 12 ||
				aRequestID == 13 ||
				aRequestID == 14 ||
				aRequestID == 15 ||
				aRequestID == 16 ||
				aRequestID == 17 ||
				aRequestID == 18 ||
				aRequestID == 20 ||
				aRequestID == 22 ||
				aRequestID == 28 ||
				aRequestID == 29 ||
				aRequestID == 30 ||
				aRequestID == 31 ||
				aRequestID == 32){
			// These sixteen IDs share one response shape, a single user object under "data", so
			// each of them returns a UserInfo.
			aReturnObj = getUserInfo(aStrResult);
		}else if(aRequestID == 19){
			aReturnObj = getUserProfile(aStrResult);
		}else if(aRequestID == 21){
			// The avatar list reuses DictList entities rather than a dedicated type.
			aReturnObj = getAvatarList(aStrResult);
		}else if(aRequestID == 23 ||
				aRequestID == 24 ||
				aRequestID == 25){
			aReturnObj = getUserActivities(aStrResult);
		}else if(aRequestID == 33){
			aReturnObj = getSoundList(aStrResult);
		}else if(aRequestID == 34){
			aReturnObj = getChatList(aStrResult);
		}
		return aReturnObj;
	}
	
	
	
	//================GET CACHING DATA=================================//
	private AppSetting getAppSetting(Context aContext, String aStrData){
		// This stays null until the last step of the try block, so any JSONException makes the
		// method return null even though the catch does not reset it.
		AppSetting aAppSetting = null;
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			// This casts instead of calling getJSONObject, so if "data" exists but is not an
			// object a ClassCastException is thrown, and the JSONException catch does not handle
			// it.
			JSONObject m_data = (JSONObject) aJsondata.get("data");
			JSONArray aAdvertisement = (JSONArray) m_data.get("Advertisement");
			JSONArray aAppConfig = (JSONArray) m_data.get("AppConfig");
			// DictList is read only so it can be stored; it does not appear in the returned
			// AppSetting.
			JSONArray aDictList = (JSONArray) m_data.get("DictList");
			ArrayList<AppAds> aAppAdvertisement = new ArrayList<AppAds>();
			ArrayList<AppConfig> aListAppConfig = new ArrayList<AppConfig>();
			for(int j=0; j<aAdvertisement.length(); j++){
				JSONObject jo = aAdvertisement.getJSONObject(j);
				// getString throws JSONException when a key is absent, so every advertisement
				// needs both ITEM_IMG and ITEM_URL. A JSON null comes back as the text "null",
				// which checkStringValue turns into "".
				String ITEM_IMG = checkStringValue(jo.getString("ITEM_IMG"));
				String ITEM_URL = checkStringValue(jo.getString("ITEM_URL"));
				AppAds aItemAds = new AppAds(ITEM_IMG, ITEM_URL);
				aAppAdvertisement.add(aItemAds);
			}
			for(int j=0; j<aAppConfig.length(); j++){
				JSONObject jo = aAppConfig.getJSONObject(j);

				String ITEM_VAL = checkStringValue(jo.getString("ITEM_VAL"));
				String ITEM_DESC = checkStringValue(jo.getString("ITEM_DESC"));
				AppConfig aItemAppConf = new AppConfig(ITEM_VAL, ITEM_DESC);
				aListAppConfig.add(aItemAppConf);
			}
			
			LocalDatabase aDb = new LocalDatabase(aContext);
			// The writes run only after both loops succeed, so a malformed response stores
			// nothing. Module 0 gets just the DictList array text, the bare-array shape
			// getDictList parses, and module 1 gets the whole response, which the public
			// getAppSetting overload can parse back.
			aDb.updateContent(aDictList.toString(), Constants._SQL_MODULE_NAME[0], "0");
			aDb.updateContent(aStrData, Constants._SQL_MODULE_NAME[1], "0");
			
			aAppSetting = new AppSetting(aAppAdvertisement, aListAppConfig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aAppSetting;
	}
	
	/**
	 * Parses the same shape as the Context overload but reads only Advertisement and AppConfig, so
	 * a string without DictList still parses. Nothing is written to LocalDatabase.
	 */
	public AppSetting getAppSetting(String aStrData){
		AppSetting aAppSetting = null;
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONObject m_data = (JSONObject) aJsondata.get("data");
			JSONArray aAdvertisement = (JSONArray) m_data.get("Advertisement");
			JSONArray aAppConfig = (JSONArray) m_data.get("AppConfig");
			ArrayList<AppAds> aAppAdvertisement = new ArrayList<AppAds>();
			ArrayList<AppConfig> aListAppConfig = new ArrayList<AppConfig>();
			for(int j=0; j<aAdvertisement.length(); j++){
				JSONObject jo = aAdvertisement.getJSONObject(j);
				String ITEM_IMG = checkStringValue(jo.getString("ITEM_IMG"));
				String ITEM_URL = checkStringValue(jo.getString("ITEM_URL"));
				AppAds aItemAds = new AppAds(ITEM_IMG, ITEM_URL);
				aAppAdvertisement.add(aItemAds);
			}
			for(int j=0; j<aAppConfig.length(); j++){
				JSONObject jo = aAppConfig.getJSONObject(j);
				String ITEM_VAL = checkStringValue(jo.getString("ITEM_VAL"));
				String ITEM_DESC = checkStringValue(jo.getString("ITEM_DESC"));
				AppConfig aItemAppConf = new AppConfig(ITEM_VAL, ITEM_DESC);
				aListAppConfig.add(aItemAppConf);
			}
			
			aAppSetting = new AppSetting(aAppAdvertisement, aListAppConfig);
		} catch (JSONException e) {
			aAppSetting = null;
			e.printStackTrace();
		}
		return aAppSetting;
	}
	
	/**
	 * Returns one Category for each element of the "data" array. Every element must carry all nine
	 * keys, or the whole call returns null. An empty array yields an empty list and still
	 * overwrites module 2 in LocalDatabase.
	 */
	private List<Category> getCategory(String aStrData, Context aContext){
		ArrayList<Category> aCat = new ArrayList<Category>();
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONArray aJa = (JSONArray) aJsondata.get("data");
			for(int j=0; j<aJa.length(); j++){
				JSONObject jo = aJa.getJSONObject(j);
				
				String CAT_ID = checkStringValue(jo.getString("CAT_ID"));
				String CAT_NAME = checkStringValue(jo.getString("CAT_NAME"));
				String CAT_IMG = checkStringValue(jo.getString("CAT_IMG"));
				String CAT_DESC = checkStringValue(jo.getString("CAT_DESC"));
				String ITEM_ID = checkStringValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				String ITEM_COUNT = checkStringValue(jo.getString("ITEM_COUNT"));
				Category aCategory = new Category(CAT_ID, CAT_NAME, CAT_IMG, CAT_DESC, 
						ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_DATE, ITEM_COUNT);
				aCat.add(aCategory);
			}
			LocalDatabase aDb = new LocalDatabase(aContext);
			// The raw response is stored, not the parsed list, so a later read must parse it
			// again, as getCategory(String) can.
			aDb.updateContent(aStrData, Constants._SQL_MODULE_NAME[2], "0");
		} catch (JSONException e) {
			aCat = null;	
			e.printStackTrace();
		}
		return aCat;
	}
	
	/**
	 * Same parsing as the Context overload, but without the LocalDatabase write.
	 */
	public List<Category> getCategory(String aStrData){
		ArrayList<Category> aCat = new ArrayList<Category>();
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONArray aJa = (JSONArray) aJsondata.get("data");
			for(int j=0; j<aJa.length(); j++){
				JSONObject jo = aJa.getJSONObject(j);
				
				String CAT_ID = checkStringValue(jo.getString("CAT_ID"));
				String CAT_NAME = checkStringValue(jo.getString("CAT_NAME"));
				String CAT_IMG = checkStringValue(jo.getString("CAT_IMG"));
				String CAT_DESC = checkStringValue(jo.getString("CAT_DESC"));
				String ITEM_ID = checkStringValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				String ITEM_COUNT = checkStringValue(jo.getString("ITEM_COUNT"));
				Category aCategory = new Category(CAT_ID, CAT_NAME, CAT_IMG, CAT_DESC, 
						ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_DATE, ITEM_COUNT);
				aCat.add(aCategory);
			}
		} catch (JSONException e) {
			aCat = null;	
			e.printStackTrace();
		}
		return aCat;
	}
	
	/**
	 * ITEM_ID, ITEM_TOTAL_ROW and ITEM_ORDER go through checkIntValue, so a value like "3.5"
	 * throws NumberFormatException. That exception leaves this method, because only JSONException
	 * is caught.
	 */
	private List<Topic> getTopic(String aStrData){
		ArrayList<Topic> aTopic = new ArrayList<Topic>();
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONArray aJa = (JSONArray) aJsondata.get("data");
			for(int j=0; j<aJa.length(); j++){
				JSONObject jo = aJa.getJSONObject(j);
				
				int ITEM_ID = checkIntValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_IMAGE = checkStringValue(jo.getString("ITEM_IMAGE"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				int ITEM_TOTAL_ROW = checkIntValue(jo.getString("ITEM_TOTAL_ROW"));
				int ITEM_ORDER = checkIntValue(jo.getString("ITEM_ORDER"));
				
				Topic aCategory = new Topic(ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_IMAGE,
						ITEM_DATE, ITEM_TOTAL_ROW, ITEM_ORDER);
				aTopic.add(aCategory);
			}
		} catch (JSONException e) {
			// Any JSON error throws away the items parsed so far and returns null rather than a
			// partial list.
			aTopic = null;	
			e.printStackTrace();
		}
		return aTopic;
	}
	
	/**
	 * Parses like getTopic, then stores the raw response under a module chosen from API_ID, keyed
	 * by a category ID taken from the data.
	 */
	private List<Topic> getTopTopic(String aStrData, int API_ID, Context aContext){
		ArrayList<Topic> aTopic = new ArrayList<Topic>();
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONArray aJa = (JSONArray) aJsondata.get("data");
			// If the "data" array is empty this stays "", and for IDs 4 to 6 the response is
			// stored under that empty key.
			String aCAT_ID = "";
			for(int j=0; j<aJa.length(); j++){
				JSONObject jo = aJa.getJSONObject(j);
				
				int ITEM_ID = checkIntValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_IMAGE = checkStringValue(jo.getString("ITEM_IMAGE"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				int ITEM_TOTAL_ROW = checkIntValue(jo.getString("ITEM_TOTAL_ROW"));
			   	int ITEM_ORDER = checkIntValue(jo.getString("ITEM_ORDER"));
				
				// Only the first element's CAT_ID is read, so the whole response is filed under
				// one category, and later elements need not carry CAT_ID.
				if(j == 0){
					aCAT_ID = checkStringValue(jo.getString("CAT_ID"));
				}
				Topic aCategory = new Topic(ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_IMAGE,
						ITEM_DATE, ITEM_TOTAL_ROW, ITEM_ORDER);
				aTopic.add(aCategory);
			}
			// IDs 4, 5, 6 and 7 map to module name indexes 3, 4, 5 and 6; any other ID keeps the
			// empty name.
			String aModule_name = "";
			if(API_ID == 4){
				aModule_name = Constants._SQL_MODULE_NAME[3];
			}else if(API_ID == 5){
				aModule_name = Constants._SQL_MODULE_NAME[4];
			}else if(API_ID == 6){
				aModule_name = Constants._SQL_MODULE_NAME[5];
			}else if(API_ID == 7){
				aModule_name = Constants._SQL_MODULE_NAME[6];
				// Top of all spans every category: TopicGrossingFragment reads it under "0"
				aCAT_ID = "0";
			}
			
			LocalDatabase aDb = new LocalDatabase(aContext);
			aDb.updateContent(aStrData, aModule_name, aCAT_ID);
		} catch (JSONException e) {
			aTopic = null;	
			e.printStackTrace();
		}
		return aTopic;
	}
	
	/**
	 * Reads the same topic array shape that the Context overload stores, without caching it.
	 */
	public List<Topic> getTopTopic(String aStrData){
		ArrayList<Topic> aTopic = new ArrayList<Topic>();
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONArray aJa = (JSONArray) aJsondata.get("data");
			for(int j=0; j<aJa.length(); j++){
				JSONObject jo = aJa.getJSONObject(j);
				
				int ITEM_ID = checkIntValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_IMAGE = checkStringValue(jo.getString("ITEM_IMAGE"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				int ITEM_TOTAL_ROW = checkIntValue(jo.getString("ITEM_TOTAL_ROW"));
			   	int ITEM_ORDER = checkIntValue(jo.getString("ITEM_ORDER"));
				Topic aCategory = new Topic(ITEM_ID, ITEM_NAME, ITEM_THUMB, ITEM_IMAGE,
						ITEM_DATE, ITEM_TOTAL_ROW, ITEM_ORDER);
				aTopic.add(aCategory);
			}
			
		} catch (JSONException e) {
			aTopic = null;	
			e.printStackTrace();
		}
		return aTopic;
	}
	
	/**
	 * Reads three arrays from the "data" object, and all three keys must exist even when Content
	 * is empty. Only the first Content element is used, and an empty Content array returns null
	 * without an exception.
	 */
	private TopicDetail getTopicDetail(String aStrData){
		TopicDetail aTopicDetail = null;
		try {
			JSONObject aJsondata = new JSONObject(aStrData);
			JSONObject aJsonDetail = (JSONObject) aJsondata.get("data");
			JSONArray aJa_Content = (JSONArray) aJsonDetail.get("Content");
			JSONArray aJa_Vocabulary = (JSONArray) aJsonDetail.get("Vocabulary");
			JSONArray aJa_Comments = (JSONArray) aJsonDetail.get("Comments");
			Boolean aIsMark = false;
			Boolean aIsLike = false;

			if(aJa_Content.length() > 0){
				JSONObject jo = aJa_Content.getJSONObject(0);				
				// The topic's own ID is kept so that each vocabulary entry built below is tagged
				// with it.
				int TOPIC_ID = checkIntValue(jo.getString("ITEM_ID"));
				String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
				String ITEM_DESC = checkStringValue(jo.getString("ITEM_DESC"));
				String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
				String ITEM_IMG = checkStringValue(jo.getString("ITEM_IMG"));
				String ITEM_AUDIO = checkStringValue(jo.getString("ITEM_AUDIO"));
				String ITEM_CONTENT = checkStringValue(jo.getString("ITEM_CONTENT"));
				String ITEM_DATE = checkStringValue(jo.getString("ITEM_DATE"));
				int ITEM_COUNT = checkIntValue(jo.getString("ITEM_COUNT"));
				int ITEM_COUNT_DOWN = checkIntValue(jo.getString("ITEM_COUNT_DOWN"));
				// checkBooleanValue treats any text except "null", "" or "false" as true, so "0"
				// becomes true.
				Boolean ITEM_DOWNLOAD = checkBooleanValue(jo.getString("ITEM_DOWNLOAD"));
				// The server keys ITEM_PRACTICE_URL and IS_PRACTICE fill the test URL and the test
				// flag of TopicDetail.
				String ITEM_TEST_URL = checkStringValue(jo.getString("ITEM_PRACTICE_URL"));
				Boolean ITEM_IS_TEST = checkBooleanValue(jo.getString("IS_PRACTICE"));
				String ITEM_LIKE_URL = checkStringValue(jo.getString("ITEM_LIKE_URL"));
				String ITEM_CODE = checkStringValue(jo.getString("ITEM_CODE"));
				
				ArrayList<TopicVocabulary> aListTopicVoc = new ArrayList<TopicVocabulary>();
				for(int j=0; j<aJa_Vocabulary.length(); j++){
					JSONObject jo_Vocabulary = aJa_Vocabulary.getJSONObject(j);
					int VOC_ITEM_ID = checkIntValue(jo_Vocabulary.getString("ITEM_ID"));
					String VOC_ITEM_VOC = checkStringValue(jo_Vocabulary.getString("ITEM_VOC"));
					String VOC_ITEM_DFN = checkStringValue(jo_Vocabulary.getString("ITEM_DFN"));
					String VOC_ITEM_URL = checkStringValue(jo_Vocabulary.getString("ITEM_URL"));
					TopicVocabulary aItemTopicVoc = new TopicVocabulary(TOPIC_ID, VOC_ITEM_ID, VOC_ITEM_VOC, VOC_ITEM_DFN, VOC_ITEM_URL);
					aListTopicVoc.add(aItemTopicVoc);
				}
				
				ArrayList<TopicComments> aListTopicComments = new ArrayList<TopicComments>();
				for(int j=0; j<aJa_Comments.length(); j++){
					JSONObject jo_Comments = aJa_Comments.getJSONObject(j);
					String VOC_ITEM_NAME = checkStringValue(jo_Comments.getString("ITEM_NAME"));
					// The key is spelled ITEM_CONENT here and must match the server field exactly.
					String VOC_ITEM_CONENT = checkStringValue(jo_Comments.getString("ITEM_CONENT"));
					String VOC_ITEM_DATE = checkStringValue(jo_Comments.getString("ITEM_DATE"));
					String VOC_ITEM_USER = checkStringValue(jo_Comments.getString("ITEM_USER"));
					TopicComments aItemTopicComments = new TopicComments(VOC_ITEM_NAME, VOC_ITEM_CONENT, VOC_ITEM_DATE, VOC_ITEM_USER);
					aListTopicComments.add(aItemTopicComments);
				}
				// Arguments follow the constructor's positional order, with ITEM_CODE last, after
				// both lists.
				aTopicDetail = new TopicDetail(TOPIC_ID,ITEM_NAME,ITEM_DESC,ITEM_THUMB,
				ITEM_IMG,ITEM_AUDIO,ITEM_CONTENT,ITEM_DATE,ITEM_COUNT,ITEM_COUNT_DOWN,
				ITEM_DOWNLOAD, ITEM_TEST_URL, ITEM_IS_TEST, ITEM_LIKE_URL, aListTopicVoc, aListTopicComments, ITEM_CODE);
			}
		} catch (JSONException e) {
			aTopicDetail = null;	
			e.printStackTrace();
		}
		return aTopicDetail;
	}
	
	/**
	 * An empty top-level object {} returns null. Otherwise "data" must be an object holding all
	 * five user keys.
	 */
	private UserInfo getUserInfo(String aStrData){
		UserInfo aUserInfo = null;
		try{
			JSONObject aJsonUserInfoData = new JSONObject(aStrData);
			if(aJsonUserInfoData.length()>0){
				JSONObject o_data = aJsonUserInfoData.getJSONObject("data");
				
				// userID and userStatus must be whole numbers or JSON null, and JSON null becomes
				// 0.
				int userID = checkIntValue(o_data.getString("userID"));
				String userName = checkStringValue(o_data.getString("userName"));
				int userStatus = checkIntValue(o_data.getString("userStatus"));
				String userEncryptionID = checkStringValue(o_data.getString("userEncryptionID"));
				String userImage = checkStringValue(o_data.getString("userImage"));
				
				aUserInfo = new UserInfo(userID, userName, userStatus, userEncryptionID, userImage);
			}
			
		}catch(JSONException e){
			aUserInfo = null;
			e.printStackTrace();
		}
		return aUserInfo;
	}
	
	/**
	 * Only the first element of the "data" array is read, and an empty array returns null.
	 */
	public UserProfile getUserProfile(String aStrData){
		UserProfile aUserProfile = null;
		try{
			JSONObject aJsonUserProfileData = new JSONObject(aStrData);
			JSONArray aJson_Data = (JSONArray) aJsonUserProfileData.get("data");
			if(aJson_Data.length()>0){
				JSONObject jo = aJson_Data.getJSONObject(0);
				
				
				int ACC_ID = checkIntValue(jo.getString("ACC_ID"));
				String ACC_Name = checkStringValue(jo.getString("ACC_Name"));
				String ACC_Email = checkStringValue(jo.getString("ACC_Email"));
				String ACC_DOB = checkStringValue(jo.getString("ACC_DOB"));
				String ACC_RegDate = checkStringValue(jo.getString("ACC_RegDate"));
				String ACC_Gender = checkStringValue(jo.getString("ACC_Gender"));
				String ACC_Contact = checkStringValue(jo.getString("ACC_Contact"));
				String ACC_Active = checkStringValue(jo.getString("ACC_Active"));
				String Acc_Img = checkStringValue(jo.getString("Acc_Img"));
				String Org_Img = checkStringValue(jo.getString("Org_Img"));
				
				// The constructor takes gender and contact before the registration date, an order
				// that differs from the reads above.
				aUserProfile = new UserProfile(ACC_ID, ACC_Name, ACC_Email, ACC_DOB, ACC_Gender, ACC_Contact, ACC_RegDate, ACC_Active, Acc_Img, Org_Img);
			}
		}catch(JSONException e){
			aUserProfile = null;
			e.printStackTrace();
		}
		return aUserProfile;
	}
	
	/**
	 * Takes a bare JSON array, the shape the Context getAppSetting stores under module 0. An empty
	 * string returns null rather than an empty list, and a null argument throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	public List<DictList> getDictList(String aStrData){
		ArrayList<DictList> aListDict = null;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				// The list is created inside the try so that a JSON error can replace it with
				// null; a partly filled list is never returned.
				aListDict = new ArrayList<DictList>();
				JSONArray aJsonData = new JSONArray(aStrData);
				for(int j=0; j<aJsonData.length(); j++){
					JSONObject jo = aJsonData.getJSONObject(j);
					String ITEM_NAME = checkStringValue(jo.getString("ITEM_NAME"));
					String ITEM_LOCATION = checkStringValue(jo.getString("ITEM_LOCATION"));
					DictList aItemDict = new DictList(ITEM_NAME, ITEM_LOCATION);
					aListDict.add(aItemDict);
				}
			}catch(JSONException e){
				aListDict = null;
				e.printStackTrace();
			}
		}
		return aListDict;
	}
	
	/**
	 * Wraps avatar entries in DictList, passing ITEM_ID and ITEM_THUMB into the two constructor
	 * slots that getDictList fills with a name and a location.
	 */
	private List<DictList> getAvatarList(String aStrData){
		ArrayList<DictList> aListDict = null;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				aListDict = new ArrayList<DictList>();
				JSONObject aJsondata = new JSONObject(aStrData);
				JSONArray aJsonData = (JSONArray)aJsondata.get("data");
				for(int j=0; j<aJsonData.length(); j++){
					JSONObject jo = aJsonData.getJSONObject(j);
					String ITEM_ID = checkStringValue(jo.getString("ITEM_ID"));
					String ITEM_THUMB = checkStringValue(jo.getString("ITEM_THUMB"));
					DictList aItemDict = new DictList(ITEM_ID, ITEM_THUMB);
					aListDict.add(aItemDict);
				}
			}catch(JSONException e){
				aListDict = null;
				e.printStackTrace();
			}
		}
		return aListDict;
	}
	
	/**
	 * Builds one UserLog per "data" element. An empty string returns null, while an empty array
	 * returns an empty list.
	 */
	private List<UserLog> getUserActivities(String aStrData){
		ArrayList<UserLog> aListUserLog = null;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				aListUserLog = new ArrayList<UserLog>();
				JSONObject aJsondata = new JSONObject(aStrData);
				JSONArray aJsonData = (JSONArray)aJsondata.get("data");
				for(int j=0; j<aJsonData.length(); j++){
					JSONObject jo = aJsonData.getJSONObject(j);
					int Item_Key_ID = checkIntValue(jo.getString("Item_Key_ID"));
					String Item_Display_Name = checkStringValue(jo.getString("Item_Display_Name"));
					String Item_Date_Text = checkStringValue(jo.getString("Item_Date_Text"));
					String Item_Type = checkStringValue(jo.getString("Item_Type"));
					String Item_Thumb = checkStringValue(jo.getString("Item_Thumb"));
					String Item_Description = checkStringValue(jo.getString("Item_Description"));
					String Item_Topic_Name = checkStringValue(jo.getString("Item_Topic_Name"));
					String Item_Topic_Description = checkStringValue(jo.getString("Item_Topic_Description"));
					// This key is upper case, unlike the mixed-case keys above, and must match the
					// server exactly.
					int Item_Total_Row = checkIntValue(jo.getString("ITEM_TOTAL_ROW"));
					
					UserLog aItemUserLog = new UserLog(Item_Key_ID, Item_Display_Name, Item_Date_Text,
							Item_Type, Item_Thumb, Item_Description, Item_Topic_Name, Item_Topic_Description, Item_Total_Row);
					aListUserLog.add(aItemUserLog);
				}
			}catch(JSONException e){
				aListUserLog = null;
				e.printStackTrace();
			}
		}
		return aListUserLog;
	}
	
	/**
	 * Returns a ChatMessageList whenever the header parses, even on a server error, so callers
	 * check errorCode rather than null. Null means an empty string or malformed JSON.
	 */
	public ChatMessageList getChatList(String aStrData){
		ChatMessageList aListChatMessageList = null;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				ArrayList<ChatMessage> aListChatMessage = new ArrayList<ChatMessage>();
				
				JSONObject jo = new JSONObject(aStrData);
				String message = checkStringValue(jo.getString("message"));
				// message, errorCode and maxPage are read before the error check, so all three
				// must exist even in error replies.
				int errorCode = checkIntValue(jo.getString("errorCode"));
				// total is never read from the response and stays 0 in every returned list.
				int total = 0;
				int maxPage = checkIntValue(jo.getString("maxPage"));
				
				// A nonzero errorCode returns the header values with an empty message list.
				if(errorCode!=0){
					return new ChatMessageList(errorCode, message, maxPage, total, aListChatMessage);
				}
				// A missing "data" key, or a JSON null there, counts as no messages rather than an
				// error, which avoids a JSONException from getJSONArray.
				if(!jo.has("data") || jo.isNull("data")){
					return new ChatMessageList(errorCode, message, maxPage, total, aListChatMessage);
				}
				JSONArray aJsons = jo.getJSONArray("data");
				
				for(int j=0; j<aJsons.length(); j++){
					JSONObject joItem = aJsons.getJSONObject(j);
					
					String userid = checkStringValue(joItem.getString("userid"));
					String username = checkStringValue(joItem.getString("username"));
					String img = checkStringValue(joItem.getString("img"));
					String msg = checkStringValue(joItem.getString("msg"));
					String on = checkStringValue(joItem.getString("on"));
					ChatMessage aItemMessage = new ChatMessage(userid, username, img, msg, on);
					aListChatMessage.add(aItemMessage);
				}
				
				aListChatMessageList = new ChatMessageList(errorCode, message, maxPage, total, aListChatMessage);
			}catch(JSONException e){
				aListChatMessageList = null;
				e.printStackTrace();
			}
		}
		return aListChatMessageList;
	}
	
	/**
	 * Unlike getChatList, a nonzero errorCode returns null here, so callers cannot tell a server
	 * error from malformed JSON.
	 */
	private ListSound getSoundList(String aStrData){
		ListSound aListSound = null;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				JSONObject jo = new JSONObject(aStrData);
				int errorCode = checkIntValue(jo.getString("errorCode"));
				String message = checkStringValue(jo.getString("message"));
				
				if(errorCode!=0){
					return aListSound;
				}
				
				JSONArray aJsons = jo.getJSONArray("data");
				ArrayList<SoundItem> aListItem = new ArrayList<SoundItem>();
				
				for(int j=0; j<aJsons.length(); j++){
					// Each item has its own try, so an item missing a key or with a non-integer
					// ITEM_ORDER is skipped and the rest still load. With three items where the
					// second lacks ITEM_NAME, the list holds two.
					try{
						JSONObject joItem = aJsons.getJSONObject(j);
						String CAT_ID = checkStringValue(joItem.getString("CAT_ID"));
						String CAT_NAME = checkStringValue(joItem.getString("CAT_NAME"));
						String ITEM_ID = checkStringValue(joItem.getString("ITEM_ID"));
						String ITEM_NAME = checkStringValue(joItem.getString("ITEM_NAME"));
						String ITEM_DESC = checkStringValue(joItem.getString("ITEM_DESC"));
						String ITEM_IMAGE = checkStringValue(joItem.getString("ITEM_IMAGE"));
						String ITEM_DATE = checkStringValue(joItem.getString("ITEM_DATE"));
						int ITEM_ORDER = checkIntValue(joItem.getString("ITEM_ORDER"));
						SoundItem aItem = new SoundItem(CAT_ID, CAT_NAME, ITEM_ID, ITEM_NAME, ITEM_DESC,
								ITEM_IMAGE, ITEM_DATE, ITEM_ORDER);
						aListItem.add(aItem);
					}catch(Exception e){
						
					}					
				}
				
				// An empty "data" array still yields a ListSound with an empty list.
				aListSound = new ListSound(aListItem);
			}catch(JSONException e){
				aListSound = null;
				e.printStackTrace();
			}
		}
		return aListSound;
	}
	
	/**
	 * Parses aStrData as an object and reads one key. An empty string, a missing key or JSON null
	 * all give 0.0.
	 */
	private Double getDoubleValue(String aStrData, String aKey){
		Double aReturnDouble = 0.0;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				JSONObject aJsNumber = new JSONObject(aStrData);
				aReturnDouble = checkDoubleValue(aJsNumber.getString(aKey));
			}catch(JSONException e){
				aReturnDouble = 0.0;
				e.printStackTrace();
			}
		}
		return aReturnDouble;
	}
	
	/**
	 * Same pattern, returning "" when the string is empty, the key is missing or the value is JSON
	 * null.
	 */
	private String getStringValue(String aStrData, String aKey){
		String aReturnString = "";
		if(!aStrData.equalsIgnoreCase("")){
			try{
				JSONObject aJsNumber = new JSONObject(aStrData);
				aReturnString = checkStringValue(aJsNumber.getString(aKey));
			}catch(JSONException e){
				aReturnString = "";
				e.printStackTrace();
			}
		}
		return aReturnString;
	}
	
	/**
	 * Defaults to -1, which is returned for an empty string or a JSON error. A JSON null that is
	 * present gives 0 through checkIntValue, so -1 and 0 separate a missing key from a null value.
	 */
	private int getIntValue(String aStrData, String aKey){
		int aReturnInt = -1;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				JSONObject aJsNumber = new JSONObject(aStrData);
				aReturnInt = checkIntValue(aJsNumber.getString(aKey));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return aReturnInt;
	}
	
	/**
	 * Returns false for an empty string, a missing key or a JSON error, and otherwise follows
	 * checkBooleanValue's rule.
	 */
	private Boolean getBooleanValue(String aStrData, String aKey){
		Boolean aReturnBool = false;
		if(!aStrData.equalsIgnoreCase("")){
			try{
				JSONObject aJsNumber = new JSONObject(aStrData);
				aReturnBool = checkBooleanValue(aJsNumber.getString(aKey));
			
			}catch(JSONException e){
				aReturnBool = false;
				e.printStackTrace();
			}
		}
		return aReturnBool;
	}
	
	/**
	 * org.json getString renders a JSON null as the text "null", and this maps that word, in any
	 * casing, to "". Every other value passes through unchanged, and a null argument throws
	 * NullPointerException.
	 */
	private String checkStringValue(String sSource){
		String sRetVal = sSource;
		
		if(sSource.equalsIgnoreCase("null")){
			sRetVal = "";
		}
		return sRetVal;
	}
	
	/**
	 * Starts at true, and only the three listed texts, compared ignoring case, turn it false. So
	 * "FALSE" gives false, while "0" or "no" give true. Nothing is trimmed, so " false" is true.
	 */
	private Boolean checkBooleanValue(String sSource){
		Boolean sRetVal = true;
		if(sSource.equalsIgnoreCase("null") || 
				sSource.equalsIgnoreCase("") || 
				sSource.equalsIgnoreCase("false")){
			sRetVal = false;
		}
		return sRetVal;
	}
	
	/**
	 * Trims first, so " 42 " gives 42. "null", "" and the exact text "0.0" give 0. Anything else
	 * goes to Integer.parseInt, so "1.0" or "abc" throws NumberFormatException, which is not a
	 * JSONException.
	 */
	private int checkIntValue(String sSource){
		int sRetVal = 0;
		String aTempStr = sSource.trim();
		if(aTempStr.equalsIgnoreCase("null") || aTempStr.equalsIgnoreCase("") || aTempStr.equalsIgnoreCase("0.0")){
			sRetVal = 0;
		}else{
			sRetVal = Integer.parseInt(aTempStr);
		}
		return sRetVal;
	}
	
	/**
	 * Works like checkIntValue but parses with Double.parseDouble, so "0.0" needs no special case
	 * and " 2.5 " gives 2.5.
	 */
	private double checkDoubleValue(String sSource){
		double sRetVal = 0.0;
		String aTempStr = sSource.trim();
		if(aTempStr.equalsIgnoreCase("null") || aTempStr.equalsIgnoreCase("")){
			sRetVal = 0.0;
		}else{
			sRetVal = Double.parseDouble(aTempStr);
		}
		
		return sRetVal;
	}
	
	/**
	 * Strips every '-', ':' and space and parses the remaining text as one number, so "12-34
	 * 56:78" becomes 12345678.0. The "null" check runs after stripping, and any leftover
	 * non-numeric text throws NumberFormatException.
	 */
	private double getIntStartDate(String sSource){
		double sRetVal = 0.0;
		String aTempStr = sSource.trim();
		aTempStr = aTempStr.replace("-", "");
		aTempStr = aTempStr.replace(":", "");
		aTempStr = aTempStr.replace(" ", "");
		if(aTempStr.equalsIgnoreCase("null") || aTempStr.equalsIgnoreCase("")){
			sRetVal = 0.0;
		}else{
			sRetVal = Double.parseDouble(aTempStr);
		}
		return sRetVal;
	}
	
	/**
	 * Builds a FacebookUserInfo from a Graph user object. The keys id, name and email are
	 * required, the picture address is built from the id, and a birthday is derived from the age
	 * range. An empty object {} returns null.
	 */
	public FacebookUserInfo getFacebookInfo(String sSource){
		FacebookUserInfo aReturnInfo = null;
		try{
			JSONObject jo = new JSONObject(sSource);
			if(jo.length()>0){
				String userID = checkStringValue(jo.getString("id"));
				String userName = checkStringValue(jo.getString("name"));
				String userEmail = checkStringValue(jo.getString("email"));
				// The image address is built from the user ID rather than read from the response.
				String userImageURL = "https://graph.facebook.com/"+userID+"/picture?type=large";
				
				// age_range is optional. If it is absent, the local catch leaves 0, so the outer
				// catch does not fire and a user is still returned.
				int userAgeRange = 0;
				try{
					JSONObject jo_range = jo.getJSONObject("age_range");
					userAgeRange = jo_range.getInt("min");
				}catch(JSONException e){
					userAgeRange = 0;
					e.printStackTrace();
				}
				String birthday = "";
				// When there is no usable minimum age, a fixed default birthday is used.
				if(userAgeRange == 0)
					birthday = "1980-01-01";
				else{
					Calendar aCal = Calendar.getInstance();
					int CurrentYear = aCal.get(Calendar.YEAR);
					// Subtracts the minimum age from the current year and sets the day to the
					// first of January, so a minimum of 21 gives the year 21 years back followed
					// by -01-01.
					int bYear = CurrentYear - userAgeRange;
				    birthday = String.valueOf(bYear) + "-01-01";
				}
				// No address is read from the response, so this stays empty.
				String address = "";
				
				aReturnInfo = new FacebookUserInfo(userName, address, birthday, userImageURL, userID, userEmail);
			}
			
		}catch(JSONException e){
			aReturnInfo = null;
			e.printStackTrace();
		}
		return aReturnInfo;
	}
	
}
