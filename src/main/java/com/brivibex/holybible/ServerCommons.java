/*
 * Runs the app's group, friend, message and study actions against the web service, one at a time,
 * through shared static state. Each public request method fills PDat with the session pair and its
 * action fields, records RequestType and often TargetName, then either asks for confirmation or
 * goes straight on. The matching step sets ProcessShield's message and StartSetter callback and
 * starts the ProcessShield activity; that callback posts PDat through NetGate. Every reply goes to
 * parseRequestResult, which reports the error or fires the optional SuccessSetter and shows a
 * success alert chosen by RequestType. A request begun before the last reply arrives overwrites
 * PDat, RequestType and TargetName for both.
 */
package com.brivibex.holybible;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerCommons {

    private final static String TAG = "SERVER COMMONS";

    /**
     * Request kinds, numbered 0 to 17 across the class; parseRequestResult switches on them to
     * pick the success text, so each new kind needs both a constant and a case there.
     */
    private final static int JOIN = 0;
    private final static int LEAVE = 1;
    private final static int DISBAND = 2;
    private final static int RESTORE = 3;

    /**
     * Kind of the request in flight, read only when its reply is parsed. It starts at 0, which
     * equals JOIN, and is overwritten by every request method, so the last request started decides
     * the success text.
     */
    private static int RequestType = 0;
    /**
     * Form fields for the request in flight. NetGate reads it only when the StartSetter callback
     * runs, so fields added after the method returns, such as LoginPasswd in the disband flow, are
     * still sent.
     */
    private static HashMap<String, String> PDat;
    /**
     * Display name woven into prompt and success texts; joinGroup, leaveRequest, the group-invite
     * methods and the delete methods do not set it, so it keeps whatever the previous request
     * stored.
     */
    private static String TargetName;
    /**
     * Error text from the second row of the last failed reply, kept after it is handed to
     * GlobalUtils.handleError.
     */
    private static String ErrorString;

    /**
     * One-shot callback told "SUCCESS!" when the next reply parses as a success;
     * parseRequestResult clears it after every reply, success or error.
     */
    private static ResultSetter SuccessSetter;

    /**
     * Must be called before the request whose success it should hear about, because
     * parseRequestResult nulls the setter after each reply; a later request gets no callback
     * unless it is primed again.
     */
    public static void primeSuccessSetter(ResultSetter S) {
        SuccessSetter = S;
    }

    /**
     * Starts a join with no confirmation; the caller supplies every form field, including any
     * session values the endpoint needs.
     */
    public static void joinGroup(HashMap<String, String> Post) {

        RequestType = JOIN;

        // Keeps a reference to the caller's map rather than a copy, so changes the caller makes
        // before the callback runs are what gets posted.
        PDat = Post;

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_sending_group_join_request);

        // Runs the network step once: it posts PDat, and on reply it resets the ProcessShield
        // screen before parsing, so any alert from parseRequestResult is raised after the progress
        // screen is reset.
        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });
                Gate.execute("https://service.example/KJV/mobile_GroupJoinRequest.php?");

                // Clearing the callback after starting the request keeps the same request from
                // being posted again through this StartSetter.
                ProcessShield.StartSetter = null;
            }

        };

        // StartSetter and message are assigned before the ProcessShield activity is launched, so
        // both are already in place when that activity starts.
        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Builds the leave form now but sends it only if the user answers the two-button prompt with
     * "AFFIRMATIVE"; any other answer drops the request and leaves PDat and RequestType set until
     * the next request replaces them.
     */
    public static void leaveRequest(String GRPID) {

        RequestType = LEAVE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("GroupID", GRPID);

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    leaveGroup();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Leave Group?", "Do you really want to leave this group?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the leave flow, reached only from the prompt callback in leaveRequest, which
     * has already filled PDat.
     */
    private static void leaveGroup() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_sending_group_join_request);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupLeave.php?");

                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Disband needs both a yes answer and a pass code: the PassConfirm activity shows the prompt
     * and, on "AFFIRMATIVE", its code is added to PDat as LoginPasswd before the request is sent.
     */
    public static void disbandRequest(String GRPID) {

        RequestType = DISBAND;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("GroupID", GRPID);

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    // The pass code is read inside the callback, after the user has entered it,
                    // not when the form is first built.
                    PDat.put("LoginPasswd", PassConfirm.getPassCode());
                    disbandGroup();
                }
            }
        };

        // PassConfirm is reset and given its title, text and callback before its activity is
        // launched below.
        PassConfirm.setDefaults();
        PassConfirm.defineAlert("Disband Group?", "Do you really want to disband this group?", R);

        Intent i = new Intent(Globals.BaseContext, PassConfirm.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Second half of the disband flow; PDat holds the session pair, GroupID and LoginPasswd by the
     * time this runs.
     */
    private static void disbandGroup() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_disbanding_group);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {
                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupDelete.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Restores a group with no confirmation step: builds the form and goes straight to the
     * progress screen and network call.
     */
    public static void restoreGroup(String GRPID) {

        RequestType = RESTORE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("GroupID", GRPID);

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_sending_group_join_request);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });
                Gate.execute("https://service.example/KJV/mobile_GroupRestore.php?");

                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int UNFRIEND = 4;

    /**
     * Unfriend, block and unblock all post to the same user-flag endpoint with the same fields,
     * differing only in the StatusID value; unfriend and unblock both send an empty StatusID.
     */
    public static void unfriendRequest(String USRID, String Name) {

        RequestType = UNFRIEND;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("FriendID", USRID);
        PDat.put("StatusID", "");

        TargetName = Name;

        // Only an "AFFIRMATIVE" answer from the prompt moves on to the network step.
        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    unfriend();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Unfriend User?", "Do you really want to unfriend " + Name + "?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the unfriend flow; uses the PDat and TargetName set by unfriendRequest.
     */
    private static void unfriend() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_unfriending_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_UserFlag.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int BLOCK = 5;

    /**
     * Same form as unfriendRequest except StatusID is "2"; the success text later names
     * TargetName.
     */
    public static void blockRequest(String USRID, String Name) {

        RequestType = BLOCK;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("FriendID", USRID);
        PDat.put("StatusID", "2");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    block();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Block User?", "Do you really want to block " + Name + "?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the user block flow; also reached as the success label for
     * blockFriendRequest, since both share RequestType BLOCK.
     */
    private static void block() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_blocking_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_UserFlag.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int UNBLOCK = 6;

    /**
     * Same form as unfriendRequest, with an empty StatusID; only the prompt text and RequestType
     * differ.
     */
    public static void unblockRequest(String USRID, String Name) {

        RequestType = UNBLOCK;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("FriendID", USRID);
        PDat.put("StatusID", "");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    unblock();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Unblock User?", "Do you really want to remove " + Name + " from your blocked users list?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the unblock flow, posting to the same endpoint as unfriend and block.
     */
    private static void unblock() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_unblocking_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_UserFlag.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int ACCEPT_FRIEND = 7;

    /**
     * Accepts a friend request with no confirmation. Friend-request responses share one endpoint
     * and send MessageID plus a ResponseID: this method sends "1", declineFriendRequest "3" and
     * blockFriendRequest "2".
     */
    public static void acceptFriend(String MessageID, String Name) {

        RequestType = ACCEPT_FRIEND;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "1");

        TargetName = Name;

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_friending_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_FriendRequestResponse.php?");

                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int DECLINE_FRIEND = 8;

    /**
     * Declines a friend request after a two-button prompt naming the sender; the ResponseID sent
     * is "3".
     */
    public static void declineFriendRequest(String MessageID, String Name) {

        RequestType = DECLINE_FRIEND;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "3");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    declineFriend();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Decline Request?", "Do you really want to decline a friend request from " + Name + "?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the decline flow, posting to the friend-request response endpoint.
     */
    private static void declineFriend() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_declining_request);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_FriendRequestResponse.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Uses RequestType BLOCK rather than a kind of its own, so a success shows the same "blocked
     * Name" text as blockRequest even though the form posts MessageID and ResponseID "2" to the
     * friend-request response endpoint.
     */
    public static void blockFriendRequest(String MessageID, String Name) {

        RequestType = BLOCK;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "2");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    blockFriend();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Block User?", "Do you really want to block " + Name + "?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of blocking from a friend request; only the endpoint and the form built in
     * blockFriendRequest set it apart from block.
     */
    private static void blockFriend() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_blocking_user);

        ProcessShield.StartSetter = new ResultSetter() {

            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {
                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_FriendRequestResponse.php?");
                ProcessShield.StartSetter = null;
            }
        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int DELETE_MESSAGE = 9;

    /**
     * The form is the same for a single message and a thread; isThread changes only the title and
     * text of the confirmation prompt.
     */
    public static void deleteMessageRequest(String MessageID, boolean isThread) {

        RequestType = DELETE_MESSAGE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    deleteMessage();
                }
            }
        };

        String MSG = "";
        String TTL = "";

        if (isThread) {
            TTL = "Delete Thread?";
            MSG = "Do you really want to permanently delete all messages in this thread?";
        } else {
            TTL = "Delete Message?";
            MSG = "Do you really want to permanently delete this message?";
        }

        GlobalUtils.postAlertPrompt(Globals.BaseContext, TTL, MSG, R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Deletes a message with no confirmation prompt, for callers that have already confirmed or
     * need none; the network step and reply handling match deleteMessageRequest.
     */
    public static void directMessageDelete(String MessageID) {

        RequestType = DELETE_MESSAGE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);

        deleteMessage();

    }

    /**
     * Shared network step for both message delete paths; on success parseRequestResult still fires
     * SuccessSetter but shows no alert for this kind.
     */
    private static void deleteMessage() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_request);

        ProcessShield.StartSetter = new ResultSetter() {

            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_MessageDelete.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);
    }

    private final static int ACCEPT_GROUP_INVITE = 10;

    /**
     * Accepts a group invite at once; invite responses share one endpoint, with ResponseID "1"
     * here and "3" in declineGroupInvite.
     */
    public static void acceptGroupInvite(String MessageID) {

        RequestType = ACCEPT_GROUP_INVITE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "1");

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_friending_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupInviteResponse.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    private final static int DECLINE_GROUP_INVITE = 11;

    /**
     * Declines a group invite at once, with no confirmation prompt, sending ResponseID "3".
     */
    public static void declineGroupInvite(String MessageID) {

        RequestType = DECLINE_GROUP_INVITE;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "3");

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_friending_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupInviteResponse.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int ACCEPT_USER = 12;

    /**
     * Accepts a user's request to join a private group without a prompt; join-request responses
     * share one endpoint, with ResponseID "1" here and "3" in declineUserRequest.
     */
    public static void acceptUser(String MessageID, String Name) {

        RequestType = ACCEPT_USER;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "1");

        TargetName = Name;

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_accepting_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupJoinRequestResponse.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int DECLINE_USER = 13;

    /**
     * Declining a join request asks first; the prompt text uses TargetName, which is set just
     * above, so the name shown is the one passed in.
     */
    public static void declineUserRequest(String MessageID, String Name) {

        RequestType = DECLINE_USER;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("MessageID", MessageID);
        PDat.put("ResponseID", "3");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    declineUser();
                }
            }
        };

        String MSG = "Do you really want to decline " + TargetName + "'s request to joing your private group";
        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Decline Message?", MSG, R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the decline flow for join requests, posting the ResponseID "3" form built by
     * declineUserRequest.
     */
    private static void declineUser() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_declining_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupJoinRequestResponse.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int DELETE_STUDY = 14;

    /**
     * Deletes a study after a two-button prompt; the form carries only the session pair and
     * StudyID.
     */
    public static void deleteStudyRequest(String StudyID) {

        RequestType = DELETE_STUDY;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("StudyID", StudyID);


        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    deleteStudy();
                }
            }
        };

        String TTL = "Delete Study?";
        String MSG = "Do you really want permanently delete this study?";

        GlobalUtils.postAlertPrompt(Globals.BaseContext, TTL, MSG, R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the study delete flow, posting to the study delete endpoint.
     */
    private static void deleteStudy() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_request);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_StudyDelete.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int KICK_MEMBER = 15;

    /**
     * Kick, block member and unblock member post to the same group member status endpoint with
     * UserID and GroupID, differing only in the Action value: "2" here, "3" for block and "1" for
     * unblock.
     */
    public static void kickRequest(String USRID,String GroupID, String Name) {

        RequestType = KICK_MEMBER;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("UserID", USRID);
        PDat.put("GroupID", GroupID);
        PDat.put("Action", "2");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    kick();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Kick User?", "Do you really want to kick " + Name + " from your group?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the kick flow; runs only after an "AFFIRMATIVE" answer.
     */
    private static void kick() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_kick_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupMemberStatus.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int BLOCK_MEMBER = 16;

    /**
     * Same form as kickRequest with Action "3"; the prompt and success text name TargetName.
     */
    public static void blockMemberRequest(String USRID,String GroupID, String Name) {

        RequestType = BLOCK_MEMBER;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("UserID", USRID);
        PDat.put("GroupID", GroupID);
        PDat.put("Action", "3");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    blockMember();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Block User?", "Do you really want to block " + Name + " from your group?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the member block flow, posting to the member status endpoint.
     */
    private static void blockMember() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_blocking_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupMemberStatus.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    final private static int UNBLOCK_MEMBER = 17;

    /**
     * Same form as kickRequest with Action "1".
     */
    public static void unblockMemberRequest(String USRID,String GroupID, String Name) {

        RequestType = UNBLOCK_MEMBER;

        PDat = new HashMap<String, String>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("UserID", USRID);
        PDat.put("GroupID", GroupID);
        PDat.put("Action", "1");

        TargetName = Name;

        ResultSetter R = new ResultSetter() {
            @Override
            public void setResult(String R) {
                if (R.equals("AFFIRMATIVE")) {
                    unblockMember();
                }
            }
        };

        GlobalUtils.postAlertPrompt(Globals.BaseContext, "Unblock User?", "Do you really want to unblock " + Name + " from your group?", R, AlertPrompt.TWOBUTTON);

    }

    /**
     * Second half of the member unblock flow, posting to the member status endpoint.
     */
    private static void unblockMember() {

        ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_unblocking_user);

        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String R) {

                NetGate Gate = new NetGate();
                Gate.setPostData(PDat);
                Gate.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String R) {

                        ProcessShield.removeAndReset();
                        parseRequestResult(R);
                    }
                });

                Gate.execute("https://service.example/KJV/mobile_GroupMemberStatus.php?");
                ProcessShield.StartSetter = null;
            }

        };

        Intent i = new Intent(Globals.BaseContext, ProcessShield.class);
        Globals.BaseContext.startActivity(i);

    }

    /**
     * Turns a NetGate reply into user feedback. ReturnSpliter.SplitReturn breaks the reply into
     * rows of cells; a first cell of "0" means failure, with the message in the first cell of the
     * second row, and any other first cell counts as success.
     */
    private static void parseRequestResult(String R) {

        String TTL = "";
        String MSG = "";

        ArrayList<ArrayList<String>> S = ReturnSpliter.SplitReturn(R);

        // Example: a reply whose first row starts with "0" and whose second row starts with the
        // text E stores E in ErrorString and hands it to GlobalUtils.handleError; no success
        // callback or alert follows.
        if (S.get(0).get(0).equals("0")) {
            ErrorString = S.get(1).get(0);
            GlobalUtils.handleError(ErrorString, null);
        } else {

            // The callback fires before the success alert is built, and only on success; on
            // failure it is still discarded at the end.
            if (SuccessSetter != null) {
                SuccessSetter.setResult("SUCCESS!");
            }

            //Define TTL
            TTL = "Success!";

            //Define MSG
            switch (RequestType) {

                // RequestType is read here, at reply time, so it reflects the last request
                // started, not necessarily the one this reply belongs to.
                case JOIN:
                    MSG = "You have successfully joined this group.";
                    break;
                case LEAVE:
                    MSG = "You have successfully left this group.";
                    break;
                case DISBAND:
                    MSG = "You have successfully disbanded this group.";
                    break;
                case RESTORE:
                    MSG = "You have successfully restored this group.";
                    break;
                case UNFRIEND:
                    MSG = "You have successfully unfriended " + TargetName + ".";
                    break;
                case BLOCK:
                    MSG = "You have successfully blocked " + TargetName + ".";
                    break;
                case UNBLOCK:
                    MSG = "You have successfully unblocked " + TargetName + ".";
                    break;
                case ACCEPT_FRIEND:
                    MSG = "You have successfully friended " + TargetName + ".";
                    break;
                case DECLINE_FRIEND:
                    MSG = "You have successfully declined the friend request from " + TargetName + ".";
                    break;
                case DELETE_MESSAGE:
                    // Deleting a message shows no success alert
                    MSG = null;
                    break;
                case DELETE_STUDY:
                    MSG = "You have successfully deleted a study from your group.";
                    break;
                case ACCEPT_GROUP_INVITE:
                    MSG = "You have successfully accepted this group invitation.";
                    break;
                case DECLINE_GROUP_INVITE:
                    MSG = "You have successfully declined this group invitation.";
                    break;
                case ACCEPT_USER:
                    MSG = "You have successfully accepted this  " + TargetName + " into your private group.";
                    break;
                case DECLINE_USER:
                    MSG = "You have successfully declined " + TargetName + " from joining your private group";
                    break;
                case KICK_MEMBER:
                    MSG = "You have successfully kicked " + TargetName + " from your group";
                    break;
                case BLOCK_MEMBER:
                    MSG = "You have successfully blocked " + TargetName + " from group";
                    break;
                case UNBLOCK_MEMBER:
                    MSG = "You have successfully unblocked " + TargetName + " from joining your group";
                    break;

            }

            // Every request kind has a case, and only the DELETE_MESSAGE case leaves MSG null, so
            // each other success shows the info alert with an "Accept!" button.
            if (MSG != null) {
                GlobalUtils.postAdvancedAlertPromt(Globals.BaseContext, TTL, MSG, null, AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!");
            }

        }

        // Clearing here makes each primed callback good for one reply only, whether the reply
        // reported success or an error.
        SuccessSetter = null;
    }

}
