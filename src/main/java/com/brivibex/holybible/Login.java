/*
 * Signs a user in with email and password, or starts a password reset, by posting to a server
 * through NetGate and parsing the reply with ReturnSpliter. While a request is pending, UIEnabled
 * is false and setUIState disables and dims the three buttons; a failed reply turns them back on
 * and reports the error. A successful login copies the session values into Globals, calls
 * logUserIn and finishes, while a successful reset request passes the returned key, ID and captcha
 * values to Forgot and opens it. enableUIonStop marks that a success has moved the user away, so
 * onStop re-enables the buttons, and finish always restores them.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Login extends Activity {

  private final static String TAG = "LOGIN";


  /**
   * Static, so the value carries over to the next instance; onCreate applies it through
   * setUIState.
   */
  private static boolean UIEnabled = true;
  private static LinearLayout BaseView;
  private static EditText LoginEmail;
  private static EditText LoginPassword;
  private static Button LoginButton;
  private static Button ForgotButton;
  private static Button CreateAccountButton;
  private static AlphaAnimation FadeIn;
  private static AlphaAnimation FadeOut;

  private static String LoginError;
  private static String SessionID;
  private static String SessionEX;
  private static String ForgotPassError;
  private static String RequestKey;
  private static String RequestID;
  private static String CaptchaID;
  private static String CaptchaImage;

  private static Context context;
  /**
   * Set after a successful reset request or login, then cleared by onStop or finish.
   */
  private static boolean enableUIonStop;

  private static HashMap<String, String> PDat;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    context = this;
    if (GlobalUtils.stateCheck(context) != true) return;

    BaseView      = (LinearLayout) findViewById(R.id.LoginBaseView);
    // Hides the keyboard only if the base view is already focused at creation.
    if (BaseView.isFocused()) closeKeyboard();
    LoginEmail    = (EditText) findViewById(R.id.LoginEmail);
    LoginPassword = (EditText) findViewById(R.id.LoginPassword);

    LoginPassword.setOnEditorActionListener( new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's go action in the password field submits, hides the keyboard and moves
        // focus away; returning false leaves the action to default handling as well.
        if (actionId == EditorInfo.IME_ACTION_GO) {
          loginRequest();
          closeKeyboard();
          BaseView.requestFocus();
        }
        return false;
      }
    });

    // FadeOut holds alpha at 0.5 for one second and FadeIn jumps from 0.5 to full opacity at once;
    // setFillAfter keeps each end alpha, so disabled buttons stay dimmed.
    FadeOut = new AlphaAnimation(0.5F, 0.5F);
    FadeIn  = new AlphaAnimation(0.5F, 1.0F);
    FadeOut.setDuration(1000);
    FadeIn.setDuration(0);
    FadeOut.setFillAfter(true);
    FadeIn.setFillAfter(true);

    LoginButton  = (Button) findViewById(R.id.LoginButton);
    ForgotButton = (Button) findViewById(R.id.ForgotButton);
    CreateAccountButton = (Button) findViewById(R.id.CreateAccountButton);

    setUIState();
  }

  /**
   * Enabled state and fade are always applied together, taken from UIEnabled.
   */
  private static void setUIState() {
    LoginButton.setEnabled(UIEnabled);
    ForgotButton.setEnabled(UIEnabled);
    CreateAccountButton.setEnabled(UIEnabled);

    if (UIEnabled) {
      LoginButton.startAnimation(FadeIn);
      ForgotButton.startAnimation(FadeIn);
      CreateAccountButton.startAnimation(FadeIn);
    } else {
      LoginButton.startAnimation(FadeOut);
      ForgotButton.startAnimation(FadeOut);
      CreateAccountButton.startAnimation(FadeOut);
    }
  }

  /**
   * getCurrentFocus must return a view, or getWindowToken throws.
   */
  private static void closeKeyboard() {
    InputMethodManager imm = (InputMethodManager)context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void onLogin(View v) {
    loginRequest();
  }

  private static void loginRequest() {
    String email    = LoginEmail.getText().toString();
    String password = LoginPassword.getText().toString();
    // Both checks must pass; otherwise a toast is shown, no request is sent and the buttons stay
    // as they were.
    if ((GlobalUtils.validateEmail(email) == true) && (password.length() > 0)) {

      // Buttons are disabled and dimmed before the request goes out; they come back on an error
      // reply, in onStop after a success, or in finish.
      UIEnabled = false;
      setUIState();

      NetGate NetRoutine = new NetGate();
      PDat = new HashMap<String, String>();

      PDat.put("LoginEmail", email);
      PDat.put("LoginPasswd", password);

      NetRoutine.setPostData(PDat);
      NetRoutine.setResultSetter(new ResultSetter() {
        @Override 
        public void setResult(String inString) {
          parseLoginResult(inString);
        }
      });
      NetRoutine.execute("https://service.example/KJV/mobile_Login.php?");
    } else GlobalUtils.makeToastLong (context, "Login email and password are required.");
  }

  private static void parseLoginResult(String result) {
    ArrayList<ArrayList<String>> returnInfo = ReturnSpliter.SplitReturn(result);
    // A first cell of "0" means failure, with the message in row 1, cell 0; otherwise row 1 holds
    // SessionID, then SessionEX.
    if (returnInfo.get(0).get(0).equals("0")) {
      UIEnabled = true;
      LoginError = returnInfo.get(1).get(0);
      setUIState();
      GlobalUtils.handleError(LoginError, null);
    } else {
      SessionID = returnInfo.get(1).get(0);
      SessionEX = returnInfo.get(1).get(1);
      setLoginResults();
    }
  }

  private static void setLoginResults() {
    // Globals are filled before logUserIn runs.
    Globals.SessionID = SessionID;
    Globals.SessionEX = SessionEX;
    GlobalUtils.logUserIn();
    enableUIonStop = true;
    // finish also clears enableUIonStop and re-enables the buttons.
    leaveActivity();
  }

  public void onForgotPassword(View v) {
    String email = LoginEmail.getText().toString();
    // A reset needs only a valid email; the password field is not read.
    if (GlobalUtils.validateEmail(email) == true) {

      UIEnabled = false;
      setUIState();

      NetGate NetRoutine = new NetGate();
      PDat = new HashMap<String, String>();

      PDat.put("LoginEmail", email);

      NetRoutine.setPostData(PDat);
      NetRoutine.setResultSetter(new ResultSetter() {
        @Override 
        public void setResult(String inString) {
          parseForgotResult(inString);
        }
      });
      NetRoutine.execute("https://service.example/KJV/mobile_ForgotPasswordToken.php?");
    } else GlobalUtils.makeToastLong (context, "A valid email address is required.");
  }

  private static void parseForgotResult(String result) {
    ArrayList<ArrayList<String>> returnInfo = ReturnSpliter.SplitReturn(result);
    if (returnInfo.get(0).get(0).equals("0")) {
      UIEnabled = true;
      ForgotPassError = returnInfo.get(1).get(0);
      setUIState();
      GlobalUtils.handleError(ForgotPassError, null);
    } else {
      // Row 1 must hold four values in this order: request key, request ID, captcha ID, captcha
      // image URL; fewer cells throw IndexOutOfBoundsException.
      RequestKey    = returnInfo.get(1).get(0);
      RequestID     = returnInfo.get(1).get(1);
      CaptchaID     = returnInfo.get(1).get(2);
      CaptchaImage  = returnInfo.get(1).get(3);
      goForgotPassView();
    }
  }

  /**
   * Forgot's static fields are filled before it starts; Login stays open beneath it, and onStop
   * then re-enables the buttons.
   */
  private static void goForgotPassView() {
    Forgot.RequestKey      = RequestKey;
    Forgot.RequestID       = RequestID;
    Forgot.CaptchaID       = CaptchaID;
    Forgot.CaptchaImageURL = CaptchaImage;
    enableUIonStop = true;
    Intent intent = new Intent(context, Forgot.class);
    context.startActivity(intent);
  }

  public void onCreateAccount(View v) {
    // Defaults are reset before CreateAccount starts; the buttons are not disabled on this path.
    CreateAccount.setDefaults();
    Intent intent = new Intent(context, CreateAccount.class);
    context.startActivity(intent);
  }

  private static void leaveActivity() {
    ((Activity)context).finish();
  }

  @Override
  public void onStop() {
    // Only a stop after a success re-enables the buttons; a stop while a request is still pending
    // leaves them disabled.
    if (enableUIonStop) {
      enableUIonStop = false;
      UIEnabled = true;
      setUIState();
    }
    super.onStop();
  }

  @Override
  public void finish() {
    // Runs on every finish, so the next Login instance, which shares the static UIEnabled, starts
    // with active buttons.
    enableUIonStop = false;
    UIEnabled = true;
    setUIState();
    super.finish();
  }

  @Override
  public void onResume() {
    // Immersion and orientation settings are applied on every resume, before super.onResume.
    GlobalUtils.setImmersionOptions(context);
    GlobalUtils.setOrientationLock(context);
    super.onResume();
  }
}
