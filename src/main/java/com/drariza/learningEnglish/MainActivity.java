/*
 * Runs the app's main screen: a sliding side menu (ActionsContentView) over one fragment
 * container, plus a top bar whose rows other screens show or hide through static methods. onCreate
 * picks the first page: HomeFragment when launch extras exist, MyTopicFragment otherwise. Each
 * menu button goes through onClick to openPage, which clears the back stack and shows one page.
 * Login, forgotten-password and exit dialogs report back through popUpCallback with a function ID.
 * The fragment manager and top-bar views are static, so onCreate must have run before any static
 * helper or MyTopicActivity uses them.
 */
package com.drariza.learningEnglish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drariza.connection.PopupCallback;
import com.drariza.constants.Constants;
import com.drariza.dialog.DialogConfirm;
import com.drariza.dialog.DialogLogin;
import com.drariza.dialog.DialogOK;
import com.drariza.entities.AppAds;
import com.drariza.entities.BundleInfo;
import com.drariza.entities.NotificationInfo;
import com.drariza.entities.UserInfo;
import com.drariza.fragments.AboutFragment;
import com.drariza.fragments.BookmarkFragment;
import com.drariza.fragments.CommentFragment;
import com.drariza.fragments.HomeFragment;
import com.drariza.fragments.LatestFeedFragment;
import com.drariza.fragments.MyTopicFragment;
import com.drariza.fragments.RankingFragment;
import com.drariza.fragments.RegisterActivateFragment;
import com.drariza.fragments.UserProfileFragment;
import com.drariza.sqlite.LocalDatabase;
import com.drariza.untils.AppPreferences;
import com.drariza.view.ActionsContentView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements PopupCallback
{
	/**
	 * Static so MyTopicActivity, goHome and the static helpers can reach the back stack; assigned
	 * in onCreate right after initPage.
	 */
	public static FragmentManager fm;
	
	/**
	 * Static top-bar views, assigned in initPage and toggled by showPlayButton, showOfflinePlay
	 * and showTestButton; those helpers need initPage to have run first.
	 */
	private static ImageView ivTopLogo;
	private static LinearLayout llTopicButton;
	public static LinearLayout llShareAppButton;
	public static Button btnPlay, btnDownload, btnShareFacebook, btnAddFav, btnTest, btnPlayTest;
	private LikeView likeView;
	private ShareButton btnShareApp;
	
	public static ActionsContentView viewActionsContentView;
	private ImageButton btnSlideAbout,btnUser, btnFeed, btnShare,btnFacebook,btnFeedback, btnBookmark, btnMyTopic, btnRanking;
	private Button btnMenu, btnSliderHome;

	/**
	 * Holds this activity; it is handed to the login and exit dialogs so their results come back
	 * to popUpCallback.
	 */
	PopupCallback popupCallback;
	/**
	 * Created anew each time the Facebook invite page is opened and null until then, which is why
	 * onActivityResult checks it before forwarding.
	 */
	private CallbackManager callbackManager;
	NotificationInfo notificationInfo;
	
	User_BL userBL = new User_BL();
	/**
	 * Kept as a field so popUpCallback can dismiss the same login dialog when function 3 or 4
	 * reports back.
	 */
	DialogLogin dialogLogin;
	AppPreferences appPref = new AppPreferences();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
			
		initPage();
		fm = getSupportFragmentManager();	

		// A restored MainActivity (after a rotation, say) keeps the pages its fragment manager
		// restored; only a new start sets up the first screen.
		if (fm != null && savedInstanceState == null)
		{
			// The AppAds list and NotificationInfo from the starting intent are copied into a
			// fresh Bundle that becomes HomeFragment's arguments.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				ArrayList<AppAds> appAds = (ArrayList<AppAds>) bundle.getSerializable("AppAds");
				notificationInfo = (NotificationInfo) bundle.getSerializable("NotificationInfo");
				
				Bundle loadInfo = new Bundle();
				loadInfo.putSerializable("AppAds", appAds);
				loadInfo.putSerializable("NotificationInfo", notificationInfo);
				FragmentTransaction ft = fm.beginTransaction();
				Fragment homeFragment = new HomeFragment();
				homeFragment.setRetainInstance(false);
				homeFragment.setArguments(loadInfo);
				ft.replace(R.id.fragment_content, homeFragment, "HomeFragment");
				ft.commit();
			}
			else
			{
				// With no extras, the back stack is emptied and MyTopicFragment replaces the
				// container without a back-stack entry, so Back from it reaches the exit prompt in
				// onKeyDown.
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction ft = fm.beginTransaction();
				MyTopicFragment fragment = new MyTopicFragment();
				fragment.setRetainInstance(false);
				ft.replace(R.id.fragment_content, fragment, "MyTopicFragment");
				ft.commit();
			}
		}
	}
	
	/**
	 * True shows the topic action row and hides the share row and logo; false does the reverse.
	 */
	public static void showPlayButton(Boolean isShow)
	{
		if (isShow)
		{
			llTopicButton.setVisibility(View.VISIBLE);
			llShareAppButton.setVisibility(View.GONE);			
			ivTopLogo.setVisibility(View.GONE);
		}
		else
		{
			llTopicButton.setVisibility(View.GONE);
			llShareAppButton.setVisibility(View.VISIBLE);
			ivTopLogo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True hides both rows; false only brings back the share row, leaving the topic row and logo
	 * as they were.
	 */
	public static void showOfflinePlay(Boolean isShow)
	{
		if (isShow)
		{
			llTopicButton.setVisibility(View.GONE);
			llShareAppButton.setVisibility(View.GONE);
		}
		else
		{
			llShareAppButton.setVisibility(View.VISIBLE);
		}
	}
	
	public static void showTestButton(Boolean isShow)
	{
		if (isShow)			btnTest.setVisibility(View.VISIBLE);
		else				btnTest.setVisibility(View.GONE);		
	}
	
	private void initPage()
	{
		popupCallback = this;
		
		btnSliderHome = (Button) findViewById(R.id.btn_slider_home);
		ivTopLogo = (ImageView)findViewById(R.id.ivTopLogo);
		llTopicButton = (LinearLayout)findViewById(R.id.llTopicButton);
		llShareAppButton = (LinearLayout)findViewById(R.id.llShareAppButton);
		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnDownload = (Button)findViewById(R.id.btnDownload);
		btnShareFacebook = (Button)findViewById(R.id.btnShareFacebook);
		btnAddFav = (Button)findViewById(R.id.btnAddFav);
		btnTest = (Button)findViewById(R.id.btnTest);
		btnPlayTest = (Button)findViewById(R.id.btnPlayTest);
			

		likeView = (LikeView) findViewById(R.id.likeView);
		likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		// The like box shows its count inline and points at a fixed Facebook page.
		likeView.setObjectIdAndType("http://www.facebook.com/examplepage", LikeView.ObjectType.PAGE);
	
		btnShareApp = (ShareButton) findViewById(R.id.btnShareApp);
		// The share button gets fixed link content here once, so pressing it later needs no
		// further setup.
		ShareLinkContent sContent = new ShareLinkContent.Builder()
				  .setContentTitle("Let English be music to your ears!")
				  .setImageUrl(Uri.parse(Constants.facebookInviteImage ))
				  .setContentDescription("Learn how to speak and improve your English with this English Podcast on Android and iOS. Listen to English podcasts are completely free.")
			      .setContentUrl(Uri.parse("http://podcastapp.example/"))
			      .build();
		btnShareApp.setShareContent(sContent);
		
		btnMenu = (Button) findViewById(R.id.btn_menu);

		viewActionsContentView = (ActionsContentView) findViewById(R.id.content);						
		// The menu buttons sit inside the sliding view, so they are looked up through it.
		btnSlideAbout = (ImageButton)viewActionsContentView.findViewById(R.id.btnAbout);
		btnUser = (ImageButton)viewActionsContentView.findViewById(R.id.btnUser);
		btnFeed = (ImageButton)viewActionsContentView.findViewById(R.id.btnFeed);
		btnShare = (ImageButton)viewActionsContentView.findViewById(R.id.btnShare);
		btnFacebook = (ImageButton)viewActionsContentView.findViewById(R.id.btnFacebook);
		btnFeedback = (ImageButton)viewActionsContentView.findViewById(R.id.btnFeedback);
		btnBookmark = (ImageButton)viewActionsContentView.findViewById(R.id.btnBookmark);
		btnMyTopic = (ImageButton)viewActionsContentView.findViewById(R.id.btnMyTopic);
		btnRanking = (ImageButton)viewActionsContentView.findViewById(R.id.btnRanking);
	}

	/**
	 * Matches the clicked view against the stored buttons by reference. The menu button toggles
	 * the slider, and every other menu item first slides back to the content, then opens its page.
	 */
	public void onClick(View v) 
	{
		if (v == btnMenu)
		{
			if (viewActionsContentView.isActionsShown()) 
			{
				viewActionsContentView.showContent();
		    } 
			else 
			{
				viewActionsContentView.showActions();
		    }
		}
		else if (v == btnSliderHome)
		{
			viewActionsContentView.showContent();	
			
			// popBackStack is asynchronous, so the entry count does not change inside the loop and
			// one pop is queued per entry, returning to the root page.
			for( int i = 0; i < fm.getBackStackEntryCount(); ++i)
		    {
		        fm.popBackStack();
		    }
		}
		else if ( v == btnUser)
		{	
			viewActionsContentView.showContent();		
			checkUser();			
		}
		else if ( v == btnMyTopic)
		{	
			viewActionsContentView.showContent();		
			openPage(2);			
		}
		else if ( v == btnFeed)
		{	
			viewActionsContentView.showContent();		
			openPage(3);		
		}
		else if ( v == btnBookmark)
		{	
			viewActionsContentView.showContent();		
			openPage(4);		
		}
		else if ( v == btnShare)
		{	
			viewActionsContentView.showContent();		
			openPage(5);			
		}
		else if ( v == btnFacebook)
		{	
			viewActionsContentView.showContent();		
			openPage(6);			
		}
		else if ( v == btnRanking)
		{	
			viewActionsContentView.showContent();		
			openPage(7);			
		}
		else if ( v == btnFeedback)
		{	
			viewActionsContentView.showContent();		
			openPage(8);			
		}
		else if ( v == btnSlideAbout)
		{	
			viewActionsContentView.showContent();		
			openPage(9);			
		}
	}

	/**
	 * userBL.checkUser decides the page: -2 opens register/activate, -1 shows the login dialog
	 * with function ID 3, and any other value opens the user profile.
	 */
	private void checkUser() 
	{		
		int userID=userBL.checkUser(this);
		if (userID == -2)
		{			
			openPage(-1);
		}
		else if (userID == -1)
		{			
			dialogLogin = new DialogLogin(this, 3, popupCallback);
			dialogLogin.show();
		}
		else
		{			
			openPage(1);
		}
	}	
	
	/**
	 * Static so fragments can return to the root page; it uses the same queued-pop loop as the
	 * home button.
	 */
	public static void goHome()
	{
		for( int i = 0; i < fm.getBackStackEntryCount(); ++i)
	    {
	        fm.popBackStack();
	    }
	}
	/**
	 * Page IDs: -1 register/activate, 1 profile, 2 my topics, 3 latest feed, 4 bookmarks, 5
	 * tell-a-friend comments, 6 Facebook invite, 7 ranking, 8 feedback comments, 9 about. Any
	 * other ID commits nothing.
	 */
	private void openPage(int pageID)
	{
		FragmentTransaction ft = fm.beginTransaction();
		// Popping every entry inclusively before the replace leaves at most one menu page on the
		// back stack, so Back from any menu page goes straight to the root page.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		if (pageID == -1)
		{			
			RegisterActivateFragment fragment = new RegisterActivateFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "RegisterActivateFragment");
			ft.addToBackStack("RegisterActivateFragment");
			ft.commit();
		}
		else if (pageID == 1)
		{	
			UserProfileFragment fragment = new UserProfileFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "UserProfileFragment");
			ft.addToBackStack("UserProfileFragment");
			ft.commit();
		}
		else if (pageID == 2)
		{	
			MyTopicFragment fragment = new MyTopicFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "MyTopicFragment");
			ft.addToBackStack("UserProfileFragment");
			ft.commit();
		}
		else if (pageID == 3)
		{				
			LatestFeedFragment fragment = new LatestFeedFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "LatestFeedFragment");
			ft.addToBackStack("LatestFeedFragment");
			ft.commit();
		}
		else if (pageID == 4)
		{				
			BookmarkFragment fragment = new BookmarkFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "BookmarkFragment");
			ft.addToBackStack("BookmarkFragment");
			ft.commit();
		}
		else if (pageID == 5)
		{	 
			// Pages 5 and 8 share CommentFragment; the second BundleInfo value, tellfriend or
			// feedback, tells them apart.
			BundleInfo bundleInfo = new BundleInfo("0", "tellfriend");				
			
			Bundle loadInfo = new Bundle();
			loadInfo.putParcelable("BundleInfo", bundleInfo);
			
			CommentFragment fragment = new CommentFragment();
			fragment.setRetainInstance(false);
			fragment.setArguments(loadInfo);
			ft.replace(R.id.fragment_content, fragment, "CommentFragment");
			ft.addToBackStack("CommentFragment");
			ft.commit();			
		}
		else if (pageID == 6)
		{	 
			// The invite shows only when AppInviteDialog.canShow is true, and otherwise nothing
			// happens. Its outcome reaches this callbackManager through onActivityResult. Only
			// success shows a toast; cancel and error are silent.
			callbackManager = CallbackManager.Factory.create();
			if (AppInviteDialog.canShow())
			{
				try
			    {
					AppInviteContent content = new AppInviteContent.Builder()
				               .setApplinkUrl(Constants.facebookInviteLink)
				               .setPreviewImageUrl(Constants.facebookInviteImage)
				               .build();
					AppInviteDialog appInviteDialog = new AppInviteDialog(this);
					
					appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>()
					{
					    @Override
					    public void onSuccess(AppInviteDialog.Result result)
					    {
					        Toast.makeText(MainActivity.this, "Thank you, invitation sent to your friends on facebook", Toast.LENGTH_SHORT).show();
					    }
					
					    @Override
					    public void onCancel()
					    {
					    }
					
					    @Override
					    public void onError(FacebookException e)
					    {						
					    }
					});	
					appInviteDialog.show(content);
			    }
				catch (Exception ex)
				{
					// Any failure building or showing the invite is only printed, and the current
					// page stays as it is.
					ex.printStackTrace();
				}
			}
		}	
		else if (pageID == 7)
		{
			RankingFragment fragment = new RankingFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "RankingFragment");
			ft.addToBackStack("RankingFragment");
			ft.commit();
		}	
		else if (pageID == 8)
		{	 
			BundleInfo bundleInfo = new BundleInfo("0", "feedback");				
			
			Bundle loadInfo = new Bundle();
			loadInfo.putParcelable("BundleInfo", bundleInfo);
			
			CommentFragment fragment = new CommentFragment();
			fragment.setRetainInstance(false);
			fragment.setArguments(loadInfo);
			ft.replace(R.id.fragment_content, fragment, "CommentFragment");
			ft.addToBackStack("CommentFragment");
			ft.commit();		
		}	
		else if (pageID == 9)
		{	 
			// Opening About first calls cleanDatabase on the local database, then shows
			// AboutFragment.
			LocalDatabase db = new LocalDatabase(this);
			db.cleanDatabase();
			
			AboutFragment fragment = new AboutFragment();
			fragment.setRetainInstance(false);
			ft.replace(R.id.fragment_content, fragment, "About");
			ft.addToBackStack("About");
			ft.commit();		
		}			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Forwards activity results to Facebook's callbackManager, which routes the invite
	    // dialog's outcome to the callback registered in openPage.
	    super.onActivityResult(requestCode, resultCode, data);
	    if (callbackManager != null) {
	        callbackManager.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// Back first closes an open menu, then pops one back-stack page, and only at the root asks
		// to exit with function ID 5. Volume keys return false so the system still changes the
		// volume; every other key is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (viewActionsContentView.isActionsShown()) 
			{
				viewActionsContentView.showContent();
		    } 
			else if (fm.getBackStackEntryCount() > 0)
			{
				fm.popBackStack();
        	}
			else
			{
				DialogConfirm dialogConfirm = new DialogConfirm( this, "Exit", "Are you sure you want to exit?", "No", "Yes", 5, popupCallback);
				dialogConfirm.show();						
			}						            
		    return true;
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		{			
			return false;
		}
		return true;
	}
	
	@Override
	public void popUpCallback(Object data, int functionID, Object obj, int num, int index) 
	{
		UserInfo user;

		// 3 = login, 4 = forgotten password, 5 = exit confirmation
		if ( functionID == 3)
		{
			// Null data means no login result and nothing happens. Otherwise the user is saved to
			// preferences before branching: status 0 goes to register/activate, and any other
			// status posts "refeshsocket" and greets the user.
			if (data != null)
			{
				user = (UserInfo) data;
				dialogLogin.dismiss();
				appPref.saveUserInfo(this, user);
				if (user.getUserStatus() == 0)
				{
					openPage(-1);
				}
				else
				{		
					postEvent("refeshsocket");
					Toast.makeText(this, "Welcome back " + user.getUserName() , Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if ( functionID == 4)
		{
			// The forgotten-password result shows the user's name field as the address the new
			// password was sent to.
			if (data != null)
			{
				user = (UserInfo) data;
				dialogLogin.dismiss();
				DialogOK msgDialog = new DialogOK(this, "A new password has been sent to your e-mail address [" + user.getUserName() + "]", "");
				msgDialog.show();			
			}
		}
		else if ( functionID == 5)
		{
			// data must have a toString that parses as an integer. Only 1 closes the
			// activity.
			if (Integer.parseInt(data.toString())==1)
				this.finish();	
		}
	}
	
	/**
	 * Posts the string on EventBus's default bus for any subscribers registered for String events.
	 */
	private void postEvent(String event)
    {
        EventBus.getDefault().post(event);
    }
}
