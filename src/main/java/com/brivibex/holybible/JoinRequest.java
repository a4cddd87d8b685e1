/*
 * Shows a form for sending a group join request, a friend request or a group invitation, and posts
 * it to a server. A caller first picks the kind and the target through groupRequest, friendRequest
 * or groupInvite, which fill static fields that onCreate later reads to set the header, the
 * message box and the send button label. onSendRequest builds the post data from those fields and
 * the session globals, hands a start callback to ProcessShield and launches it. That callback runs
 * a NetGate request, and its reply goes to parseResult, which either reports the server error or
 * finishes the activity and posts a success notice. All state is static, so a setup call must come
 * before the activity starts, and a later setup call replaces the earlier one.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinRequest extends Activity {


  private static final String TAG = "JOIN REQUEST";

  private static LinearLayout BaseView;

  private static TextView JoinHeader;

  private static LinearLayout MessageSet;
  private static EditText MessageET;
  private static View MessageDiv;
  private static Button MessageDone;

  private static CheckBox ShowNameCB;

  private static String ReturnError;

  /**
   * TargetType holds GROUP, FRIEND or INVITE and selects the header, the post keys, the endpoint
   * and the success text.
   */
  private static int TargetType;
  private static final int GROUP  = 0;
  private static final int FRIEND = 1;
  private static final int INVITE = 2;
  /**
   * TargetID is a group ID for GROUP and a user ID for FRIEND and INVITE; only groupInvite sets
   * GroupID, and only friendRequest and groupInvite set TargetName.
   */
  private static String TargetID;
  private static String GroupID;
  private static String TargetName;

  private static boolean allowMessage;
  private static boolean showNameFlag;

  private static Context context;

  /**
   * Rebuilt on each send, then read later by the ProcessShield start callback when it runs.
   */
  private static HashMap<String, String> PDat;


  /**
   * GroupID and TargetName keep whatever values they held before, because the GROUP path reads
   * only TargetID.
   */
  public static void groupRequest(String groupID) {
    TargetType = GROUP;
    TargetID   = groupID;
    showNameFlag = true;
    allowMessage = true;
  }

  public static void friendRequest(String userID, String msgBlock, String name) {
    TargetType   = FRIEND;
    TargetID     = userID;
    showNameFlag = true;
    // Messages are allowed only when msgBlock is exactly "0"; any other value hides the message
    // box, and a null msgBlock throws NullPointerException.
    allowMessage = (msgBlock.equals("0")) ? true: false;
    TargetName   = name;
  }

  public static void groupInvite(String userID, String groupID, Boolean msgAllow, String name) {
    TargetType   = INVITE;
    TargetID     = userID;
    GroupID      = groupID;
    showNameFlag = true;
    // msgAllow is a Boolean, so a null value throws NullPointerException when it is unboxed here.
    allowMessage = msgAllow;
    TargetName   = name;
  }

  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.joinrequest);
    context = this;
    // When stateCheck fails, setup stops before any view is looked up, so the static view fields
    // keep references from any earlier instance.
    if (GlobalUtils.stateCheck(context) != true) return;

    BaseView   = (LinearLayout) findViewById(R.id.BaseView);
    JoinHeader = (TextView)     findViewById(R.id.JoinHeader);
    MessageSet  = (LinearLayout) findViewById(R.id.MessageSet);
    MessageET   = (EditText)     findViewById(R.id.Message);
    MessageDiv  = findViewById(R.id.MessageDiv);
    MessageDone = (Button)       findViewById(R.id.MessageDone);

    if (TargetType == GROUP) JoinHeader.setText(R.string.text_join_request);
    else                     JoinHeader.setText(R.string.text_friend_request);

    // The header text follows TargetType: join request for GROUP, friend request for FRIEND,
    // invitation for INVITE.
    switch (TargetType) {
      case GROUP:  JoinHeader.setText(R.string.text_join_request); break;
      case FRIEND: JoinHeader.setText(R.string.text_friend_request); break;
      case INVITE: JoinHeader.setText(R.string.text_group_invitation); break;
    }
    
    if (allowMessage) {
      MessageSet.setVisibility(View.VISIBLE);
      MessageET.setVisibility(View.VISIBLE);
      MessageDiv.setVisibility(View.VISIBLE);

      // Done starts visible only if the box already has focus; the focus listener below keeps it
      // in step afterwards.
      if (!MessageET.hasFocus()) MessageDone.setVisibility(View.GONE);
      else                       MessageDone.setVisibility(View.VISIBLE);

      MessageET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) MessageDone.setVisibility(View.VISIBLE);
          else          MessageDone.setVisibility(View.GONE);
        }
      });

      MessageET.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Keep the parent from stealing the touch while scrolling inside the message box
          v.getParent().requestDisallowInterceptTouchEvent(true);
          // On finger lift the parent may intercept again so outer scrolling resumes; returning
          // false lets the EditText handle the touch as usual.
          if ((event.getAction() & MotionEvent.ACTION_MASK) == 
               MotionEvent.ACTION_UP) v.getParent().requestDisallowInterceptTouchEvent(false);

          return false;
        }
      });

    } else {
      // The box is hidden, but onSendRequest still reads its text.
      MessageSet.setVisibility(View.GONE);
      MessageET.setVisibility(View.GONE);
      MessageDiv.setVisibility(View.GONE);
    }
    
    ShowNameCB = (CheckBox) findViewById(R.id.ShowRealNameCB);
    // The box starts checked, because all three setup methods set showNameFlag to true.
    ShowNameCB.setChecked(showNameFlag);
    
    if (TargetType == INVITE) {
      Button SendButton = (Button) findViewById(R.id.SendRequestButton);
      SendButton.setText(R.string.button_send_invitation);
    }
  }
  
  

  public void onShowName(View v) {
    // The flag is toggled and pushed back to the checkbox, so the flag, not the checkbox's own
    // state, is what onSendRequest sends.
    showNameFlag = (showNameFlag) ? false: true;
    ShowNameCB.setChecked(showNameFlag);
  }

  public void onInfoShowName(View v) {
    postInfoLayer("Show Real Name", "If checked your real name will be shown " +
      "to the group moderator along with the join request.");
  }

  /**
   * Shows an info-style alert with a single accept button, using the static context.
   */
  private static void postInfoLayer(String header, String info) {
    GlobalUtils.postAdvancedAlertPromt(context, header, info, null, AlertPrompt.INFOICON,AlertPrompt.INFOLAYER,null,"Accept!");
  }

  public void onMessageDone(View v) {
    closeKeyboard();
  }
  
  /**
   * Focus moves to BaseView first so the message box loses focus and its listener hides Done;
   * getCurrentFocus must return a view here, or getWindowToken throws.
   */
  private static void closeKeyboard() {
    BaseView.requestFocus();
    InputMethodManager imm = (InputMethodManager)context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }


  ///////////////////////////////////////////////////////////////////////////
  //// SEND A JOIN REQUEST, FRIEND REQUEST OR GROUP INVITATION //////////////
  ///////////////////////////////////////////////////////////////////////////
  public void onSendRequest(View v) {

    // Example: an invite to user "42" for group "7" with name shown posts SessionID, SessionEX,
    // GroupID=7, RecipientID=42 and ShowRealname=1, plus Message when text was typed.
    PDat = new HashMap<String, String>();
    PDat.put("SessionID", Globals.SessionID);
    PDat.put("SessionEX", Globals.SessionEX);

    if (TargetType == GROUP) PDat.put("GroupID", TargetID);
    else                     PDat.put("RecipientID", TargetID);
    
    switch (TargetType) {
      case GROUP:
        PDat.put("GroupID",     TargetID);
        // The progress text is stored on ProcessShield before the shield is launched at the end of
        // this method.
        ProcessShield.message = context.getResources().getString(
          R.string.text_processing_sending_group_join_request);
        break;
      case FRIEND:
        PDat.put("RecipientID", TargetID);
        ProcessShield.message = context.getResources().getString(
          R.string.text_processing_sending_friend_join_request);
        break;
      case INVITE:
        PDat.put("GroupID",     GroupID);
        PDat.put("RecipientID", TargetID);
        ProcessShield.message = context.getResources().getString(
          R.string.text_processing_sending_group_invitation);
        break;
    }
    
    PDat.put("ShowRealname", (showNameFlag) ? "1": "0");

    String message = MessageET.getText().toString();
    // An empty message leaves out the Message key instead of sending a blank value.
    if (message.length() > 0) PDat.put("Message", message);

    // This callback runs only when ProcessShield invokes it; it sends the request, then clears
    // StartSetter so the same callback is not left behind.
    ProcessShield.StartSetter = new ResultSetter() {
      @Override 
      public void setResult(String inString) {

        NetGate NetRoutine = new NetGate();
        NetRoutine.setPostData(PDat);
        NetRoutine.setResultSetter(new ResultSetter() {
          @Override 
          public void setResult(String inString) {
            // The shield is removed before parsing, on success and failure alike.
            ProcessShield.removeAndReset();
            parseResult(inString);
          }
        });
        switch (TargetType) {
          case GROUP:  NetRoutine.execute("https://service.example/KJV/mobile_GroupJoinRequest.php?");
                       break;
          case FRIEND: NetRoutine.execute("https://service.example/KJV/mobile_FriendRequest.php?"); 
                       break;
          case INVITE: NetRoutine.execute("https://service.example/KJV/mobile_GroupInvite.php?"); 
                       break;
        }
        ProcessShield.StartSetter = null;
      }
    };
    Intent intent = new Intent(context, ProcessShield.class);
    startActivity(intent);
  }

  private static void parseResult(String result) {
    // A first cell of "0" means failure, with the error text in row 1, cell 0; any other status
    // means success, and a reply with fewer rows throws IndexOutOfBoundsException.
    ArrayList<ArrayList<String>> returnInfo = ReturnSpliter.SplitReturn(result);

    if (returnInfo.get(0).get(0).equals("0")) {
      ReturnError = returnInfo.get(1).get(0);
      GlobalUtils.handleError(ReturnError, null);
    } else {
      // The activity is finished before the alert is posted, and the alert still uses this
      // finishing activity as its context.
      leaveActivity();
      String text = "";
      switch (TargetType) {
        case GROUP:
          text = "Your request to join this group has been sent to the group moderator. " +
                 "You will be notified when a decision is made.";
          break;
        case FRIEND:
          // TargetName is concatenated as is, so a null name shows as "null".
          text = "Your friend request has been sent to " + TargetName + ". " +
                 "You will be notified when a decision is made.";
          break;
        case INVITE:
          text = "Your group invitation has been sent to " + TargetName + ". " +
                 "You will be notified when a decision is made.";
          break;
      }
      GlobalUtils.postAdvancedAlertPromt(context, "Success!", text, null, AlertPrompt.INFOICON,AlertPrompt.INFOLAYER,null,"Accept!");
    }
  }


  ////////////////////////////////////////////////////////////////////////
  //// CANCEL JOIN REQUEST ///////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////
  public void onCancel(View v) {
    leaveActivity();
  }
  
  /**
   * Finishes the activity held in the static context, which is the most recently created instance.
   */
  private static void leaveActivity() {
    ((Activity)context).finish();
  }

  @Override
  public void onResume() {
    // Immersion and orientation settings are applied on every resume, before super.onResume.
    GlobalUtils.setImmersionOptions(context);
    GlobalUtils.setOrientationLock(context);
    super.onResume();
  }
}
