/*
 * Runs a form that creates a group or, when EditFlag is set, edits the group whose ID is in
 * GroupID. In edit mode with FreshStart set, onCreate fetches the group through ProcessShield,
 * parseGroupDetails fills a GroupData, and setDetails copies its name, description and three flags
 * into the form. Submitting runs collectAndPost, which validates the name and posts the form with
 * the session values through ProcessShield; parseUpdateRequest then reports the result. Views,
 * flags and the context are static, so the callbacks reach the most recently created instance.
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

public class CreateGroup extends Activity {

    private final static String TAG = "CREATE GROUP";

    private static Context context;

    private static LinearLayout BaseView;

    private static EditText GroupName;
    private static EditText GroupDescription;
    private static Button DesDone;
    private static CheckBox PrivateGroupCB;
    private static CheckBox SearchableCB;
    private static CheckBox AllowUserWallCB;

    /**
     * GroupID and EditFlag are public and never assigned in this class; they are read in onCreate
     * and collectAndPost to choose between create and edit.
     */
    public static String GroupID;
    public static boolean EditFlag;
    private static boolean PrivateGroupFlag;
    private static boolean SearchableFlag;
    private static boolean AllowUserWallFlag;

    // OTHER
    private static HashMap<String, String> PDat;

    // Error Values
    private static String RequestError;
    private static String DataError;

    // Group Check
    private static GroupData Group;

    // Refresh Flag
    public static boolean FreshStart;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.creategroup);

        context = this;
        if(!GlobalUtils.stateCheck(context)) return;

        // SET VIEW
        BaseView = (LinearLayout)findViewById(R.id.BaseView);
        GroupName = (EditText)findViewById(R.id.GroupName);
        GroupDescription = (EditText)findViewById(R.id.GroupDescription);
        DesDone = (Button)findViewById(R.id.DesDone);

        // DESCRIPTION WINDOW CONTROL
        if(!GroupDescription.hasFocus()) DesDone.setVisibility(View.GONE);
        else DesDone.setVisibility(View.VISIBLE);

        // The Done button is visible only while the description field has focus. The initial state
        // is set above, and this listener keeps it in step afterwards.
        GroupDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) DesDone.setVisibility(View.VISIBLE);
                else DesDone.setVisibility(View.GONE);
            }
        });

        // While a finger is on the description, the parent is told not to intercept touches, so a
        // drag scrolls the multi-line field instead of its container.
        GroupDescription.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                int curAction = event.getAction();
                // Masking strips the pointer-index bits, so the release is recognised for the
                // gesture's action code, and the parent may intercept again after it.
                if ((curAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the touch unconsumed, so the field still handles cursor
                // placement and its own scrolling.
                return false;
            }
        });

        PrivateGroupCB = (CheckBox)findViewById(R.id.FlagPrivateGroup);
        SearchableCB = (CheckBox)findViewById(R.id.FlagSearchable);
        AllowUserWallCB = (CheckBox)findViewById(R.id.FlagAllowWall);

        // In edit mode, the header and submit button are relabelled on every onCreate, while the
        // details are fetched only when FreshStart is set.
        if(EditFlag) {
            if(FreshStart) {
                // FreshStart is cleared before the fetch, so a recreated activity does not request
                // the details a second time.
                FreshStart = false;
                getGroupDetails();
            }
            ((TextView)(findViewById(R.id.PageHeader)))
                    .setText("Edit Group Details");
            ((Button)(findViewById(R.id.ButtonUpdate)))
                    .setText("Update Group Details");
        }

        // Fills the check boxes from the current static flags. When a fetch is pending, setDetails
        // calls this again once the server values arrive.
        setCBFlags();
    } // End of onCreate


    // GET GROUP DETAILS

    private static void getGroupDetails() {
        // The processing screen shows a details message and allows cancelling with back.
        ProcessShield.message = context.getResources()
                .getString(R.string.text_processing_requesting_group_details);
        ProcessShield.AllowBackButtonCancel = true;
        ProcessShield.BackSetter = new ResultSetter() {
            @Override
            public void setResult(String result) {

                // FORCE UPDATE
                CreateGroup.FreshStart = true;
                CreateGroup.leaveActivity();
            }
        };
        ProcessShield.StartSetter = new ResultSetter() {
            @Override
            public void setResult(String Data) {
                NetGate DetailRequest = new NetGate();
                DetailRequest.setResultSetter(new ResultSetter() {
                    @Override
                    public void setResult(String result) {

                        ProcessShield.removeAndReset();
                        CreateGroup.parseGroupDetails(result);
                    }
                });
                // The session values and the group ID travel in the query string of this request.
                DetailRequest.execute("https://bible-app.example/KJV/mobile_GroupDetail.php?SessionID="
                        + Globals.SessionID
                        + "&SessionEX="
                        + Globals.SessionEX
                        + "&GroupID="
                        + CreateGroup.GroupID);
                // Cleared after starting, so the stored starter cannot launch the request a second
                // time.
                ProcessShield.StartSetter = null;
            }
        };

        Intent LoadingLaunch = new Intent(context,ProcessShield.class);
        context.startActivity(LoadingLaunch);
    }

    // PARSE GROUP RESULTS
    private static void parseGroupDetails(String result) {

        // Check for error code
        ArrayList<ArrayList<String>> ReturnList = ReturnSpliter.SplitReturn(result);
        // A status of "0" in row 0, column 0 means failure, with the message in row 1, column 0.
        // The error callback closes the form, because nothing can be edited without the details.
        if(ReturnList.get(0).get(0).equals("0")) {
            // ERROR
            DataError = ReturnList.get(1).get(0);
            GlobalUtils.handleError(DataError, new ResultSetter() {
                @Override
                public void setResult(String result) {

                    CreateGroup.leaveActivity();
                }
            });
        }
        else {
            // SUCCESS
            Group = new GroupData();
            // Row 1 must hold at least 16 columns in this fixed order; ArrayList.get throws if
            // fewer arrive.
            Group.GroupID = ReturnList.get(1).get(0);
            Group.OwnerID = ReturnList.get(1).get(1);
            Group.GroupName = ReturnList.get(1).get(2);
            Group.Description = ReturnList.get(1).get(3);
            Group.UserName = ReturnList.get(1).get(4);
            Group.PrivateFlag = ReturnList.get(1).get(5);
            Group.MessageFlag = ReturnList.get(1).get(6);
            Group.SearchFlag = ReturnList.get(1).get(7);
            Group.CreatedOn = ReturnList.get(1).get(8);
            Group.Members = ReturnList.get(1).get(9);
            Group.RealName = ReturnList.get(1).get(10);
            Group.StatusID = ReturnList.get(1).get(11);
            Group.StatusName = ReturnList.get(1).get(12);
            Group.DeleteDate = ReturnList.get(1).get(13);
            Group.IsOwner = ReturnList.get(1).get(14);
            Group.IsMember = ReturnList.get(1).get(15);

            setDetails();
        }
    }

    private static void setDetails() {
        GroupName.setText(Group.GroupName);
        GroupDescription.setText(Group.Description);

        // Only the exact string "1" sets a flag; any other value clears it. MessageFlag drives the
        // allow-wall box.
        CreateGroup.PrivateGroupFlag = Group.PrivateFlag.equals("1");
        CreateGroup.SearchableFlag = Group.SearchFlag.equals("1");
        CreateGroup.AllowUserWallFlag = Group.MessageFlag.equals("1");

        setCBFlags();
    }

    // TOGGLE FLAGS //
        public static void setDefaults() {
            // A new group defaults to public, searchable and open to user wall posts.
            PrivateGroupFlag = false;
            SearchableFlag = true;
            AllowUserWallFlag = true;
        }

        private static void setCBFlags() {
            // Writes all three flags onto their check boxes, overwriting whatever the boxes
            // showed.
            PrivateGroupCB.setChecked(CreateGroup.PrivateGroupFlag);
            SearchableCB.setChecked(CreateGroup.SearchableFlag);
            AllowUserWallCB.setChecked(CreateGroup.AllowUserWallFlag);
        }

    // TEXT CONTROLS //
        public void onDesDone(View V) {
            // CLOSE KEYBOARD
            closeKeyboard();
        }

        private static void closeKeyboard() {

            // Moving focus to the root first takes it off the description. The focus listener then
            // hides Done, and the current focus is the root when its window token is read.
            BaseView.requestFocus();
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context)
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    // ON BUTTON CLICKS //
        public void onPrivateGroup(View V) {
            // SET / UNSET PRIVATE GROUP
            CreateGroup.PrivateGroupFlag = ! PrivateGroupFlag;
            // The check box is set from the flipped flag, so the posted flag and the shown box
            // cannot drift apart.
            PrivateGroupCB.setChecked(PrivateGroupFlag);
        }

        public void onSearchable(View V) {
            // SET / UNSET SEARCHABLE
            CreateGroup.SearchableFlag = ! SearchableFlag;
            SearchableCB.setChecked(SearchableFlag);
        }

        public void onAllowUserWall(View V) {
            // SET / UNSET ALLOW USER WALL
            CreateGroup.AllowUserWallFlag = ! AllowUserWallFlag;
            AllowUserWallCB.setChecked(AllowUserWallFlag);
        }

    // ON INFO CLICKS
        public void onInfoPrivateGroup(View V) {
            // POST PRIVATE GROUP INFORMATION
            InfoCommons.postInformation(InfoCommons.PRIVATE_GROUP);
        }

        public void onInfoSearchable(View V) {
            // POST SEARCHABLE INFORMATION
            InfoCommons.postInformation(InfoCommons.SEARCHABLE);
        }

        public void onInfoAllowWall(View V) {
            // POST ALLOW WALL INFORMATION
            InfoCommons.postInformation(InfoCommons.ALLOW_WALL);
        }

    // CREATE GROUP //
        public void onCreateGroup(View V) {
            // Taking focus to the root first ends any editing in the text fields before their
            // values are read.
            BaseView.requestFocus();
            collectAndPost();
        }

        private static void collectAndPost() {

            // COLLECT
                String GroupNameString = GroupName.getText().toString();
                String DescriptionString = GroupDescription.getText().toString();

            // VALIDATE
                if(GroupNameString.length() < 3
                        || GroupNameString.length() > 255) {
                    // Only the name is checked, at 3 to 255 characters; "ab" is rejected, and an
                    // empty description is allowed.
                    handleValidationError("Group Name"
                            , "Please supply a group name that is between 3 and 255 characters in length.");
                    GroupName.requestFocus();
                    return;
                }

            // POST

                // SET DATA
                PDat = new HashMap<>();
                // Both session values are sent with every create or edit post.
                PDat.put("SessionID", Globals.SessionID);
                PDat.put("SessionEX", Globals.SessionEX);
                PDat.put("GroupName",GroupNameString);
                PDat.put("Description",DescriptionString);
                PDat.put("FlagPrivate",PrivateGroupFlag ? "1" : "0");
                PDat.put("FlagSearchable",SearchableFlag ? "1" : "0");
                PDat.put("FlagWall",AllowUserWallFlag ? "1" : "0");
                // Create and edit send the same fields to the same endpoint; only edit mode adds
                // GroupID.
                if(EditFlag) PDat.put("GroupID",GroupID);

                // SET STARTER
                ProcessShield.StartSetter = new ResultSetter() {
                    @Override
                    public void setResult(String Data) {

                        NetGate CreateRequest = new NetGate();
                        CreateRequest.setPostData(PDat);
                        CreateRequest.setResultSetter(new ResultSetter() {
                            @Override
                            public void setResult(String result) {

                                // ProcessShield.removeAndReset is called before the reply is
                                // parsed.
                                ProcessShield.removeAndReset();
                                CreateGroup.parseUpdateRequest(result);
                            }
                        });
                        CreateRequest.execute("https://bible-app.example/KJV/mobile_GroupEdit.php?");
                        // Clears the starter once the request has started, so it does not run
                        // again.
                        ProcessShield.StartSetter = null;
                    }
                };

                // Launching ProcessShield is the only step here; the post itself is started by the
                // StartSetter stored above.
                Intent LoadingLaunch = new Intent(context,ProcessShield.class);
                context.startActivity(LoadingLaunch);
        }


        // PARSE
        private static void parseUpdateRequest(String result) {

            // Check for error code
            ArrayList<ArrayList<String>> ReturnList = ReturnSpliter.SplitReturn(result);

            // On failure, no callback is passed, so the form stays open with its entries for
            // another try.
            if(ReturnList.get(0).get(0).equals("0")) {
                // ERROR
                RequestError = ReturnList.get(1).get(0);
                GlobalUtils.handleError(RequestError,null);
            }
            else {
                // SUCCESS
                ResultSetter successResult = new ResultSetter() {
                    @Override
                    public void setResult(String result) {
                        CreateGroup.leaveActivity();
                    }
                };

                String message;
                // The success text depends on EditFlag; both messages finish the activity through
                // successResult.
                if(EditFlag) {
                    message = "You have successfully edited your group details!";
                } else {
                    message = "You have successfully created a new group!";
                }
                GlobalUtils.postAdvancedAlertPromt(context
                        , "Success!"
                        , message
                        , successResult
                        , AlertPrompt.INFOICON
                        , AlertPrompt.INFOLAYER
                        , null
                        , "Accept!");
            }
        }


        // VALIDATION_FAILURE
        private static void handleValidationError(String Header, String Details) {
            // Shows a dialog with the alert icon and no callback; the caller has already chosen
            // which field gets focus.
            GlobalUtils.postAdvancedAlertPromt(context
                    , Header
                    , Details
                    , null
                    , AlertPrompt.ALERTICO
                    , AlertPrompt.INFOLAYER
                    , null
                    , "Accept!");
        }

    // BACK //

        // ON CANCEL
        public void onCancel(View V) {
            CreateGroup.leaveActivity();
        }

    /**
     * Finishes the activity last stored in context, which lets the static callbacks close the
     * form.
     */
    private static void leaveActivity() {
        ((Activity)context).finish();
    }

    @Override
    public void onResume() {

        GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);

        super.onResume();
    } // End of onResume

} // End of CreateGroup
