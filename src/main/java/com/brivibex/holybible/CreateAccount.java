/*
 * Runs the sign-up screen: it shows a captcha image issued by the server, collects the
 * registration fields, checks them on the device and posts them to the account-creation service.
 * Views, flags and captcha data live in static fields, which the static helpers and the network
 * callbacks read after the activity instance that set them. The captcha path is getCaptchaImage,
 * then parseNewImageResult, then setCaptchImage, and the create and new-image buttons stay
 * disabled until the image has loaded. Submitting runs collectAndPost, which hands the post to
 * ProcessShield through its StartSetter. parseCreateRequest then shows the outcome and closes the
 * screen on success.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field is static, so the captcha ID, the two flags and the entered-data map outlive a
 * single instance of this activity. They are shared with the anonymous callbacks below, which hold
 * no instance reference.
 */
public class CreateAccount extends Activity {

    private final static String TAG = "CreateAccount";

    private static LinearLayout BaseView;
    private static ScrollView BaseScroll;

    // VIEWS
    private static TextView UserName;
    private static EditText FirstName;
    private static EditText LastName;
    private static EditText LoginEmail;
    private static EditText LoginEmailVerify;
    private static EditText PasswordHint;
    private static EditText Password;
    private static EditText PasswordVerify;
    private static EditText SecurityQuestion;
    private static EditText SecurityAnswer;
    private static ImageView CaptchaImage;
    private static EditText CaptchaCode;
    private static Button NewCaptcha;

    private static CheckBox ShowRealNameCB;
    private static CheckBox FriendOnlyCB;

    private static Button ButtonCreate;

    // VARIABLES
    public static String CaptchaID;
    /**
     * Set together with CaptchaID from a successful captcha reply. While it is non-null, onResume
     * reloads this image instead of asking for a new challenge.
     */
    public static String CaptchaImageURL;

    /**
     * These flags, not the check boxes, are the values that get posted. Each click handler flips
     * its flag and then forces the box to match it.
     */
    private static boolean ShowNameFlag;
    private static boolean FriendMFlag;

    // OTHER
    private static Context context;
    /**
     * Rebuilt on each valid submission and read later by the ProcessShield starter callback, so it
     * holds the latest validated form data when that callback sends it.
     */
    private static HashMap<String, String> PDat;
    /**
     * FadeIn and FadeOut are rebuilt in every onCreate and shared by both buttons through
     * setUIState.
     */
    private static AlphaAnimation FadeIn;
    private static AlphaAnimation FadeOut;

