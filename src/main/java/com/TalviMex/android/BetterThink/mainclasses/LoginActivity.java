/*
 * Signs a student in, either with a typed username and password or through the Facebook, Twitter
 * or Google sign-in SDKs, then turns the server's reply into stored preferences and opens the next
 * screen. Each provider's callback gathers an id, email and name into the shared requestParams
 * form and hands it to postSocialLogin. The credential path builds its own form in
 * loginWithCredentials. Both post through an ApiTask whose reply comes back to onResult with
 * request code 101 for credentials or 162 for social login. onCreate must set up the Twitter SDK,
 * the Facebook callback manager and the Google client before bindViews attaches the buttons that
 * use them, and onActivityResult forwards each provider's result back to the matching SDK.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.CentreItem;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.ShowHidePasswordEditText;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.OTPVerification;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import com.google.gson.Gson;

import okhttp3.FormBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ApiCallback, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request code for the Google sign-in intent; onActivityResult matches on it first, so it must
     * not equal 140, which the same method routes to the Twitter client.
     */
    private final static int RC_SIGN_IN = 7;
    /**
     * Form of the most recent login request; every login path replaces it with a new builder, and
     * the JSON error handler in onResult sends it along with the error report, so it reflects
     * whichever request was built last.
     */
    FormBody.Builder requestParams;
    private Button loginButton;
    private EditText emailInput;
    private ShowHidePasswordEditText passwordInput;
    /**
     * Storage and camera permissions that submit requires before a credential login; filled in
     * bindViews.
     */
    String[] permissions;
    /**
     * The subset of permissions still missing when submit ran, as passed to requestPermissions.
     */
    String[] pendingPermissions;
    TextView forgotPasswordText, orConnectWithText, signUpText, newHereText;
    CustomTextView logoText;
    /**
     * Sent with the credential login; they stay empty strings unless both location keys have been
     * found in preferences.
     */
    private String latitude = "", longitude = "";
    /**
     * Anchor view for every snackbar this screen shows.
     */
    private NestedScrollView rootScrollView;

    ImageView facebookButton;
    /**
     * Built in code rather than taken from the layout; the visible facebookButton image forwards
     * its clicks here, so the SDK's own login flow runs behind a custom image.
     */
    LoginButton facebookLoginButton;
    /**
     * Receives Facebook activity results from onActivityResult and passes them to
     * facebookCallback; it has to exist before bindViews registers the callback on it.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    ImageView twitterButton;
    private TwitterAuthClient twitterAuthClient;

    ImageView signInButton;
    private GoogleApiClient googleApiClient;
    GoogleSignInOptions googleSignInOptions;

    /**
     * On success, asks the Graph API for the user's profile and turns it into a social login
     * request; a cancel is only logged, and an error shows the no-internet snackbar only when the
     * device is offline.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", "onError " + error);
            if (!NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
                CommonUtil.showNoInternetSnackbar(rootScrollView);
            }
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", "onSuccess");
            // The profile arrives asynchronously in onCompleted, so the social login is posted
            // from there and not from onSuccess itself.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed graph call shows a generic snackbar and posts nothing.
                            // optString returns an empty string for a missing field, so a profile
                            // without an email still posts, with an empty email.
                            if (null != response && response.getError() == null) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params", "email= " + object.toString());
                                String email = object.optString("email");
                                // Written under the same temp_username key that the Twitter,
                                // Google and credential paths also write.
                                PreferenceHelper.putString(LoginActivity.this, "temp_username", email);
                                String id = object.optString("id");
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params",
                                        "email= " + object.optString("email") +
                                                " id= " + object.optString("id") +
                                                " name= " + object.optString("name") +
                                                " gender= " + object.optString("gender") +
                                                " is verified = " + object.optBoolean("is_verified"));
                                requestParams = new FormBody.Builder();
                                requestParams.add("social_id", object.optString("id"));
                                requestParams.add("email", object.optString("email"));
                                requestParams.add("social_type", "facebook");
                                requestParams.add("name", object.optString("name"));
                                requestParams.add("gender", object.optString("gender"));
                                // Concatenating with an empty string makes the form carry the text
                                // true or false.
                                requestParams.add("verified", object.optBoolean("is_verified") + "");
                                postSocialLogin(requestParams);
                                // Logs out of the Facebook SDK straight after posting, so no
                                // Facebook session is kept once the profile has been read.
                                LoginManager.getInstance().logOut();
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "FB IMG=", "https://graph.facebook.com/" + object.optString("id") + "/picture");
                            } else {
                                CommonUtil.showSnackbar(rootScrollView, "Something went wrong");
                            }
                        }
                    });
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "FB", "Graph API Version=" + request.getVersion());
            Bundle parameters = new Bundle();
            // Fields requested from the Graph API; of these, onCompleted reads id, email, name and
            // gender.
            parameters.putString("fields", "id, name," +
                    "first_name, last_name, email," +
                    "gender, birthday, location," +
                    "picture"
            );
            request.setParameters(parameters);
            request.executeAsync();
        }
    };

    /**
     * Invoked by twitterAuthClient.authorize once the user finishes the Twitter flow; a session
     * moves on to fetchTwitterProfile, and a failure is only logged.
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TWITTER", "twitterLogin" + result + "twitterSessionCallback=" + twitterSessionCallback);
            fetchTwitterProfile(result.data);
        }

        @Override
        public void failure(TwitterException exception) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TWITTER", "twitterLogin" + exception);
        }
    };

    /**
     * Fetches the signed-in account through the TwitterCore API client and posts it as a social
     * login with social_type twitter and an empty gender. The three booleans are, in the Twitter
     * SDK, includeEntities, skipStatus and includeEmail, so the email is requested along with the
     * profile.
     */
    private void fetchTwitterProfile(TwitterSession session) {
        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> twitterApiClientUserResult) {
                User user = twitterApiClientUserResult.data;
                String name = user.name;
                String email = user.email;
                long socialId = user.id;
                boolean verified = user.verified;
                String img = user.profileImageUrl;
                PreferenceHelper.putString(LoginActivity.this, "temp_username", email);
                requestParams = new FormBody.Builder();
                // The numeric account id is turned into text, e.g. 12345 becomes "12345".
                requestParams.add("social_id", socialId + "");
                requestParams.add("email", email);
                requestParams.add("social_type", "twitter");
                requestParams.add("name", name);
                requestParams.add("gender", "");
                requestParams.add("verified", verified + "");
                postSocialLogin(requestParams);
            }

            @Override
            public void failure(TwitterException e1) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TWITTER", "fetchTwitterProfile" + e1);
                // A failed lookup posts nothing; the user must tap the Twitter button again.
                CommonUtil.showSnackbar(rootScrollView, "Something went wrong");
            }
        });
    }

    /**
     * Turns a successful Google sign-in into a social login with social_type gmail; a null or
     * unsuccessful result posts nothing. Unlike the other providers, the form carries no gender or
     * verified field.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", "handleSignInResult:" + (result != null && result.isSuccess()));
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Despite its name, socialId holds the account email; the value sent as social_id
            // comes from acct.getId().
            String socialId = acct.getEmail();
            PreferenceHelper.putString(LoginActivity.this, "temp_username", socialId);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "handleSignInResult", "values:" + acct.getId() + " " + socialId + " " + acct.getDisplayName());
            requestParams = new FormBody.Builder();
            // Prefixing with an empty string turns a null value into the text null instead of
            // passing null to the form.
            requestParams.add("social_id", "" + acct.getId());
            requestParams.add("social_type", "gmail");  //facebook, twitter, gmail
            requestParams.add("email", "" + socialId);
            requestParams.add("name", "" + (acct.getDisplayName()));
            postSocialLogin(requestParams);
            // Ends the Google client connection once the request has been handed off; any
            // exception is printed and ignored so it cannot undo the post already started.
            try {
                googleApiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the username/password form and posts it with request code 101, which tells onResult
     * to save the typed credentials. Reached from submit when every permission is already granted,
     * or from onRequestPermissionsResult after the user grants them.
     */
    private void loginWithCredentials() {
        // Location is refreshed from preferences only when both keys are present; otherwise
        // latitude and longitude keep their previous values, empty strings on first use.
        if (null != PreferenceHelper.getString(this, "longitude")
                && null != PreferenceHelper.getString(this, "latitude")) {
            latitude = PreferenceHelper.getString(this, "latitude");
            longitude = PreferenceHelper.getString(this, "longitude");
        }

        requestParams = new FormBody.Builder();
        requestParams.add("username", emailInput.getText().toString().trim());
        requestParams.add("password", passwordInput.getText().toString().trim());
        // regId carries the push token stored under fcm_token.
        requestParams.add("regId", PreferenceHelper.getString(this, "fcm_token"));
        requestParams.add("latitude", latitude);
        requestParams.add("longitude", longitude);

        // The form is built before this check, so an offline press still replaces requestParams
        // but sends nothing.
        if (NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
            // temp_username is written only when the request is actually sent.
            PreferenceHelper.putString(this, "temp_username", emailInput.getText().toString().trim());
            ApiTask task = BetterThink.getInstance().createApiTask();
            // Request code 101 marks the reply as a credential login when it reaches onResult.
            task.configure(this, "https://api.studyhub.example/api/api_init.php?api=student&action=login",
                    requestParams,
                    101, this);
            // The loading dialog stays up until onResult calls CommonUtil.dismissDialogs.
            CommonUtil.showLoading(this, task,
                    "Please wait...",
                    false, false);
            task.execute();
        } else {
            Snackbar.make(rootScrollView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the layout views, applies the font, and attaches the login handlers. It registers
     * facebookCallback on callbackManager, so onCreate must create the manager before calling it.
     */
    private void bindViews() {
        rootScrollView = (NestedScrollView) findViewById(R.id.rootLayout);

        TextInputLayout emailTextInputLayout = (TextInputLayout) findViewById(R.id.email_layout);
        TextInputLayout passwordTextInputLayout = (TextInputLayout) findViewById(R.id.password_layout);
        loginButton = (Button) findViewById(R.id.loginButton);
        emailInput = (EditText) findViewById(R.id.input_email);
        passwordInput = (ShowHidePasswordEditText) findViewById(R.id.input_password);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPassword);
        orConnectWithText = (TextView) findViewById(R.id.or_connect_with);
        signUpText = (TextView) findViewById(R.id.sign_up);
        newHereText = (TextView) findViewById(R.id.new_here);

        CommonUtil.setViewTypeface(this, loginButton, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, emailInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, passwordInput, CommonUtil.ViewType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, forgotPasswordText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, orConnectWithText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, signUpText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(this, newHereText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        // Only the forgot-password text uses the activity's onClick; the social buttons get their
        // own listeners below.
        forgotPasswordText.setOnClickListener(this);

        // The permission set that submit checks before a credential login.
        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        //Facebook Login
        facebookButton = (ImageView) findViewById(R.id.btn_fb);
        // setReadPermissions asks Facebook for public_profile and email, which the Graph request
        // in facebookCallback depends on for the email field.
        facebookLoginButton = new LoginButton(this);
        // Callback registration
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        facebookLoginButton.registerCallback(callbackManager, facebookCallback);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social button checks connectivity first and shows a snackbar instead of
                // starting the SDK flow when offline.
                if (NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
                    facebookLoginButton.performClick();
                } else {
                    CommonUtil.showSnackbar(rootScrollView, "Please check your internet connection");
                }
            }
        });

        //Twitter
        twitterButton = (ImageView) findViewById(R.id.button_twitter);
        twitterAuthClient = new TwitterAuthClient();
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
                    // The Twitter result returns through onActivityResult, which forwards request
                    // code 140 to this client.
                    twitterAuthClient.authorize(LoginActivity.this, twitterSessionCallback);
                } else {
                    CommonUtil.showSnackbar(rootScrollView, "Please check your internet connection");
                }
            }
        });

        //Google
        signInButton = (ImageView) findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
                    startGoogleSignIn();
                } else {
                    CommonUtil.showSnackbar(rootScrollView, "Please check your internet connection");
                }
            }
        });
    }

    /**
     * Treats whitespace-only input as empty, matching the trimmed value that loginWithCredentials
     * sends.
     */
    private boolean isEmailEmpty() {
        return emailInput.getText() == null ||
                emailInput.getText().toString().trim() == null ||
                emailInput.getText().toString().trim().isEmpty();
    }

    /**
     * Same whitespace rule as isEmailEmpty, applied to the password field.
     */
    private boolean isPasswordEmpty() {
        return passwordInput.getText() == null
                || passwordInput.getText().toString().trim() == null
                || passwordInput.getText().toString().trim().isEmpty();
    }

    /**
     * Order matters here: the Twitter SDK, callbackManager, trackers and Google client are all set
     * up before bindViews, which wires buttons that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logoText = (CustomTextView) findViewById(R.id.LogoFont);
        logoText.setFont(CommonUtil.FontType.BT, 0);

        //twitter
        TwitterConfig.Builder builder = new TwitterConfig.Builder(this);
        builder.logger(new DefaultLogger(3));
        // Consumer key and secret come from string resources; Twitter.initialize must run before
        // any TwitterAuthClient is created in bindViews.
        builder.twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY), getString(R.string.TWITTER_SECRET)));
        builder.debug(true);
        Twitter.initialize(builder.build());

        // Must exist before bindViews, which registers facebookCallback on it.
        callbackManager = CallbackManager.Factory.create();

        initAccessTokenTracker();
        initProfileTracker();

        // Google sign-in options and the API client that uses them
        GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting email makes getEmail available on the signed-in account in
        // handleGoogleSignInResult.
        signInOptionsBuilder.requestEmail();
        googleSignInOptions = signInOptionsBuilder.build();
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved connection failures to onConnectionFailed.
        apiClientBuilder.enableAutoManage(this, this);
        apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
        googleApiClient = apiClientBuilder.build();

        // Both trackers are stopped again in onDestroy.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();
        try {
            // Computes a SHA digest of each signing certificate of the app package and logs it
            // Base64-encoded; any failure, such as the package not being found, is logged with its
            // stack trace and does not stop onCreate.
            PackageInfo info = getPackageManager().getPackageInfo("com.TalviMex.android.BetterThink", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Key", Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT));
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", sw.toString());
        }

        // Runs last so every client and callback it wires is already in place.
        bindViews();
    }

    /**
     * Creates the Facebook profile tracker that onCreate starts and onDestroy stops; its change
     * handler does nothing.
     */
    private void initProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
            }
        };
    }

    /**
     * Creates the Facebook access token tracker that onCreate starts and onDestroy stops; its
     * change handler does nothing.
     */
    private void initAccessTokenTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the trackers started in onCreate so they no longer receive Facebook broadcasts
        // after this screen is gone.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * The Google sign-in screen returns through onActivityResult with RC_SIGN_IN, which hands it
     * to handleGoogleSignInResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Adds the fields every provider shares, empty refer_id and latlng plus the stored push token,
     * and posts with request code 162. Offline it shows a snackbar and the provider data is
     * dropped; the user has to sign in with the provider again.
     */
    public void postSocialLogin(FormBody.Builder params) {
        if (NetworkChecker.getInstance(LoginActivity.this).isOnline()) {
            params.add("refer_id", "");
            params.add("latlng", "");
            params.add("regId", PreferenceHelper.getString(this, "fcm_token"));
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://api.studyhub.example/api/api_init.php?api=student&action=social_login",
                    params,
                    162, this);
            CommonUtil.showLoading(this, task,
                    "Please wait...",
                    false, false);
            task.execute();
        } else {
            Snackbar.make(rootScrollView, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles both login replies: dismisses the loading dialog, stores the account fields when
     * success is positive, then opens mobile verification or HomePage. An empty reply or a JSON
     * error shows a generic snackbar; a non-positive success shows the server's message.
     */
    @Override
    public void onResult(String res, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        try {
            if (!res.isEmpty()) {
                JSONObject jsonObj = new JSONObject(res);
                // Any positive success value counts as a login, e.g. 1 or 2; 0 or a negative value
                // falls through to the server message.
                if (jsonObj.getInt("success") > 0) {


                    // Optional keys are written only when present, so a reply without them leaves
                    // any values from an earlier login in preferences.
                    if (jsonObj.has("student_type")) {
                        PreferenceHelper.putInt(LoginActivity.this, "student_type", jsonObj.getInt("student_type"));
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "student type=", "service=" + jsonObj.getInt("student_type") + " | shared=" + PreferenceHelper.getInt(LoginActivity.this, "student_type"));
                    }
                    if (jsonObj.has("user_id")) {
                        PreferenceHelper.putString(LoginActivity.this, "user_id", jsonObj.getString("user_id"));
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "UserId", " " + PreferenceHelper.getString(LoginActivity.this, "user_id"));
                    }
                    if (jsonObj.has("beta_id")) {
                        PreferenceHelper.putString(LoginActivity.this, "beta_id", jsonObj.getString("beta_id"));
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BETA_ID", " " + PreferenceHelper.getString(LoginActivity.this, "beta_id"));
                    }
                    if (jsonObj.has("city_show")) {
                        PreferenceHelper.putInt(LoginActivity.this, "city_show",  jsonObj.getInt("city_show"));
                    }
                    if (jsonObj.has("username_change")) {
                        PreferenceHelper.putInt(LoginActivity.this, "username_change",  jsonObj.getInt("username_change"));
                    }
                    if (jsonObj.has("show_category")) {
                        PreferenceHelper.putInt(LoginActivity.this, "show_category",  jsonObj.getInt("show_category"));
                    }
                    // The request code tells which path produced the reply: 101 keeps the typed
                    // username and password, 162 keeps the user_name and password the server
                    // returns for the social account.
                    switch (requestCode) {
                        case 101:
                            PreferenceHelper.putString(LoginActivity.this, "user_name", emailInput.getText().toString().trim());
                            PreferenceHelper.putString(LoginActivity.this, "password", passwordInput.getText().toString().trim());
                            break;
                        case 162:
                            PreferenceHelper.putString(LoginActivity.this, "user_name", jsonObj.getString("user_name"));
                            PreferenceHelper.putString(LoginActivity.this, "password", jsonObj.getString("password"));
                            break;
                    }

                    // Unlike the guarded keys above, these are read with getString and getInt,
                    // which throw JSONException when a key is missing, sending the reply to the
                    // catch block after the earlier preferences have already been written.
                    PreferenceHelper.putString(LoginActivity.this, "user_id", jsonObj.getString("user_id"));
                    PreferenceHelper.putString(LoginActivity.this, "c_name", jsonObj.getString("c_name"));

                    //UPDATE IN SHARED PREF ON LOGIN
                    PreferenceHelper.putString(LoginActivity.this, "beta_id", jsonObj.getString("beta_id"));
                    PreferenceHelper.putString(LoginActivity.this, "mobileno", jsonObj.getString("mobileno"));
                    PreferenceHelper.putString(LoginActivity.this, "image", jsonObj.getString("image"));
                    // account_type is stored as text here but read again as an int for the switch
                    // below.
                    PreferenceHelper.putString(LoginActivity.this, "account_type", "" + jsonObj.getInt("account_type"));

                    if (jsonObj.has("batch_id"))
                        PreferenceHelper.putString(LoginActivity.this, "batch_id", jsonObj.getString("batch_id"));

                    if (jsonObj.has("center_id"))
                        PreferenceHelper.putString(LoginActivity.this, "center_id", jsonObj.getString("center_id"));

                    if (jsonObj.has("center_number"))
                        PreferenceHelper.putString(LoginActivity.this, "center_number", jsonObj.getString("center_number"));
                    if (jsonObj.has("center_name"))
                        PreferenceHelper.putString(LoginActivity.this, "center_name", jsonObj.getString("center_name"));
                    if (jsonObj.has("user_type"))
                        PreferenceHelper.putString(LoginActivity.this, "user_type", jsonObj.getString("user_type"));
                    if (jsonObj.has("show_msg_ceo"))
                        PreferenceHelper.putInt(LoginActivity.this, "show_msg_ceo", jsonObj.getInt("show_msg_ceo"));

                    if (jsonObj.has("mobile_verification"))
                        PreferenceHelper.putInt(LoginActivity.this, "mobile_verification", jsonObj.getInt("mobile_verification"));

                    if (jsonObj.has("show_promotional")) {
                        PreferenceHelper.putInt(LoginActivity.this, "show_promotional", jsonObj.getInt("show_promotional"));
                    }

                    if (jsonObj.has("promotion_image")) {
                        PreferenceHelper.putString(LoginActivity.this, "promotion_image", jsonObj.getString("promotion_image"));
                    }

                    if (jsonObj.has("promotion_link")) {
                        PreferenceHelper.putString(LoginActivity.this, "promotion_link", jsonObj.getString("promotion_link"));
                    }

                    if (jsonObj.has("promotion_title")) {
                        PreferenceHelper.putString(LoginActivity.this, "promotion_title", jsonObj.getString("promotion_title"));
                    }

                    if (jsonObj.has("no_center_text")) {
                        PreferenceHelper.putString(LoginActivity.this, "no_center_text", jsonObj.getString("no_center_text"));
                    }
                    if (jsonObj.has("no_center_link")) {
                        PreferenceHelper.putString(LoginActivity.this, "no_center_link", jsonObj.getString("no_center_link"));
                    }
                    if (jsonObj.has("no_center_button")) {
                        PreferenceHelper.putString(LoginActivity.this, "no_center_button", jsonObj.getString("no_center_button"));
                    }
                    if (jsonObj.has("qr_url")) {
                        PreferenceHelper.putString(LoginActivity.this, "qr_url", jsonObj.getString("qr_url"));
                    }
                    if (jsonObj.has("three_winner_banner")) {
                        PreferenceHelper.putString(LoginActivity.this, "three_winner_banner", jsonObj.getString("three_winner_banner"));
                    }

                    // The centre list is written on every successful login, as an empty JSON array
                    // when center_list is absent, so a list from an earlier login is always
                    // replaced.
                    ArrayList<CentreItem> centres = new ArrayList<>();
                    if (jsonObj.has("center_list")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("center_list");
                        // Each centre needs all five keys; a missing one throws JSONException and
                        // abandons the whole login reply.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CentreItem centreItem = new CentreItem();
                            centreItem.setAddress(jsonObject.getString("address"));
                            centreItem.setImage(jsonObject.getString("image"));
                            centreItem.setName(jsonObject.getString("name"));
                            centreItem.setRating(jsonObject.getString("rating"));
                            centreItem.setId(jsonObject.getString("id"));
                            centres.add(centreItem);
                        }
                    }
                    String centresInJSON = new Gson().toJson(centres);
                    PreferenceHelper.putString(LoginActivity.this, "centres", centresInJSON);
                    // Records the date of this login alongside the other account data.
                    PreferenceHelper.putString(LoginActivity.this, "today_date", CommonUtil.getCurrentDate());

                    // Reads the stored preference rather than the reply, so a mobile_verification
                    // value saved by an earlier login applies when this reply leaves the key out.
                    // A value of 0 sends the user to mobile verification before any HomePage.
                    if (PreferenceHelper.getInt(LoginActivity.this, "mobile_verification") == 0) {
                        Intent intent = new Intent(this, MobileVerificationNew.class);
                        // Tells the verification screen it was opened from login.
                        intent.putExtra("came_from_login", 1);
                        intent.addCategory(Intent.CATEGORY_HOME)
                                // clear up the screen and start a fresh screen
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(intent);
                        this.finish();
                        // The splash-stage screen is finished as well when it is still alive, so
                        // the user does not land on it after verification.
                        if (AfterSplashNew1.instance != null) {
                            AfterSplashNew1.instance.finish();
                        }
                        return;
                    }

                    // Account type 0 passes the centre list to HomePage as an extra; type 1 opens
                    // HomePage without it. Any other value returns without navigating, leaving
                    // this screen open with the preferences already saved.
                    switch (jsonObj.getInt("account_type")) {
                        case 0: {
                            Intent intent = new Intent(this, HomePage.class);
                            intent.putExtra("centres", centres);
                            intent.addCategory(Intent.CATEGORY_HOME)
                                    // clear up the screen and start a fresh screen
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(intent);
                            this.finish();
                            break;
                        }
                        case 1:
                            Intent intent = new Intent(this, HomePage.class);

                            intent.addCategory(Intent.CATEGORY_HOME)
                                    // clear up the screen and start a fresh screen
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(intent);
                            this.finish();
                            break;
                        default:
                            return;
                    }

                    // Finishes the splash-stage screen for both account types; the try block
                    // absorbs the exception raised when its instance is already null.
                    try {
                        AfterSplashNew1.instance.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server's message is shown as-is; a failure reply without a message key
                    // throws and ends in the generic snackbar instead.
                    Snackbar.make(rootScrollView, jsonObj.getString("message"), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(rootScrollView, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginResponse:", "result=" + e.toString());
            e.printStackTrace();
            // The error report carries the request code, the last built form and the raw reply, so
            // it can tell a credential reply from a social one.
            CommonUtil.sendErrorReport(this, requestCode, requestParams, res, e);
            Snackbar.make(rootScrollView, "Something went wrong", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes results from all three sign-in flows: RC_SIGN_IN goes to Google handling, 140 to the
     * Twitter client, and every other code to the Facebook callback manager. A cancelled result
     * reaches none of them and only cancels any pending Twitter authorisation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "OnActivityResult=", data + " Request_code=" + requestCode + " Result_code=" + resultCode);
        if (resultCode != RESULT_CANCELED) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Logs every extra with its type before routing, to show what each provider
                // returned.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Gmail login", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleGoogleSignInResult(result);
                } else {
                    if (requestCode == 140) {
                        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                    } else {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } else {
                // A result without extras shows an alert instead of reaching any provider, so that
                // sign-in attempt ends here.
                CommonUtil.showSimpleAlert(this, "", "Something went wrong");
            }
        } else {
            if (twitterAuthClient != null)
                twitterAuthClient.cancelAuthorize();
        }
    }

    /**
     * Only the forgot-password text is routed here; it opens OTP verification and finishes this
     * screen, so returning needs a new LoginActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotPassword:
                Intent i = new Intent(this, OTPVerification.class);
                startActivity(i);
                finish();
                break;
        }

    }

    /**
     * Failures reported by the auto-managed Google client are only logged; the Google button stays
     * active.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Connection Failed", "error= " + connectionResult.getErrorMessage());
    }

    /**
     * Code 101 is the one submit uses. The permissions checked are the ones passed to this
     * callback, which shadow the field of the same name; login proceeds only if CommonUtil reports
     * them all granted, otherwise a snackbar explains why nothing happened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (CommonUtil.hasPermissions(this, permissions))
                    loginWithCredentials();
                else
                    CommonUtil.showSnackbarWithDuration(rootScrollView, "Permissions needed for required operation", true);
                break;
        }
    }

    /**
     * Opens the sign-up screen and leaves this one on the back stack, unlike forgot password,
     * which finishes it.
     */
    public void signUp(View view) {

        startActivity(new Intent(this, SignupActivityNew.class));
    }

    /**
     * Checks that the email field and then the password field are non-blank, showing one snackbar
     * for the first empty one, and logs in only once the storage and camera permissions are
     * granted.
     */
    public void submit(View view) {
        CommonUtil.hideKeyboard(LoginActivity.this);
        if (isEmailEmpty()) {
            Snackbar.make(rootScrollView, "Please enter your username/email", Snackbar.LENGTH_SHORT).show();
        } else if (isPasswordEmpty()) {
            Snackbar.make(rootScrollView, "Please enter password", Snackbar.LENGTH_SHORT).show();
        } else {
            // Collects only the permissions still missing, so the request below asks for just
            // those.
            List<String> remainingPermissions = CommonUtil.getMissingPermissions(this, permissions);
            if (remainingPermissions.size() > 0) {
                // The request uses code 101, and its answer returns through
                // onRequestPermissionsResult, which starts the login.
                pendingPermissions = CommonUtil.toStringArray(remainingPermissions);
                // Runtime requests exist only from API 23; on older versions a non-empty missing
                // list leads to neither a request nor a login.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(pendingPermissions, 101);
            } else {
                loginWithCredentials();
            }
        }
    }
}
