/*
 * Runs a live chat for one topic room. It loads message history over HTTP one page at a time and
 * adds events that arrive on a Socket.IO socket owned by TopicDetailActivity. The room, the user
 * id and the socket come from TopicDetailActivity's static fields, so that screen must set them
 * before this one starts. Every socket event and every history page goes into listMessages;
 * sortList then rebuilds listChat with date headers and bubble backgrounds before the adapter
 * refreshes. Older pages load as the list scrolls, and page and pageError decide which page to
 * request next; sending emits the filtered text over the socket.
 */
package com.drariza.learningEnglish;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.adapter.ChatArrayAdapter;
import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.constants.Constants;
import com.drariza.entities.ChatMessage;
import com.drariza.entities.ChatMessageList;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.MyDateTime;
import com.drariza.untils.Utils;
import com.drariza.view.EndlessRecyclerViewScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTopicSocketIOActivity extends Activity implements JsonCallback{
	private TextView tvTitle;
	private TextView tvStatusConect;
	private TextView tvEmpty;
	private EditText edMsg;

    private Button btnGoBack;
    private Button btnSend;
	private Button btnSound;
	

	private EndlessRecyclerViewScrollListener endlessScroll;
	
	private LinearLayoutManager llm;
	private RecyclerView listView;
	private ChatArrayAdapter mAdapter;
	private ProgressBar progressBarLoadChat;


    ImageLoader imageLoader;
	DisplayImageOptions options;
	
	AppPreferences appPref=new AppPreferences();

	/**
	 * listMessages holds only real messages, oldest first. sortList rebuilds listChat, the list the
	 * adapter shows, from it and adds date headers.
	 */
	private ArrayList<ChatMessage> listChat=new ArrayList<ChatMessage>();
	private ArrayList<ChatMessage> listMessages=new ArrayList<ChatMessage>();
	
	/**
	 * Stays true until the first successful history page. jsonCallback uses it to decide whether a
	 * page is appended or prepended.
	 */
	boolean firstload=true;
	/**
	 * Turned on only when the first page reports more than one page; until then scrolling loads
	 * nothing.
	 */
	boolean isLoadMore=false;	
	/**
	 * The history page last requested. It starts at 0 and customLoadMoreDataFromApi raises it.
	 */
	private int page=0;	
	/**
	 * -1 after a successful load. After a failure it holds the failed page, so the next scroll
	 * retries that page and repeated errors stay silent.
	 */
	private int pageError=-1;
	
    private String roomName="";
	private String userid="";
	private String mainAppDomain="";
	String userNameCurrent="";
	
	//sound 
	private boolean isSound=true;
	/**
	 * True between onResume and onPause. playSound stays silent while the screen is in the
	 * background.
	 */
	private boolean isActivated=true;
	private MediaPlayer mediaPlayer =null;
	Calendar cal = Calendar.getInstance();
	/**
	 * The day of year when the activity was created. A header whose messages share that day reads
	 * Today.
	 */
	int dayCurrent = cal.get(Calendar.DAY_OF_YEAR);
	/**
	 * Day of year of the last date header inserted. sortList resets it, as it rebuilds all headers.
	 */
	int lastHeaderDay = -1;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_socketio);
		mainAppDomain=appPref.getAppURL(ChatTopicSocketIOActivity.this, "");
		roomName=TopicDetailActivity.roomName;
		userid=TopicDetailActivity.userid;
		
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
		  .showStubImage(R.drawable.stub_image)
		.showImageForEmptyUri(R.drawable.stub_image)
		.showImageOnFail(R.drawable.stub_image)
		.build();	
				

		

        progressBarLoadChat=(ProgressBar)findViewById(R.id.progressBarLoadChat);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvStatusConect=(TextView)findViewById(R.id.tvStatusConect);
		tvEmpty=(TextView)findViewById(R.id.tvEmpty);
		edMsg=(EditText)findViewById(R.id.edMsg);

        btnGoBack=(Button)findViewById(R.id.btnGoBack);
        btnSend=(Button)findViewById(R.id.btnSend);	
        btnSound=(Button)findViewById(R.id.btnSound);	
        
        // sound
        if(appPref.getSharedPref(ChatTopicSocketIOActivity.this,AppPreferences.Keys.APP_SOUND_CHAT.getVal()).equals("soundunenable")){
        	isSound=false;
        	btnSound.setBackgroundResource(R.drawable.ic_multimedia_unenable);
        }else{
        	isSound=true;
        	btnSound.setBackgroundResource(R.drawable.ic_multimedia_enable);
        }
        
		// If the player can't be created the field stays null, and playSound and onDestroy both
		// check for that.
		try {
			mediaPlayer = MediaPlayer.create(ChatTopicSocketIOActivity.this, R.raw.sound_message);
		}catch (Exception e) {
			e.printStackTrace();
		}		
		
        Utils.getChangeFont(tvTitle, ChatTopicSocketIOActivity.this, Utils.FontStyle.BOLD.getVal());
        
        Utils.getChangeFont(tvStatusConect, ChatTopicSocketIOActivity.this, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(edMsg, ChatTopicSocketIOActivity.this, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(btnSend, ChatTopicSocketIOActivity.this, Utils.FontStyle.BOLD.getVal());
        
        Bundle extra=getIntent().getExtras();

		if(extra!=null){
        	String title=extra.getString("topicTitle");
        	tvTitle.setText(title);
		}	
		
		// With no shared socket, no listeners are registered and onConnect stays null, which
		// onDestroy checks before removing anything.
		if(TopicDetailActivity.mSocket!=null){
			createSocket();	
		}
		

		listView = (RecyclerView) findViewById(R.id.msgview);
		listView.setHasFixedSize(true);		
		llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
	

		// The listener's own page argument is ignored; this activity tracks paging itself in page
		// and pageError.
		endlessScroll=new EndlessRecyclerViewScrollListener(llm) {
			
			@Override
			public void onLoadMore(int page) {
				customLoadMoreDataFromApi();
			}
		};
		
		endlessScroll.reset(0, true);
		// sortList clears and refills listChat in place instead of replacing it, so the list
		// object passed here stays the one in use.
		mAdapter = new ChatArrayAdapter(this,listChat,userid,mainAppDomain);
		listView.setAdapter(mAdapter);

		listView.setLayoutManager(llm);
		listView.setHasFixedSize(true);
		listView.setAdapter(mAdapter);
		listView.addOnScrollListener(endlessScroll);
		
		// The first history request is for page 0, and its result takes the firstload path in
		// jsonCallback.
		loadChatList(roomName, page+"");		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * Flips the sound setting and saves it, so onCreate restores it next time.
	 */
	private void setSound(){
		if(isSound){
			appPref.saveSharedPref(ChatTopicSocketIOActivity.this, AppPreferences.Keys.APP_SOUND_CHAT.getVal(),"soundunenable");
			isSound=false;
			btnSound.setBackgroundResource(R.drawable.ic_multimedia_unenable);
		}else{
			appPref.saveSharedPref(ChatTopicSocketIOActivity.this, AppPreferences.Keys.APP_SOUND_CHAT.getVal(),"soundenable");
			isSound=true;
			btnSound.setBackgroundResource(R.drawable.ic_multimedia_enable);
		}
	}

	private void playSound() {
		// A sound that is already playing is not restarted, so a burst of messages gives one
		// chime.
		if (isSound && mediaPlayer!=null && isActivated) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}
	}	


	/** This screen's listeners on the shared socket, taken off in onDestroy. */
	private Emitter.Listener onConnect, onMessage, onJoin, onLeave, onDisconnect;

	private void createSocket(){
		// Each listener is kept in a field so onDestroy can remove exactly these instances from
		// the socket, which outlives this screen.
		TopicDetailActivity.mSocket.on("connect", onConnect = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// Socket.IO calls listeners on its own thread, so view changes are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					public void run() {	
						tvStatusConect.setVisibility(View.GONE);
						progressBarLoadChat.setVisibility(View.GONE);
						btnSend.setEnabled(true);						
					}
				});
			}
		})	
		.on("message", onMessage = new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Events carry the sender name first and a JSON payload second. A missing
						// or null first argument shows a toast instead.
						if(!args.toString().equals("") && args.length>0 && args[0]!=null){
							try {
								String username=args[0].toString();
								JSONObject obj=(JSONObject) args[1];
								String userID="";
								// The payload's userID is optional and stays empty when absent.
								// Such a message counts as another user's for sound and
								// background.
								if(obj.has("userID")){userID=obj.getString("userID");}
																					
								
								// Live messages are stamped with the device's current time. A
								// payload without "message" throws JSONException, which is caught,
								// so the event is dropped.
								ChatMessage objMsg =new ChatMessage(userID,username,(obj.has("img"))?obj.getString("img"):"",obj.getString("message"),MyDateTime.getFormatDateISOsystem());
									
									// Adding to listChat is overwritten at once, because sortList
									// rebuilds listChat from listMessages. listMessages is the
									// list that keeps the message.
									listChat.add(objMsg);
									listMessages.add(objMsg);
									

									sortList();
									// Messages carrying the current user's id don't play the
									// sound.
									if(!userID.equals(userid)){
										playSound();	
									}

									tvEmpty.setVisibility(View.GONE);
									mAdapter.notifyDataSetChanged();
									// Jumps to the newest entry. It is always a message, because
									// headers are only inserted before messages.
									listView.scrollToPosition(mAdapter.getItemCount() - 1);
									listView.invalidate();
							} catch (JSONException e) {
							}
							
						}else{
							Toast.makeText(getApplicationContext(), "socket disconnect", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		})		
		.on("join", onJoin = new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(!args.toString().equals("") && args.length>0 && args[0]!=null){
							try {
								String username=args[0].toString();
								JSONObject obj=(JSONObject) args[1];
								String mess=obj.getString("message");
									
								if(!mess.equals("")){
									// Join and leave notices have no user id and no date. sortList
									// gives them no header, and consecutive notices count as one
									// sender's run.
									ChatMessage objMsg =new ChatMessage("",username,(obj.has("img"))?obj.getString("img"):"",mess+" joined","");
									
									listChat.add(objMsg);
									listMessages.add(objMsg);

									sortList();
								
									tvEmpty.setVisibility(View.GONE);
									mAdapter.notifyDataSetChanged();
									listView.scrollToPosition(mAdapter.getItemCount() - 1);
									listView.invalidate();
								}
							} catch (JSONException e) {}
						}else{
							Toast.makeText(getApplicationContext(), "socket disconnect", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		})		
		.on("leave", onLeave = new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(!args.toString().equals("") && args.length>0 && args[0]!=null){
							try {
								String username=args[0].toString();
								JSONObject obj=(JSONObject) args[1];
								String mess=obj.getString("message");
								if(!mess.equals("")){
									ChatMessage objMsg =new ChatMessage("",username,(obj.has("img"))?obj.getString("img"):"",mess+" leaved room","");
									
									listChat.add(objMsg);
									listMessages.add(objMsg);
									
									sortList();
								
									tvEmpty.setVisibility(View.GONE);
									mAdapter.notifyDataSetChanged();
									listView.scrollToPosition(mAdapter.getItemCount() - 1);
									listView.invalidate();
								}
							} catch (JSONException e) {}
						}else{
							Toast.makeText(getApplicationContext(), "socket disconnect", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		})
		.on("disconnect", onDisconnect = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The status text stays up and sending stays disabled until the connect
						// listener reverses both.
						tvStatusConect.setVisibility(View.VISIBLE);
						btnSend.setEnabled(false);						
					}
				});
			}
		});	
	}


	/**
	 * Handles clicks by comparing the clicked view with the three buttons.
	 */
	public void onClick(View v) {
		
		if(v==btnSend){
			if(edMsg.getText().length()>0){
				String msg= edMsg.getText().toString().trim();
				// Each blacklist entry is applied as a case-insensitive regular expression, not as
				// literal text, and every match becomes four asterisks.
				for (int i = 0; i < Constants._MSG_BLACKLIST.length; i++) {
					msg=msg.replaceAll("(?i)"+Constants._MSG_BLACKLIST[i], "****");
				}
				// Word characters directly in front of a mask are absorbed into it, e.g. with
				// "bad" listed, "xxbad" becomes "xx****" and then "****".
				msg=msg.replaceAll("\\w*\\*{4}", "****");

				JSONObject obj = new JSONObject();
				try {
                    obj.put("message", msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Nothing is added to the list here. The list changes only when a message event
				// arrives on the socket.
				TopicDetailActivity.mSocket.emit("send", obj, roomName);
				edMsg.setText("");

			}
		}else if(v==btnGoBack){
			finish();
		}else if(v==btnSound){
			setSound();
		}
	}	
	
	@Override
	public void onDestroy() {
		// The socket outlives this screen, so the listeners it holds for this screen go with it.
		if(TopicDetailActivity.mSocket!=null && onConnect!=null){
			TopicDetailActivity.mSocket.off("connect", onConnect).off("message", onMessage).off("join", onJoin)
				.off("leave", onLeave).off("disconnect", onDisconnect);
		}
		super.onDestroy();	
		// Released after super.onDestroy. The field is then nulled so playSound can't use a
		// released player.
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		mediaPlayer=null;
	}
	
	private void loadChatList(String roomID,String pageNo){
		// The base address is read from a system property, with a fixed default; the room and page
		// are appended as query parameters.
		String method=System.getProperty("app.chat.history.url", "http://chat.example:3000")+"/getRoomMessage?roomID="+roomID+"&pageNo="+pageNo;
		
		// 34 is the process id that jsonCallback checks for. This activity is passed in as the
		// callback.
		new DownloadAsyncTask(this, method, 34, this, false, DownloadAsyncTask.HTTP_VERB.GET.getVal(), null, null );		
	}	

	@Override
	protected void onResume() {
		super.onResume();
		isActivated = true;
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		isActivated = false;
	}
	
	/**
	 * After a failure the same page is retried instead of advancing. For example, if page 2 fails,
	 * pageError becomes 2 and the next scroll asks for 2 again; after a success, page moves on to
	 * 3.
	 */
	public void customLoadMoreDataFromApi() {
		 if(isLoadMore){
			 if(pageError>0){ 
				 progressBarLoadChat.setVisibility(View.VISIBLE);
				 loadChatList(roomName,pageError+"");
			 }else{
				 page=page+1;
				 progressBarLoadChat.setVisibility(View.VISIBLE);
				 loadChatList(roomName,page+"");
			 }
	
		}
	}	
	
	/**
	 * Rebuilds listChat from listMessages. It sets bubble backgrounds and inserts a date header
	 * before each message whose day differs from the last header's day.
	 */
	private void sortList(){
		if(listMessages.size()>0){
			tvEmpty.setVisibility(View.GONE);
			listChat.clear();
			userNameCurrent="";
			lastHeaderDay = -1;
			// Messages are copied in first, and headers are then inserted into the same list while
			// the loop walks it.
			listChat.addAll(listMessages);
			
			// Inserting a header at i moves the message to i+1, so the next pass visits it again.
			// Its day now equals lastHeaderDay, so it gets no second header, and its background is
			// recomputed against the header, which has no user id.
			for (int i = 0; i < listChat.size(); i++) {
				ChatMessage chatObj=listChat.get(i);
				//background
				setMessageBackground(i);
				// insert a date header whenever the day changes
				if(!chatObj.getOn().equals("")){
					if(lastHeaderDay != MyDateTime.getDateOfYear(MyDateTime.getFormatDateReg(chatObj.getOn()))){
						lastHeaderDay = MyDateTime.getDateOfYear(MyDateTime.getFormatDateReg(chatObj.getOn()));
											
						// Only the day of year is compared. For example, a message on day 45 when
						// dayCurrent is 45 gets Today; otherwise it gets its formatted date.
						if (lastHeaderDay == dayCurrent) {
							listChat.add(i,new ChatMessage("","","","Today",""));
						}else{
							listChat.add(i,new ChatMessage("","","",MyDateTime.getFormatDateRegStr(chatObj.getOn()),""));
						}
						
					}
					
				}
			}
			
			// Runs when the first entry is a dated message without a header; the header is that
			// message's day, not lastHeaderDay, which holds the last message's day.
			if (!listChat.get(0).getOn().equals("")) {
				if(MyDateTime.getDateOfYear(MyDateTime.getFormatDateReg(listChat.get(0).getOn()))==dayCurrent){
					listChat.add(0,new ChatMessage("","","","Today",""));
				}else{
					listChat.add(0,new ChatMessage("","","",MyDateTime.getFormatDateRegStr(listChat.get(0).getOn()),""));
				}
				
				
			}
		}else{
			tvEmpty.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Codes: 1 for own and 2 for another user when a message starts a run, -1 and -2 when it
	 * continues a run with the same user id. For example, with the current user as A, the ids A,
	 * A, B give 1, -1, 2.
	 */
	private void setMessageBackground(int position){
		if (position == 0) {
			// first message
			String curId = listChat.get(position).getUserid();
			if(curId.equals(userid)){
				listChat.get(0).setBackground(1);	
			}else{
				listChat.get(0).setBackground(2);	
			}
			
			
		} else {
			
			String oldId = listChat.get(position-1).getUserid();			
			String curId = listChat.get(position).getUserid();
			if(curId.equals(oldId)){
				if(curId.equals(userid)){
					listChat.get(position).setBackground(-1);	
				}else{
					listChat.get(position).setBackground(-2);	
				}			
			}else if(!curId.equals(oldId)){			
				if(curId.equals(userid)){
					listChat.get(position).setBackground(1);	
				}else{
					listChat.get(position).setBackground(2);	
				}	
			}
		}
		
	}


	@Override
	public void jsonCallback(Object data, int processID, int index) {
        // Only process 34, the history request from loadChatList, is handled.
        if(processID==34){
			if(data!=null){
				ChatMessageList dataInfo=(ChatMessageList)data;
				// Status 0 means success; any other status is handled as a failed page.
				if(dataInfo.getStatus()==0){						

					if(firstload){
						// Each page is reversed into listMessages, so a page sent newest first ends
						// up oldest first. The first load appends; later pages are prepended.
						for (int i=dataInfo.getListChat().size()-1; i >= 0; i--) {
							listMessages.add(dataInfo.getListChat().get(i));						
						}
						sortList();
						mAdapter.notifyDataSetChanged();
						listView.invalidate();
						// For a first page of 20 messages with no children laid out, this targets
						// position 20. Inserted headers push the real last item further down.
						listView.scrollToPosition(llm.getChildCount() + dataInfo.getListChat().size());
						firstload=false;
						// More pages can be loaded only when the server reports more than one
						// page.
						if(dataInfo.getMaxPage()>1){
							isLoadMore=true;
						}
						return;
					}
					
					// Inserting each item at index 0 reverses the page. For example, [m3, m2, m1]
					// lands as m1, m2, m3 before the messages already loaded.
					for (int i = 0; i < dataInfo.getListChat().size(); i++) {
						listMessages.add(0, dataInfo.getListChat().get(i));
					}
					sortList();
					mAdapter.notifyDataSetChanged();
					listView.invalidate();
					listView.scrollToPosition(llm.getChildCount()+ dataInfo.getListChat().size() - 1);					
					progressBarLoadChat.setVisibility(View.GONE);	

					// Clears the failure marker so the next scroll asks for a new page.
					pageError=-1;	
				}else{
					// The error shows only on the first failure in a row; while pageError holds a
					// page, later failures stay silent.
					if(pageError<0){
						try {
							Utils.showErrorMessage(ChatTopicSocketIOActivity.this, dataInfo.getMessage());
						}catch (Exception e) {
						}					
					}
					endlessScroll.reset(0, true);
					// Records the failed page so customLoadMoreDataFromApi retries it.
					pageError=page;
				}
			}else{

				// Null data is reported to the user as no connection.
				if(pageError<0){
					try {
						Utils.showErrorMessage(ChatTopicSocketIOActivity.this, getString(R.string.alert_no_connection));
					}catch (Exception e) {
					}					
				}
				endlessScroll.reset(0, true);	
				pageError=page;
			}	
        }
	}


	@Override
	public void jsonError(String message, int processID) {	
		if(pageError<0){
			try {
				Utils.showErrorMessage(ChatTopicSocketIOActivity.this, message);
			}catch (Exception e) {
			}					
		}
		endlessScroll.reset(0, true);		
		pageError=page;
	}


}
