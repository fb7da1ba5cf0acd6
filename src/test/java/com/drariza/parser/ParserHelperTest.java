/*
 * Tests ParserHelper.parseData by passing it server bodies under numeric request ids and checking
 * the entity or null it returns. Bodies are written with single quotes, and parse turns them into
 * double quotes before parsing. For the kinds that get cached, the test reads the stored text back
 * through LocalDatabase by module name and parent key. setUp builds the schema with DataBaseHelper
 * and closes that helper before LocalDatabase opens the same database.
 */
package com.drariza.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drariza.entities.AppSetting;
import com.drariza.entities.Category;
import com.drariza.entities.ChatMessageList;
import com.drariza.entities.DictList;
import com.drariza.entities.ListSound;
import com.drariza.entities.Topic;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.UserInfo;
import com.drariza.entities.UserLog;
import com.drariza.entities.UserProfile;
import com.drariza.sqlite.DataBaseHelper;
import com.drariza.sqlite.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * ParserHelper.parseData on the response shapes of the server; cached ones go to the real schema.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {

	/**
	 * One topic object shared by the top-list, paged and number-format tests. Its CAT_ID 3 is the
	 * parent key that the top lists are expected to be cached under.
	 */
	private static final String TOPIC = "{'CAT_ID':3,'ITEM_ID':11,'ITEM_NAME':'A','ITEM_THUMB':'/t.jpg','ITEM_IMAGE':'/i.jpg','ITEM_DATE':'d','ITEM_TOTAL_ROW':2,'ITEM_ORDER':1}";

	private Context ctx;
	private LocalDatabase db;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The helper is closed before LocalDatabase is built, so the cache assertions read the
		// schema that createDataBase made.
		DataBaseHelper helper = new DataBaseHelper(ctx);
		helper.createDataBase();
		helper.close();
		db = new LocalDatabase(ctx);
	}

	private Object parse(String json, int id) {
		// Every single quote becomes a double quote, so no test value may contain an apostrophe.
		// The last argument is a fixed 200 in every call. Cache checks apply the same replace,
		// because the stored text is expected to equal the converted body exactly.
		return new ParserHelper().parseData(ctx, json.replace('\'', '"'), id, 200);
	}

	@Test
	public void settingIsParsedAndCachedWithItsDictionaries() {
		String json = "{'data':{'Advertisement':[{'ITEM_IMG':'/a.jpg','ITEM_URL':'http://x/'}],"
				+ "'AppConfig':[{'ITEM_VAL':'http://podcast/','ITEM_DESC':'URL'},{'ITEM_VAL':null,'ITEM_DESC':'V'}],"
				+ "'DictList':[{'ITEM_NAME':'E-V','ITEM_LOCATION':'http://d/?k='}]}}";
		// Request id 1 parses the setting body.
		AppSetting s = (AppSetting) parse(json, 1);
		assertEquals("/a.jpg", s.getAppAds().get(0).getITEM_IMG());
		assertEquals("http://podcast/", s.getAppConfig().get(0).getITEM_VAL());
		// The second AppConfig entry sends ITEM_VAL as null, and the parsed value is the empty
		// string.
		assertEquals("", s.getAppConfig().get(1).getITEM_VAL());
		// The whole converted body is stored verbatim under SETTING with parent key "0".
		assertEquals(json.replace('\'', '"'), db.getContentByModuleName(ctx, "SETTING", "0"));
		// The dictionaries are stored under their own DICT row and read back through getDictList.
		// That method puts the server's ITEM_LOCATION into ITEM_URL.
		List<DictList> dicts = new ParserHelper().getDictList(db.getContentByModuleName(ctx, "DICT", "0"));
		assertEquals("http://d/?k=", dicts.get(0).getITEM_URL());
	}

	@Test
	public void categoriesAreParsedAndCached() {
		String json = "{'data':[{'CAT_ID':1,'CAT_NAME':'Six','CAT_IMG':'/c.jpg','CAT_DESC':'d','ITEM_ID':694,"
				+ "'ITEM_NAME':'N','ITEM_THUMB':'/t.jpg','ITEM_DATE':'19 May 2014','ITEM_COUNT':5035}]}";
		List<Category> cats = (List<Category>) parse(json, 2);
		// Numeric CAT_ID and ITEM_COUNT come back as strings, for example 5035 becomes "5035".
		assertEquals("1", cats.get(0).getCAT_ID());
		assertEquals("5035", cats.get(0).getITEM_COUNT());
		assertEquals(json.replace('\'', '"'), db.getContentByModuleName(ctx, "CATLIST", "0"));
	}

	@Test
	public void topListsAreCachedPerModuleUnderTheFirstCategoryIdAndTopOfAllUnderZero() {
		String[] modules = {"LATEST", "TOPVIEW", "TOPDOWN", "TOPALL"};
		// Ids 4 to 7 map to LATEST, TOPVIEW, TOPDOWN and TOPALL through modules[id - 4]. For
		// example, id 5 is cached as TOPVIEW under "3", taken from the topic's CAT_ID. Id 7
		// (TOPALL) is cached under "0".
		for (int id = 4; id <= 7; id++) {
			List<Topic> topics = (List<Topic>) parse("{'data':[" + TOPIC + "]}", id);
			assertEquals(11, topics.get(0).getITEM_ID());
			assertTrue(db.getContentByModuleName(ctx, modules[id - 4], id == 7 ? "0" : "3").contains("\"ITEM_ID\":11"));
		}
		// An empty list has no first topic to take a category from, so the body is stored under
		// the parent key "".
		parse("{'data':[]}", 4);
		assertEquals("{\"data\":[]}", db.getContentByModuleName(ctx, "LATEST", ""));
	}

	@Test
	public void pagedTopicListIsNotCached() {
		List<Topic> topics = (List<Topic>) parse("{'data':[" + TOPIC + "," + TOPIC + "]}", 8);
		assertEquals(2, topics.size());
		assertEquals(2, topics.get(1).getITEM_TOTAL_ROW());
		// Id 8 parses the same topic shape but writes no cache row, and a module key with no row
		// reads as "".
		assertEquals("", db.getContentByModuleName(ctx, "LATEST", "3"));
	}

	@Test
	public void topicDetailTakesTheFirstContentAndTagsItsWords() {
		String content = "{'ITEM_ID':9,'ITEM_NAME':'N','ITEM_DESC':'D','ITEM_THUMB':'/t','ITEM_IMG':'/i','ITEM_AUDIO':'/a.mp3',"
				+ "'ITEM_CONTENT':'<p>x</p>','ITEM_DATE':'d','ITEM_COUNT':3,'ITEM_COUNT_DOWN':4,'ITEM_DOWNLOAD':true,"
				+ "'ITEM_PRACTICE_URL':'http://p/?topic=9','IS_PRACTICE':false,'ITEM_LIKE_URL':'','ITEM_CODE':'room9'}";
		String json = "{'data':{'Content':[" + content + "],'Vocabulary':[{'ITEM_ID':90,'ITEM_VOC':'v','ITEM_DFN':'f','ITEM_URL':''}],"
				+ "'Comments':[{'ITEM_NAME':'u','ITEM_CONENT':'hi','ITEM_DATE':'d','ITEM_USER':'1'}]}}";
		// Request id 9 parses a topic detail from the first Content entry.
		TopicDetail d = (TopicDetail) parse(json, 9);
		assertEquals("room9", d.getITEM_CODE());
		assertTrue(d.getITEM_DOWNLOAD());
		// IS_PRACTICE false is what getITEM_IS_TEST returns.
		assertFalse(d.getITEM_IS_TEST());
		// The word carries no topic id of its own and gets 9 from the content's ITEM_ID.
		assertEquals(9, d.getVocabulary().get(0).getTOPIC_ID());
		assertEquals("hi", d.getComments().get(0).getITEM_CONENT());
		// An empty Content array gives null, even though Vocabulary and Comments are present.
		assertNull(parse("{'data':{'Content':[],'Vocabulary':[],'Comments':[]}}", 9));
	}

	@Test
	public void userRequestsGiveUserInfo() {
		String json = "{'data':{'userID':12,'userName':'Ann','userStatus':1,'userEncryptionID':'e12','userImage':null}}";
		// Each of these ids parses the same user object. The null userImage comes back as "".
		for (int id : new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 22, 28, 29, 30, 31, 32}) {
			UserInfo u = (UserInfo) parse(json, id);
			assertEquals(12, u.getUserID());
			assertEquals("", u.getUserImage());
		}
		// With no data key, or with data sent as an array instead of an object, the result is
		// null.
		assertNull(parse("{}", 13));
		assertNull(parse("{'data':[]}", 13));
	}

	@Test
	public void profileAvatarsAndActivitiesAreParsed() {
		// Request id 19 takes the first profile in the array, and ACC_DOB is kept as the text
		// sent.
		UserProfile p = (UserProfile) parse("{'data':[{'ACC_ID':5,'ACC_Name':'Ann','ACC_Email':'a@x','ACC_DOB':'05 Mar 1990',"
				+ "'ACC_RegDate':'r','ACC_Gender':'true','ACC_Contact':'c','ACC_Active':'1','Acc_Img':'/u.jpg','Org_Img':'u.jpg'}]}", 19);
		assertEquals("05 Mar 1990", p.getACC_DOB());
		assertEquals("c", p.getACC_Contact());
		assertNull(parse("{'data':[]}", 19));

		// Request id 21 puts each avatar's ITEM_ID into ITEM_NAME and its ITEM_THUMB into
		// ITEM_URL, both as strings.
		List<DictList> avatars = (List<DictList>) parse("{'data':[{'ITEM_ID':'3','ITEM_THUMB':'/av/3.png'}]}", 21);
		assertEquals("3", avatars.get(0).getITEM_NAME());
		assertEquals("/av/3.png", avatars.get(0).getITEM_URL());

		String log = "{'data':[{'Item_Key_ID':7,'Item_Display_Name':'Ann','Item_Date_Text':'today','Item_Type':'RGT','Item_Thumb':'/t',"
				+ "'Item_Description':'joined','Item_Topic_Name':'','Item_Topic_Description':'','ITEM_TOTAL_ROW':21}]}";
		// Ids 23 to 25 parse the same activity-log shape. The server's ITEM_TOTAL_ROW ends up in
		// Item_Total_Row.
		for (int id = 23; id <= 25; id++) {
			UserLog l = ((List<UserLog>) parse(log, id)).get(0);
			assertEquals("RGT", l.getItem_Type());
			assertEquals(21, l.getItem_Total_Row());
		}
	}

	@Test
	public void widgetListSkipsBadEntriesAndFailsOnErrorCode() {
		// %s fills ITEM_ORDER, so one entry gets the number 1 and the other the string 'x'.
		String item = "{'CAT_ID':'1','CAT_NAME':'C','ITEM_ID':'2','ITEM_NAME':'N','ITEM_DESC':'D','ITEM_IMAGE':'http://i/','ITEM_DATE':'d','ITEM_ORDER':%s}";
		ListSound l = (ListSound) parse("{'errorCode':0,'message':'','data':[" + String.format(item, "1") + ","
				+ String.format(item, "'x'") + "]}", 33);
		// The entry whose ITEM_ORDER is 'x' is dropped and its neighbour is kept, so one of the
		// two remains.
		assertEquals(1, l.getListSound().size());
		assertEquals("http://i/", l.getListSound().get(0).getItem_image());
		// A non-zero errorCode gives null for request id 33.
		assertNull(parse("{'errorCode':1,'message':'down','data':[]}", 33));
	}

	@Test
	public void chatPageCarriesErrorsAndAcceptsMissingData() {
		ChatMessageList page = (ChatMessageList) parse("{'message':'','errorCode':0,'maxPage':3,'data':["
				+ "{'userid':'e1','username':'Ann','img':'/u.jpg','msg':'hi','on':'2014-05-19T13:40:00.000Z'}]}", 34);
		assertEquals(3, page.getMaxPage());
		assertEquals("e1", page.getListChat().get(0).getUserid());
		// Unlike id 33, a non-zero errorCode here still yields a page holding the code and
		// message. The empty object in data adds no chat entry.
		ChatMessageList failed = (ChatMessageList) parse("{'message':'no room','errorCode':2,'maxPage':0,'data':[{}]}", 34);
		assertEquals(2, failed.getStatus());
		assertEquals("no room", failed.getMessage());
		assertTrue(failed.getListChat().isEmpty());
		// A null data value gives an empty list, not null.
		assertTrue(((ChatMessageList) parse("{'message':'','errorCode':0,'maxPage':0,'data':null}", 34)).getListChat().isEmpty());
		// Without maxPage the whole page is null.
		assertNull(parse("{'message':'','errorCode':0,'data':[]}", 34));
	}

	@Test
	public void badOrEmptyBodiesAndUnknownRequestsGiveNull() {
		// A non-JSON body gives null for each listed id rather than throwing.
		for (int id : new int[]{1, 2, 4, 8, 9, 13, 19, 21, 23, 33, 34}) {
			assertNull("request " + id, parse("<html>error</html>", id));
		}
		// An empty body is checked only for these ids.
		for (int id : new int[]{21, 23, 33, 34}) {
			assertNull("request " + id, parse("", id));
		}
		// An object where ids 3 and 26 are checked gives null.
		assertNull(parse("{'data':{}}", 3));
		assertNull(parse("{'data':{}}", 26));
		// None of the failed parses above stored a LATEST row under the "" key.
		assertEquals("", db.getContentByModuleName(ctx, "LATEST", ""));
	}

	/**
	 * A fractional ITEM_ORDER reaches the caller as NumberFormatException, while the malformed
	 * inputs in the test above give null.
	 */
	@Test(expected = NumberFormatException.class)
	public void nonIntegerNumberIsThrownToTheCaller() {
		parse("{'data':[" + TOPIC.replace("'ITEM_ORDER':1", "'ITEM_ORDER':1.5") + "]}", 8);
	}
}