    // Error Values
    private static String RequestError;
    private static String NewImageError;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.createaccount);

        context = this;

        // If the shared state check fails, setup stops here, and none of the view fields below are
        // assigned for this instance.
        if(!GlobalUtils.stateCheck(context)) return;

        BaseScroll = (ScrollView)findViewById(R.id.BaseScroll);
        BaseView = (LinearLayout)findViewById(R.id.BaseView);
        // Hides the soft keyboard only when the root layout already holds focus at creation.
        if(BaseView.isFocused()) closeKeyboard();

        // SET VIEW
        UserName = (TextView)findViewById(R.id.CreateUserName);
        FirstName = (EditText)findViewById(R.id.CreateFirstName);
        LastName = (EditText)findViewById(R.id.CreateLastName);
        LoginEmail = (EditText)findViewById(R.id.CreateEmail);
        LoginEmailVerify = (EditText)findViewById(R.id.CreateEmailVerify);
        PasswordHint = (EditText)findViewById(R.id.CreatePassHint);
        Password = (EditText)findViewById(R.id.CreatePassword);
        PasswordVerify = (EditText)findViewById(R.id.CreatePasswordVerify);
        SecurityQuestion = (EditText)findViewById(R.id.CreateSecurityQuestion);
        SecurityAnswer = (EditText)findViewById(R.id.CreateSecurityAnswer);
        ShowRealNameCB = (CheckBox)findViewById(R.id.CreateShowRealNameCB);
        FriendOnlyCB = (CheckBox)findViewById(R.id.CreateFriendsOnlyCB);
        CaptchaImage = (ImageView)findViewById(R.id.CaptchaImage);
        CaptchaCode = (EditText)findViewById(R.id.CaptchaCode);
        NewCaptcha = (Button)findViewById(R.id.NewCaptch);
        ButtonCreate = (Button)findViewById(R.id.ButtonCreate);

        // Listens on the captcha field, which is the last input on the form.
        CaptchaCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent e) {
                // Scroll to the bottom when the keyboard is closed with "done"
                if(actionID == EditorInfo.IME_ACTION_DONE) {
                    BaseScroll.fullScroll(View.FOCUS_DOWN);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of done still runs after the scroll.
                return false;
            }
        });

        // Flags

        ShowRealNameCB.setChecked(CreateAccount.ShowNameFlag);
        // Both check boxes are filled from the static flags rather than from saved view state, so
        // a recreated screen shows the same choices the flags hold.
        FriendOnlyCB.setChecked(CreateAccount.FriendMFlag);

        // Animations
        FadeOut = new AlphaAnimation(0.5f , 0.5f );
        // FadeOut starts and ends at 0.5 alpha over 1000 ms, so with fill-after it just holds a
        // button at half opacity. FadeIn jumps from 0.5 to full opacity in 0 ms and keeps it
        // there.
        FadeIn = new AlphaAnimation(0.5f , 1.0f );
        FadeOut.setDuration(1000);
        FadeIn.setDuration(0);
        FadeOut.setFillAfter(true);
        FadeIn.setFillAfter(true);

    } // End of onCreate


    // ON BUTTON CLICKS //

        public void onInfoUserName(View V) {
            // Post user name information dialog
            InfoCommons.postInformation(InfoCommons.USER_NAME);
        }

        public void onInfoShowName(View V) {
            // Post show name information dialog
            InfoCommons.postInformation(InfoCommons.SHOW_NAME);
        }

        public void onInfoFriendOnly(View V) {
            // Post friend messaging information dialog
            InfoCommons.postInformation(InfoCommons.FRIEND_ONLY);
        }
    // TOGGLE FLAGS //

        public static void setDefaults() {
            // Resets both opt-in flags to off. onCreate only copies the flags onto the check
            // boxes, so a reset shows on the next onCreate.
            ShowNameFlag = false;
            FriendMFlag = false;
        }

        /**
         * Enables or disables the new-captcha and create buttons together, and dims them to half
         * opacity while disabled. It is called with false while a captcha is being fetched and
         * with true once its image has loaded.
         */
        private static void setUIState(Boolean ButtonState) {

            NewCaptcha.setEnabled(ButtonState);
            ButtonCreate.setEnabled(ButtonState);

            if(ButtonState) {
                NewCaptcha.startAnimation(FadeIn);
                ButtonCreate.startAnimation(FadeIn);
            }
            else {
                NewCaptcha.startAnimation(FadeOut);
                ButtonCreate.startAnimation(FadeOut);
            }
        }

    // CAPTCHA //

        // ON NEW IMAGE
        public void onNewImage(View V) {
            getCaptchaImage();
        }

        /**
         * Disables the buttons first, then requests a new challenge whose reply goes to
         * parseNewImageResult. The buttons come back only after setCaptchImage has loaded the
         * image, so on an error reply they stay disabled while the error handler runs.
         */
        public void getCaptchaImage() {
            setUIState(false);
            NetGate ChallengeData = new NetGate();
            ChallengeData.setResultSetter(new ResultSetter(){

                @Override
                public void setResult(String result) {

                    CreateAccount.parseNewImageResult(result);
                }
            });
            ChallengeData.execute("https://bible-app.example/KJV/mobile_GetCaptcha.php?");
        }

        // PARSE CHALLENGE RESULT
        private static void parseNewImageResult(String result) {

            // Check for error code
            ArrayList<ArrayList<String>> ReturnList = ReturnSpliter.SplitReturn(result);
            // Row 0, column 0 of the split reply is the status. "0" means failure, with the
            // message in row 1, column 0; any other status is treated as success.
            if(ReturnList.get(0).get(0).equals("0")) {
                // ERROR
                NewImageError = ReturnList.get(1).get(0);
                GlobalUtils.handleError(NewImageError
                        , new ResultSetter() {
                    @Override
                    public void setResult(String result) {
                        // A failed captcha request closes the whole sign-up screen once the error
                        // handler invokes this callback.
                        CreateAccount.leaveActivity();
                    }
                });
            }
            else {
                // SUCCESS
                CaptchaID = ReturnList.get(1).get(0);
                // On success, row 1 holds the challenge ID in column 0 and the image URL in column
                // 1. Both stay in static fields: the ID for the post, the URL for onResume.
                CaptchaImageURL = ReturnList.get(1).get(1);
                setCaptchImage();
            }
        }

        /**
         * Loads CaptchaImageURL into the captcha view. The loader's callback is the only place
         * setUIState(true) is called, so the buttons are re-enabled only once the load has
         * reported back.
         */
        private static void setCaptchImage() {
            ImageLoader NewImage = new ImageLoader(CaptchaImage
                    , new ResultSetter() {
                @Override
                public void setResult(String result) {
                    setUIState(true);
                }
            });

            NewImage.execute(CaptchaImageURL);
        }

    // ON BUTTON CLICKS //

        public void onShowName(View V) {
            // SET / UNSET SHOW REAL NAME
            ShowNameFlag = ! ShowNameFlag;
            // The check box is set from the flag after the flip, so any state the box changed on
            // its own click is overwritten and the two stay equal.
            ShowRealNameCB.setChecked(ShowNameFlag);
        }

        public void onFriendOnly(View V) {
            // SET / UNSET INCOMING FRIEND MESSAGES ONLY
            FriendMFlag = ! FriendMFlag;
            FriendOnlyCB.setChecked(FriendMFlag);
        }

    // TEXT CONTROLS //

        private static void closeKeyboard() {
            // Hides the keyboard using the window token of the view that currently holds focus.
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    // VIEW SITE POLICY
        public void onPolicy(View V) {
            GlobalUtils.goPolicy();
        }

    // CREATE ACCOUNT //
        public void onCreateAccount(View V) {
            // Moving focus to the root layout first takes it off the field being edited before the
            // values are read.
            BaseView.requestFocus();
            collectAndPost();
        }

        /**
         * Reads every field, then runs the checks in a fixed order. The first failure shows a
         * dialog, moves focus to that field and returns without posting; only when all pass is the
         * post prepared.
         */
        private static void collectAndPost() {

            // COLLECT
                String UserNameString = UserName.getText().toString();
                String FirstNameString = FirstName.getText().toString();
                String LastNameString = LastName.getText().toString();
                String EmailString = LoginEmail.getText().toString();
                String EmailVerifyString = LoginEmailVerify.getText().toString();
                String PasswordString = Password.getText().toString();
                String PasswordVerifyString = PasswordVerify.getText().toString();
                String PasswordHintString = PasswordHint.getText().toString();
                String SecurityQuestionString = SecurityQuestion.getText().toString();
                String SecurityAnswerString = SecurityAnswer.getText().toString();
                String CaptchaValueString = CaptchaCode.getText().toString();

            // VALIDATE
                if(UserNameString.length() < 3 || UserNameString.length() > 15) {
                    // The user name must be 3 to 15 characters. For example, "ab" has length 2,
                    // fails here, and nothing is posted.
                    handleValidationError("User Name"
                            , "Please supply a user name that is between 3 and 15 characters in length.");
                    UserName.requestFocus();
                    return;
                }

                // First and last names may be empty; only lengths over 20 are rejected.
                if(FirstNameString.length() > 20) {
                    handleValidationError("First Name"
                            , "Please supply a first name that is within the 20 character limit.");
                    FirstName.requestFocus();
                    return;
                }

                if(LastNameString.length() > 20) {
                    handleValidationError("Last Name"
                            , "Please supply a last name that is within the 20 character limit.");
                    LastName.requestFocus();
                    return;
                }

                // The format check runs before the length check, so an address that is both
                // malformed and too long reports only the format message.
                if(!GlobalUtils.validateEmail(EmailString)) {
                    handleValidationError("Email Address"
                            , "Please supply a valid email address.");
                    LoginEmail.requestFocus();
                    return;
                }

                if(EmailString.length() > 255) {
                    handleValidationError("Email Address"
                            , "Please supply an email address that is within the 255 character limit.");
                    LoginEmail.requestFocus();
                    return;
                }

                // The match is exact and case-sensitive, so two addresses differing only in letter
                // case are rejected.
                if(!EmailString.equals(EmailVerifyString)) {
                    handleValidationError("Email Address"
                            , "Please supply matching email addresses.");
                    LoginEmail.requestFocus();
                    return;
                }

                if(PasswordHintString.length() > 255) {
                    handleValidationError("Password Hint"
                            , "Please supply a password hint that is within the 255 character limit.");
                    PasswordHint.requestFocus();
                    return;
                }

                // The password must be 5 to 15 characters. For example, "abcd" has length 4 and is
                // rejected, while the hint may be empty.
                if(PasswordString.length() < 5 || PasswordString.length() > 15) {
                    handleValidationError("Password"
                            , "Please supply a password that is between 5 and 15 characters in length.");
                    Password.requestFocus();
                    return;
                }

                if(!PasswordString.equals(PasswordVerifyString)) {
                    handleValidationError("Password"
                            , "Please supply matching passwords.");
                    Password.requestFocus();
                    return;
                }

                // The security question and answer only need to be non-empty; whitespace alone
                // passes.
                if(SecurityQuestionString.length() == 0) {
                    handleValidationError("Security Question"
                            , "Please supply a security question.");
                    SecurityQuestion.requestFocus();
                    return;
                }

                if(SecurityAnswerString.length() == 0) {
                    handleValidationError("Security Answer"
                            , "Please supply a security answer.");
                    SecurityAnswer.requestFocus();
                    return;
                }

                // The verification code must be exactly 6 characters, so both "12345" and
                // "1234567" are rejected.
                if(CaptchaValueString.length() != 6) {
                    handleValidationError("Verification Code"
                            , "Please supply a verification code that is 6 characters in length.");
                    CaptchaCode.requestFocus();
                    return;
                }

            // POST

                // SET DATA
                PDat = new HashMap<>();
                // CaptchaID comes from the most recent successful challenge reply and is not
                // checked here.
                PDat.put("CaptchaID",CaptchaID);
                PDat.put("CaptchaValue",CaptchaValueString);
                PDat.put("UserName",UserNameString);
                PDat.put("FirstName",FirstNameString);
                PDat.put("LastName",LastNameString);
                PDat.put("Email",EmailString);
                PDat.put("EmailConfirm",EmailVerifyString);
                PDat.put("PasswdHint",PasswordHintString);
                PDat.put("Passwd",PasswordString);
                PDat.put("PasswdConfirm",PasswordVerifyString);
                PDat.put("SecurityQuestion",SecurityQuestionString);
                PDat.put("SecurityAnswer",SecurityAnswerString);
                // Each boolean flag is sent as "1" when set and "0" otherwise.
                PDat.put("FlagShowRealname",ShowNameFlag ? "1" : "0");
                PDat.put("FlagFriendMessaging",FriendMFlag ? "1" : "0");

                // SET STARTER
                ProcessShield.StartSetter = new ResultSetter() {
                    @Override
                    public void setResult(String Data) {

                        // The post is not sent until this starter runs. Its reply goes through
                        // ProcessShield.removeAndReset before parseCreateRequest handles it.
                        NetGate CreateRequest = new NetGate();
                        CreateRequest.setPostData(PDat);
                        CreateRequest.setResultSetter(new ResultSetter() {
                            @Override
                            public void setResult(String result) {

                                ProcessShield.removeAndReset();
                                CreateAccount.parseCreateRequest(result);
                            }
                        });
                        CreateRequest.execute("https://bible-app.example/KJV/mobile_AccountCreate.php?");
                        // The starter clears itself once the request has started, so a later read
                        // of StartSetter finds nothing to run again.
                        ProcessShield.StartSetter = null;
                    }
                };

                // Only ProcessShield is launched here; the network request itself is started by
                // the StartSetter stored above.
                Intent LoadingLaunch = new Intent(context,ProcessShield.class);
                context.startActivity(LoadingLaunch);
        }


        // PARSE
        private static void parseCreateRequest(String result) {

            // Check for error code
            ArrayList<ArrayList<String>> ReturnList = ReturnSpliter.SplitReturn(result);

            // On failure, no callback is passed, so nothing here closes the screen and the entered
            // data stays in the form.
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
                        CreateAccount.leaveActivity();
                    }
                };

                // successResult is passed as the prompt's callback, and it finishes the activity.
                GlobalUtils.postAdvancedAlertPromt(context
                        , "Success!"
                        , "Your account has been successfully created!"
                        , successResult
                        , AlertPrompt.INFOICON
                        , AlertPrompt.INFOLAYER
                        , null
                        , "Accept!");
            }
        }


        // VALIDATION_FAILURE
        private static void handleValidationError(String Header, String Details) {
            // Shows a dialog with the alert icon and no callback. The caller then moves focus to
            // the offending field and returns.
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
            CreateAccount.leaveActivity();
        }

    /**
     * Finishes whichever activity was last stored in context, which is how the static callbacks
     * close the screen without an instance reference.
     */
    private static void leaveActivity() {
        ((Activity)context).finish();
    }

    @Override
    public void onResume() {

        GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);

        super.onResume();

        // RELOAD THE KNOWN IMAGE OR REQUEST A NEW ONE
        if(CreateAccount.CaptchaImageURL != null) {
            // A URL kept from an earlier challenge is reloaded rather than replaced, so CaptchaID
            // stays the one the shown image belongs to. A new challenge is requested only when no
            // URL exists yet.
            setCaptchImage();
        }
        else {
            getCaptchaImage();
        }
    } // End of onResume

} // End of CreateAccount
