/*
 * Shows one inbox message and the actions that fit its type. A caller sets the message id through
 * init before starting the screen. On that first resume, the details are fetched through the
 * ProcessShield and NetGate flow, parsed into a MessageData held in a static field, and drawn into
 * the text views. Later resumes only redraw from that stored data. All state is static, so it is
 * shared by every instance, and context always points at the instance created most recently.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetails extends Activity{

	/**
	 * Set on each onCreate; the static helpers use it to reach resources, start activities and
	 * finish the screen.
	 */
	private static Context context;

	private static final String TAG = "MESSAGE DETAILS";
	
	/**
	 * MessageID comes from init and is sent with the request; DataError keeps the last error text
	 * the server returned.
	 */
	private static String MessageID, DataError;

	// Post data for the message details request.
	private static HashMap<String, String> PDat;
	
	/**
	 * Parsed reply; null until the first successful parse, and both setMessageDetails and
	 * onOptions read it.
	 */
	private static MessageData MDat;

	private static TextView From, Sent, Subject, Message;
	
	/**
	 * True only between init and the next onResume, so the server is queried once for each init
	 * call and not on every return to the screen.
	 */
	private static boolean FreshStart;

	/**
	 * Must be called before this activity is launched, so that the first resume fetches the
	 * message with this id.
	 */
	public static void init(String ID){
		MessageID = ID;
		FreshStart = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetails);
		context = this;
		// When the state check fails, the method returns before the views are bound.
		if(!GlobalUtils.stateCheck(context)){
			return;
		}

		From = (TextView) findViewById(R.id.From);
		Sent = (TextView) findViewById(R.id.Sent);
		Subject = (TextView) findViewById(R.id.Subject);
		Message = (TextView) findViewById(R.id.Message);
	}

	/**
	 * Nothing is fetched here directly: the method arms ProcessShield's static hooks and then
	 * starts it. ProcessShield then runs StartSetter, and NetGate's result flows into
	 * parseMessageDetails.
	 */
	private static void getMessageDetails(){
		ProcessShield.message = context.getResources().getString(R.string.text_processing_retrieving_messages);
		// Backing out of the progress screen closes this screen as well, through BackSetter.
		ProcessShield.AllowBackButtonCancel = true;
		ProcessShield.BackSetter = new ResultSetter(){
			public void setResult(String Result){
				// Allows traversal to previous screen.
				leaveActivity();
			}
		};
		// START PROCESSES!
		ProcessShield.StartSetter = new ResultSetter(){
			public void setResult(String Result){
				NetGate Processor = new NetGate();
				Processor.setResultSetter(new ResultSetter(){
					public void setResult(String Result){
						// The progress screen is removed before parsing, so that any error
						// dialogue or the filled view is what remains on screen.
						ProcessShield.removeAndReset();
						// Were passed the string response from the server.
						parseMessageDetails(Result);
					}
				});
				// First we create the base parameters.
				PDat = new HashMap<String, String>();
				PDat.put("SessionID", Globals.SessionID);
				PDat.put("SessionEX", Globals.SessionEX);
				PDat.put("MessageID", MessageID);
				Processor.setPostData(PDat);
				// Now we open up a remote connection to read data back.
				Processor.execute("https://app-server.example/KJV/mobile_MessageDetail.php?");
				// Cleared once the request is launched, so the hook is not reused.
				ProcessShield.StartSetter = null;
			}
		};
		Intent Prime = new Intent(context, ProcessShield.class);
		context.startActivity(Prime);
	}
	
	/**
	 * Maps row 1 of the split reply to MessageData by position: cell 1 is SenderID, cells 2 to 11
	 * follow in field order, and cell 11 is MessageTypeID. Cell 0 of that row is not read on
	 * success.
	 */
	private static void parseMessageDetails(String Return){
		ArrayList<ArrayList<String>> Parse = ReturnSpliter.SplitReturn(Return);
		// The first cell of the first row is the status flag, where "0" means failure and row 1,
		// cell 0 holds the error text; the screen then has no message to show and closes once the
		// error is dismissed. Any other value is treated as success, and row 1 must then carry at
		// least 12 cells, or get(11) throws.
		if (Parse.get(0).get(0).equals("0")){
			// There was an error!
			DataError = Parse.get(1).get(0);
			GlobalUtils.handleError(DataError, new ResultSetter(){
				public void setResult(String Result){
					leaveActivity();
				}
			});
		} else {
			// We're looking good here.
			MDat = new MessageData();
			// The id is taken from the request, not from the reply.
			MDat.MessageID = MessageID;
			MDat.SenderID = Parse.get(1).get(1);
			MDat.FriendOnly = Parse.get(1).get(2);
			MDat.FriendStatus = Parse.get(1).get(3);
			MDat.UserName = Parse.get(1).get(4);
			MDat.RealName = Parse.get(1).get(5);
			MDat.Subject = Parse.get(1).get(6);
			MDat.Message = Parse.get(1).get(7);
			MDat.Sent = Parse.get(1).get(8);
			MDat.StatusID = Parse.get(1).get(9);
			MDat.MetaData = Parse.get(1).get(10);
			MDat.MessageTypeID = Parse.get(1).get(11);
			
			setMessageDetails();
		}
	}
	
	private static void setMessageDetails(){
		// The real name is added in brackets only when it is non-empty. For example, UserName
		// "sam" with RealName "" gives "From: sam", and with RealName "Sam Lee" gives "From: sam
		// (Sam Lee)".
		From.setText("From: " + MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
		Sent.setText("Sent: " + MDat.Sent);
		Subject.setText("Subject: " + MDat.Subject);
		Message.setText("Message: " + MDat.Message);
	}
	
	/**
	 * Builds a dialogue whose buttons depend on MessageTypeID. Type "1" gets reply or friend
	 * actions plus delete, block and report. Types "2" and "6" get delete only. Type "3" gets
	 * accept, decline, block and report. Type "4" gets accept and decline. Type "5" gets accept
	 * and decline for a group invite. Type "8" gets download and delete. Any other id gets a
	 * titled dialogue with no buttons from this method.
	 */
	public void onOptions(View V){
		// The dialogue title and buttons depend on the message type.
		String Title = (MDat.MessageTypeID.equals("2") ? "System Message" : 
			MDat.MessageTypeID.equals("3") ? "Friend Request" :
				MDat.MessageTypeID.equals("4") ? "Group Join Request" :
					MDat.MessageTypeID.equals("5") ? "Group Invite" :
						MDat.MessageTypeID.equals("6") ? "Group Welcome" : 
							MDat.MessageTypeID.equals("8") ? "New Study" :
								"User Message");
		BrivibexDialogue Dialogue = new BrivibexDialogue(context, Title);
		// If they are a friend this should read respond only.
		if (MDat.MessageTypeID.equals("1")){
			// Because "2" already differs from "1", this shows only Friend Request whenever
			// FriendOnly is not "0" and FriendStatus is not "1".
			if (!MDat.FriendOnly.equals("0") && (!MDat.FriendStatus.equals("1") || MDat.FriendStatus.equals("2"))){
				Dialogue.addButton(R.drawable.button_green_1, "Friend Request", new ResultSetter(){
					public void setResult(String Result) {
						JoinRequest.friendRequest(MDat.SenderID, MDat.FriendOnly, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
						Intent Request = new Intent(context, JoinRequest.class);
						context.startActivity(Request);
					}
				});
			} else if (MDat.FriendStatus.equals("1")){
				Dialogue.addButton(R.drawable.button_green_1, "Respond", new ResultSetter(){
					public void setResult(String Result) {
						MessageDialogue.initDialogue(MDat.SenderID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""), 
								MDat.MessageID);
						Intent Dialogue = new Intent(context, MessageDialogue.class);
						context.startActivity(Dialogue);
					}
				});
			} else {
				Dialogue.addButton(R.drawable.button_green_1, "Respond", new ResultSetter(){
					public void setResult(String Result) {
						MessageDialogue.initDialogue(MDat.SenderID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""), 
								MDat.MessageID);
						Intent Dialogue = new Intent(context, MessageDialogue.class);
						context.startActivity(Dialogue);
					}
				}, 1, 2);
				Dialogue.addButton(R.drawable.button_green_1, "Friend", new ResultSetter(){
					public void setResult(String Result) {
						JoinRequest.friendRequest(MDat.SenderID, MDat.FriendOnly, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
						Intent Request = new Intent(context, JoinRequest.class);
						context.startActivity(Request);
					}
				}, 2, 2);
			}
			// On success, each server action primed through primeSuccessSetter closes this screen.
			Dialogue.addButton(R.drawable.button_blue_1, "Delete Message", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.deleteMessageRequest(MDat.MessageID, false);
				}
			});
			Dialogue.addButton(R.drawable.button_orange_1, "Block User", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					// The message id is passed here, not the sender id.
					ServerCommons.blockFriendRequest(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			}, 1, 2);
			Dialogue.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter(){
				public void setResult(String Result) {
					ReportAbuse.init(ReportAbuse.INBOX_MESSAGE, MDat.MessageID);
					Intent Report = new Intent(context, ReportAbuse.class);
					context.startActivity(Report);
				}
			}, 2, 2);
		} else if (MDat.MessageTypeID.equals("2") || MDat.MessageTypeID.equals("6")){
			Dialogue.addButton(R.drawable.button_blue_1, "Delete Message", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.deleteMessageRequest(MDat.MessageID, false);
				}
			});
		} else if (MDat.MessageTypeID.equals("3")){
			Dialogue.addButton(R.drawable.button_green_1, "Accept", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.acceptFriend(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			});
			Dialogue.addButton(R.drawable.button_blue_1, "Decline", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.declineFriendRequest(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			});
			Dialogue.addButton(R.drawable.button_orange_1, "Block User", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.blockFriendRequest(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			}, 1, 2);
			Dialogue.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter(){
				public void setResult(String Result) {
					ReportAbuse.init(ReportAbuse.INBOX_MESSAGE, MDat.MessageID);
					Intent Report = new Intent(context, ReportAbuse.class);
					context.startActivity(Report);
				}
			}, 2, 2);
		} else if (MDat.MessageTypeID.equals("4")){
			Dialogue.addButton(R.drawable.button_green_1, "Accept", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.acceptUser(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			});
			Dialogue.addButton(R.drawable.button_blue_1, "Decline", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.declineUserRequest(MDat.MessageID, MDat.UserName + (MDat.RealName.length() != 0 ? " (" + MDat.RealName + ")" : ""));
				}
			});
		} else if (MDat.MessageTypeID.equals("5")){
			Dialogue.addButton(R.drawable.button_green_1, "Accept", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.acceptGroupInvite(MDat.MessageID);
				}
			});
			Dialogue.addButton(R.drawable.button_blue_1, "Decline", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					ServerCommons.declineGroupInvite(MDat.MessageID);
				}
			});
		} else if (MDat.MessageTypeID.equals("8")){
			// The study screen is started before the download begins. The flags are set before the
			// start so that the new Study instance sees them.
			Dialogue.addButton(R.drawable.button_green_1, "Download Study", new ResultSetter(){
				public void setResult(String Result) {
					// First we open the study screen.
					Study.OptionsFlag = true;
					Study.InstructionsFlag = true;
					Intent Find = new Intent(Globals.BaseContext, Study.class);
					Globals.BaseContext.startActivity(Find);
					// Then we'll open a server branch for downloading.
					StudyTransfer.downloadStudy(MDat.MetaData.split("=")[1]);
				}
			});
			Dialogue.addButton(R.drawable.button_blue_1, "Delete Message", new ResultSetter(){
				public void setResult(String Result) {
					ServerCommons.primeSuccessSetter(new ResultSetter(){
						public void setResult(String Result) {
							leaveActivity();
						}
					});
					// Type 8 deletes through directMessageDelete rather than deleteMessageRequest.
					ServerCommons.directMessageDelete(MDat.MessageID);
				}
			});
		}
		Dialogue.setDialogue();
	}
	
	public void onFinish(View V){
		leaveActivity();
	}
	
	/**
	 * Finishes whichever instance set context last, because the helpers that call this are static.
	 */
	private static void leaveActivity(){
		((Activity)context).finish();
	}

	@Override
	public void onResume(){
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		// The first resume after init fetches the message. Any later resume, such as a return from
		// ProcessShield or a dialogue, redraws from MDat instead.
		if (FreshStart){
			FreshStart = false;
			getMessageDetails();
		} else {
			// Set this info back again.
			setMessageDetails();
		}
		super.onResume();
	}
	
}
