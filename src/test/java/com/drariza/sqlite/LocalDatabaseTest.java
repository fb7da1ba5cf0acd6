/*
 * Tests LocalDatabase on the schema DataBaseHelper creates: the content cache keyed by module and
 * parent key, favourite topics and words, and downloaded topics with their words. Row counts are
 * read through DAL.checkExistingData. The detail helper builds a TopicDetail with two words, whose
 * ids are the topic id times ten, plus zero or one.
 */
package com.drariza.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drariza.entities.Topic;
import com.drariza.entities.TopicDetail;
import com.drariza.entities.TopicVocabulary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * LocalDatabase and DAL on the schema DataBaseHelper creates, as SplashActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	private Context ctx;
	private LocalDatabase db;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		DataBaseHelper helper = new DataBaseHelper(ctx);
		// The helper is closed before LocalDatabase opens the same database file.
		helper.createDataBase();
		helper.close();
		db = new LocalDatabase(ctx);
	}

	@Test
	public void upgradeOnTheCreatedSchemaSeedsSettingAndCategories() {
		// upgradeDatabase seeds the SETTING and CATLIST rows under parent key "0". Only the
		// presence of a key name is checked, not the exact text.
		db.upgradeDatabase(ctx);
		assertTrue(db.getContentByModuleName(ctx, "SETTING", "0").contains("\"AppConfig\""));
		assertTrue(db.getContentByModuleName(ctx, "CATLIST", "0").contains("\"CAT_ID\""));
	}

	@Test
	public void contentIsCachedByModuleAndParentKey() {
		// The same module under different parent keys is stored as separate rows. The fourth
		// write, to LATEST and "1", overwrites the first.
		db.updateContent("l1", "LATEST", "1");
		db.updateContent("l2", "LATEST", "2");
		db.updateContent("p1", "TOPVIEW", "1");
		db.updateContent("l1 new", "LATEST", "1");
		assertEquals("l1 new", db.getContentByModuleName(ctx, "LATEST", "1"));
		assertEquals("l2", db.getContentByModuleName(ctx, "LATEST", "2"));
		assertEquals("p1", db.getContentByModuleName(ctx, "TOPVIEW", "1"));
		// A module and key pair that was never written reads as the empty string.
		assertEquals("", db.getContentByModuleName(ctx, "TOPDOWN", "1"));
		// the second write replaced the row
		assertEquals(1, (int) new DAL().checkExistingData(ctx, "tbl_Content", "_ID", "ctModuleCode='LATEST' AND ctParentKey='1'"));
	}

	@Test
	public void favouriteTopicsAreListedNewestFirstAndDeleted() {
		// The arguments are the id, name, description and thumbnail, and each is read back
		// unchanged.
		db.insertTopicFav(1, "One", "first", "/img/1_thumb.jpg");
		db.insertTopicFav(2, "Two", "second", "/img/2_thumb.jpg");
		assertTrue(db.isTopicFav(1));
		assertFalse(db.isTopicFav(3));
		List<Topic> list = db.getFavTopic(ctx, 0, 10);
		assertEquals(2, list.size());
		// The list is newest first, so id 2, inserted last, comes first.
		assertEquals(2, list.get(0).getITEM_ID());
		assertEquals("Two", list.get(0).getITEM_NAME());
		assertEquals("/img/2_thumb.jpg", list.get(0).getITEM_THUMB());
		// Each row carries the total favourite count, so the second row also reports 2.
		assertEquals(2, list.get(1).getITEM_TOTAL_ROW());

		db.deleteTopicFav(2);
		assertFalse(db.isTopicFav(2));
		assertEquals(1, db.getFavTopic(ctx, 0, 10).size());
	}

	@Test
	public void favouriteWordsAreCountedListedAndDeleted() {
		// The first constructor argument is the topic id (read back as 7) and the second is the
		// word id.
		db.insertVoc(new TopicVocabulary(7, 70, "brisk", "quick", ""));
		db.insertVoc(new TopicVocabulary(7, 71, "dull", "boring", ""));
		assertTrue(db.isVocFav(70));
		assertEquals(2, db.countTotalVocFav(ctx));
		TopicVocabulary newest = db.getFavVoc(ctx, 0, 10).get(0);
		assertEquals(71, newest.getITEM_ID());
		assertEquals(7, newest.getTOPIC_ID());
		assertEquals("dull", newest.getITEM_VOC());
		assertEquals("boring", newest.getITEM_DFN());

		db.deleteVoc(70);
		assertFalse(db.isVocFav(70));
		assertEquals(1, db.countTotalVocFav(ctx));
	}

	@Test
	public void downloadedTopicIsListedAndReadBackWithItsWords() {
		// The second argument comes back as the list thumbnail with ".PNG" appended, giving
		// "a1b2.PNG". The third comes back as ITEM_IMAGE in the list and as ITEM_AUDIO in the
		// detail.
		db.insertTopicDownload(detail(5), "a1b2", "3fd05");
		assertTrue(db.isTopicDownload(5));
		Topic t = db.getDownloadTopic(ctx, 0, 10).get(0);
		assertEquals(5, t.getITEM_ID());
		assertEquals("a1b2.PNG", t.getITEM_THUMB());
		assertEquals("3fd05", t.getITEM_IMAGE());

		TopicDetail back = db.getTopicDetail(5);
		assertEquals("Topic 5", back.getITEM_NAME());
		assertEquals("<p>text</p>", back.getITEM_CONTENT());
		assertEquals("3fd05", back.getITEM_AUDIO());
		assertEquals(2, back.getVocabulary().size());
		assertEquals("meaning 51", back.getVocabulary().get(1).getITEM_DFN());
		// A topic that was never downloaded gives null rather than an empty detail.
		assertNull(db.getTopicDetail(6));

		db.deleteTopic(5);
		assertFalse(db.isTopicDownload(5));
	}

	@Test
	public void pagesFromRowToRowFollowOnWithoutRepeatsOrGaps() {
		// 25 rows of each kind, with ids 1 to 25 inserted in order.
		for (int i = 1; i <= 25; i++) {
			db.insertTopicFav(i, "T" + i, "", "/t.jpg");
			db.insertVoc(new TopicVocabulary(1, i, "w" + i, "", ""));
			db.insertTopicDownload(detail(i), "/t.jpg", "a" + i);
		}
		for (int page = 0; page < 3; page++) {
			// The second and third arguments are a start and end row: 0 to 10, 10 to 20, then 20
			// to 30, which holds only the last 5.
			List<Topic> fav = db.getFavTopic(ctx, page * 10, page * 10 + 10);
			List<TopicVocabulary> voc = db.getFavVoc(ctx, page * 10, page * 10 + 10);
			List<Topic> down = db.getDownloadTopic(ctx, page * 10, page * 10 + 10);
			assertEquals(page < 2 ? 10 : 5, fav.size());
			assertEquals(fav.size(), voc.size());
			assertEquals(fav.size(), down.size());
			for (int i = 0; i < fav.size(); i++) {
				// Newest first, so the ids run downward across pages. Page 1 starts at 25 - 10 =
				// 15, and page 2 ends at 25 - 20 - 4 = 1.
				int id = 25 - page * 10 - i;
				assertEquals(id, fav.get(i).getITEM_ID());
				assertEquals(id, voc.get(i).getITEM_ID());
				assertEquals(id, down.get(i).getITEM_ID());
			}
		}
	}

	@Test
	public void deletingADownloadedTopicTakesItsWordsAndNoOthers() {
		db.insertTopicDownload(detail(5), "/img/5.jpg", "a5");
		db.insertTopicDownload(detail(6), "/img/6.jpg", "a6");
		db.deleteTopic(5);
		assertNull(db.getTopicDetail(5));
		// With an empty condition the call is read as the number of all rows in the table. Topic
		// 6's two words remain.
		assertEquals(2, (int) new DAL().checkExistingData(ctx, "tbl_Vocabulary_DOWNLOAD", "V_ID", ""));
		assertEquals(2, db.getTopicDetail(6).getVocabulary().size());
	}

	@Test
	public void cleanDatabaseEmptiesDownloadsAndKeepsFavourites() {
		db.insertTopicFav(1, "One", "first", "/img/1_thumb.jpg");
		db.insertTopicDownload(detail(5), "/img/5.jpg", "3fd05");
		// cleanDatabase removes downloaded topics and their words but leaves the favourites table
		// alone.
		db.cleanDatabase();
		assertFalse(db.isTopicDownload(5));
		assertEquals(0, (int) new DAL().checkExistingData(ctx, "tbl_Vocabulary_DOWNLOAD", "V_ID", ""));
		assertTrue(db.isTopicFav(1));
	}

	/**
	 * For example, detail(5) holds words 50 and 51 with meanings "meaning 50" and "meaning 51",
	 * named "Topic 5" with content "<p>text</p>".
	 */
	private static TopicDetail detail(int id) {
		ArrayList<TopicVocabulary> words = new ArrayList<TopicVocabulary>();
		words.add(new TopicVocabulary(id, id * 10, "word " + id * 10, "meaning " + id * 10, ""));
		words.add(new TopicVocabulary(id, id * 10 + 1, "word " + (id * 10 + 1), "meaning " + (id * 10 + 1), ""));
		return new TopicDetail(id, "Topic " + id, "desc", "/t.jpg", "/i.jpg", "/a.mp3", "<p>text</p>", "date", 0, 0, false, "", false, "", words, null, "");
	}
}
