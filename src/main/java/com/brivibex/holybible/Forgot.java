/*
 * Drives a captcha-checked request for a password hint or a password change. The captcha image at
 * CaptchaImageURL loads on create and can be replaced with onNewImage. The typed code is posted
 * with RequestKey, RequestID and CaptchaID, with RequestType 1 for a hint and 2 for a change. Each
 * reply is split by ReturnSpliter into a table whose first cell is 0 on error. UIEnabled and
 * setUIState disable and dim the four buttons while a request is pending. Success shows an info
 * dialog whose button closes the screen.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class Forgot extends Activity {

    private final static String TAG = "FORGOT";
    private static Context context;

    private static Button NewCaptcha;
    private static Button GetHint;
    private static Button ChangePW;
    private static Button Cancel;
    private static EditText CaptchaCode;

    private static ImageView CI;
    private static boolean enableUIonStop;

    private static boolean UIEnabled = true; // We may only process one request at a time

    private static AlphaAnimation FadeOut; // These are for when the buttons change state
    private static AlphaAnimation FadeIn;

    public static String CaptchaID;
    public static String CaptchaImageURL;
    /**
     * RequestKey and RequestID are sent with every request but never assigned in this class, so
     * they must hold values before onHint or onChange runs.
     */
    public static String RequestKey;
    public static String RequestID;

    /**
     * Replaced with a fresh map on each hint or change request.
     */
    private static HashMap<String,String> PDat;

    private static String ErrorString;
    /**
     * Set by onHint or onChange before any request goes out, and read by handleSuccess to pick the
     * message.
     */
    private static boolean HintFlag;
    private static String NewImageError;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot);
        context = this;
        if (!GlobalUtils.stateCheck(context)) {
            return;
        }

        CaptchaCode = (EditText) findViewById(R.id.CaptchaCode);

        CI = (ImageView) findViewById(R.id.CaptchaImage);

        // Loads whatever CaptchaImageURL holds when the screen opens; the loader's callback
        // re-enables the buttons.
        setCaptchImage();

        // Set Up Misc UI
        NewCaptcha =  (Button) findViewById(R.id.NewCaptch);
        GetHint = (Button) findViewById(R.id.GetHint);
        ChangePW = (Button) findViewById(R.id.ChangePW);
        Cancel = (Button) findViewById(R.id.CancelRequest);

        // Set up the Fade In/Out Animations
        FadeOut = new AlphaAnimation(0.5f, 0.5f);
        FadeIn = new AlphaAnimation(0.5f, 1.0f);
        FadeOut.setDuration(1000);
        FadeIn.setDuration(0);
        FadeOut.setFillAfter(true);
        FadeIn.setFillAfter(true);

        // UIEnabled is static and starts true, so the first screen opens with the buttons enabled.
        setUIState();

    }


    private static void setUIState () {
        // Function:  Enable / Disable the UI, fade the buttons
        NewCaptcha.setEnabled(UIEnabled);
        GetHint.setEnabled(UIEnabled);
        ChangePW.setEnabled(UIEnabled);
        Cancel.setEnabled(UIEnabled);

        if (UIEnabled) {
            NewCaptcha.startAnimation(FadeIn);
            GetHint.startAnimation(FadeIn);
            ChangePW.startAnimation(FadeIn);
            Cancel.startAnimation(FadeIn);
        } else {
            NewCaptcha.startAnimation(FadeOut);
            GetHint.startAnimation(FadeOut);
            ChangePW.startAnimation(FadeOut);
            Cancel.startAnimation(FadeOut);
        }

    }

    public void onNewImage (View theView) {
        // The buttons stay disabled until either the error branch of parseNewImageResult or the
        // image loader's callback re-enables them.
        UIEnabled = false;
        setUIState();
        NetGate CaptchaRequest = new NetGate();
        ResultSetter CaptchaAction = new ResultSetter() {
            public void setResult (String theResult) { parseNewImageResult(theResult); } };
        CaptchaRequest.setResultSetter(CaptchaAction);
        // Nothing is posted with this request; the reply reaches parseNewImageResult through the
        // ResultSetter set above.
        CaptchaRequest.execute("https://bibleapp.example/KJV/mobile_GetCaptcha.php?");

    }

    private static void parseNewImageResult (String theResult) {
        // Function:  Handle the result of a new captcha request
        ArrayList<ArrayList<String>> TempTable = ReturnSpliter.SplitReturn(theResult);

        // A first cell of 0 marks an error, with the message in row 1, column 0; otherwise row 1
        // holds the new captcha ID and then the image URL.
        if (TempTable.get(0).get(0).equals("0")) {
            // Error Case
            NewImageError = TempTable.get(1).get(0);
            GlobalUtils.handleError(NewImageError, null);
            UIEnabled = true;
            setUIState();
        } else {
            CaptchaID = TempTable.get(1).get(0);
            CaptchaImageURL = TempTable.get(1).get(1);
            setCaptchImage();
        }

    }

    /**
     * Reuses the ImageView CI for every load; the callback re-enables the buttons whatever string
     * it receives.
     */
    private static void setCaptchImage (){
        ResultSetter refresh = new ResultSetter() {
            public void setResult (String theResult) {
                UIEnabled = true;
                setUIState();
            } };

        new ImageLoader(CI, refresh).execute(CaptchaImageURL);
    }

    public void onHint (View theView) {
        // Function:  User clicked the "get hint" button
        String TempString = CaptchaCode.getText().toString();
        // HintFlag is set even when the code is empty and no request is sent.
        HintFlag = true;

        // An empty code field does nothing: no request is sent and the buttons stay as they were.
        if (TempString.length() > 0) {
            UIEnabled = false;
            setUIState();
            NetGate HintRequest = new NetGate();
            PDat = new HashMap<>();
            PDat.put("RequestKey", RequestKey);
            PDat.put("RequestID", RequestID);
            // Type 1 marks the hint request; onChange sends 2 with the same other fields.
            PDat.put("RequestType", "1");
            PDat.put("CaptchaID", CaptchaID );
            PDat.put("CaptchaValue", TempString);
            HintRequest.setPostData(PDat);
            ResultSetter HintAction = new ResultSetter() {
                public void setResult (String theResult) { parseResult(theResult); }
            };
            HintRequest.setResultSetter(HintAction);
            HintRequest.execute("https://bibleapp.example/KJV/mobile_ForgotPassword.php?");
        }

    }

    public void onChange (View theView) {
        // Function:  User clicked the "change password" button
        String TempString = CaptchaCode.getText().toString();
        HintFlag = false;

        if (TempString.length() > 0) {
            UIEnabled = false;
            setUIState();
            NetGate ChangeRequest = new NetGate();
            PDat = new HashMap<>();
            PDat.put("RequestKey", RequestKey);
            PDat.put("RequestID", RequestID);
            PDat.put("RequestType", "2");
            PDat.put("CaptchaID", CaptchaID);
            PDat.put("CaptchaValue", TempString);
            ChangeRequest.setPostData(PDat);
            ResultSetter ChangeAction = new ResultSetter() {
                public void setResult (String theResult) { parseResult(theResult); }
            };
            ChangeRequest.setResultSetter(ChangeAction);
            ChangeRequest.execute("https://bibleapp.example/KJV/mobile_ForgotPassword.php?");
        }
    }

    private static void parseResult (String theResult) {
        // Function:  Handle the result of a hint or password change request
        ArrayList<ArrayList<String>> TempTable = ReturnSpliter.SplitReturn(theResult);

        // On error the buttons come back and the message goes to handleError; on success they stay
        // disabled, since the dialog leads to finish, which re-enables them.
        if (TempTable.get(0).get(0).equals("0")) {
            // Error Case
            UIEnabled = true;
            ErrorString = TempTable.get(1).get(0);
            setUIState();
            GlobalUtils.handleError(ErrorString, null);
        } else {
            handleSuccess();
        }

    }

    private static void handleSuccess () {
        // Function:  Alert the user, show them the success message in a dialog then leave the
        // activity

        ResultSetter CBaction = new ResultSetter() {

            public void setResult (String theResult) { leaveActivity(); }
        };

        String TempMessage = "";

        // Alert the user to the completed action
        if (HintFlag) {
            TempMessage = "An email containing your password hint has been generated and will be" +
                    " sent to your login address. Please ensure that you will receive the email " +
                    "by adding bibleapp.example to your safe sender list. The email may take several " +
                    "minutes to arrive. If you do not receive the email please check your spam folder. Thank you!";
        } else {
            TempMessage = "A confirmation email has been generated and will be sent to your login " +
                    "address, you will then need to click on the link it provides to proceed with " +
                    "the password change. Please ensure that you will receive the email by adding " +
                    "bibleapp.example to your safe sender list. The email may take several minutes to" +
                    " arrive. If you do not receive the email please check your spam folder. Thank you!";
        }

            // The dialog's callback calls leaveActivity whatever result it passes.
            GlobalUtils.postAdvancedAlertPromt(context,
                    "KJV Holy Bible",
                    TempMessage,
                    CBaction,
                    AlertPrompt.INFOICON,
                    AlertPrompt.INFOLAYER,
                    null, "Accept!");

    }

    public void onCancel (View theView) {
        // Function:  User clicked the Cancel button
        leaveActivity();
    }

    /**
     * Shared by the Cancel button and the success dialog.
     */
    private static void leaveActivity () {
        // Function:  Call finish()
        ((Activity) context).finish();
    }

    @Override
    public void onStop () {
        // Function:  Called when the activity is stopped
        if (enableUIonStop) {
            enableUIonStop = false;
            UIEnabled = true;
            setUIState();
        }
        super.onStop();
    }

    @Override
    public void finish () {
        // Resets the shared static state before closing, so the next Forgot screen does not start
        // with its buttons disabled.
        enableUIonStop = false;
        UIEnabled = true;
        setUIState();
        super.finish();
    }

    @Override
    public void onResume() { GlobalUtils.setImmersionOptions(context); GlobalUtils.setOrientationLock(context); super.onResume(); }


}
