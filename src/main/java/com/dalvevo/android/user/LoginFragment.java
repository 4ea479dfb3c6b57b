/*
 * Runs the login page, which offers a username/password form, a quick-play button, and Facebook
 * and Google sign-in, plus links to the host activity's register and forgot-password pages. Each
 * sign-in path calls NetworkManager, stores the returned user in ESdkProperties, sends tracking
 * through the kit singletons, and then reports through the listener set with setOnLoginListener.
 * onCreateView finds and wires the views. onActivityCreated must then create the Facebook callback
 * manager and the Google client before either button is used. onActivityResult sends returning
 * results to both providers, and app config decides which options are visible.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.util.LoggerUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class LoginFragment extends CoreFragment {

  private static final String TAG = LoginFragment.class.getSimpleName();
  /**
   * Request code that onActivityResult uses to pick out the Google sign-in result.
   */
  final int    RC_SIGN_IN        = 1533;
  Button          buttonQuickPlay;
  LinearLayout    basicLoginLayout;
  LinearLayout    layout3rdLogin;
  /**
   * Index 0 is the username field and index 1 the password field.
   */
  EditText[]         editTexts             = null;
  /**
   * Index 0 is the Facebook image and index 1 the Google image; both act as the visible sign-in
   * buttons.
   */
  AppCompatImageView[] imageViews            = null;
  CallbackManager  callbackManager         = null;
  /**
   * Facebook's own login widget; its sign-in is started from code when the Facebook image is
   * clicked.
   */
  LoginButton loginButton = null;
  GoogleSignInClient mGoogleSignInClient = null;
  /**
   * The host's result listener; every path checks it for null, so results are dropped silently
   * when it is unset.
   */
  CallBack.RequestWith<ESDKUser, String> callBack              = null;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);

    onApplyViews(view);
    onApplyEvent(view);

    return view;
  }

  @Override
  protected LoginActivity getOwnActivity() {
    return (LoginActivity)super.getActivity();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Facebook
    callbackManager = CallbackManager.Factory.create();

    // setFragment routes the Facebook result to this fragment's onActivityResult, which must pass
    // it on to callbackManager for the callbacks below to fire.
    loginButton.setReadPermissions(Arrays.asList("email"));
    loginButton.setFragment(this);
    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {

        // Exchanges the Facebook access token for an SDK user on the backend.
        NetworkManager
            .connect()
            .facebook(loginResult.getAccessToken().getToken(), new RequestCallBack<ESDKUser>() {
          @Override
          public void onSuccessful(ESDKUser data) {

            ESdkProperties.getInstance().setUser(data);

            // A login count of 0 marks a first login, so a registration event is sent before the
            // login flush.
            if (data.getLoginCount() == 0) {
              RegisterKit.getInstance().send();
            }

            LoginKit.getInstance().flush();

            if (callBack != null) {
              callBack.successful(data);
            }
          }

          @Override
          public void onFailure(String message) {
            if (callBack != null) {
              callBack.failure(message);
            }
          }
        });
      }

      @Override
      public void onCancel() {
        if (callBack != null) {
          // Cancel and error both report the same fixed message; the actual exception is only
          // logged.
          callBack.failure("Vui lòng kiểm tra tài khoản facebook.");
        }

        LoggerUtil.e(TAG, "Facebook cancel");
      }

      @Override
      public void onError(FacebookException exception) {
        LoggerUtil.e(TAG, "Facebook failed: " + exception.toString());

        if (callBack != null) {
          callBack.failure("Vui lòng kiểm tra tài khoản facebook.");
        }
      }
    });

    // Google
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.google_server_client_id))
        .requestEmail()
        .build();
    // Built here and not in onCreateView because it needs the host activity; the Google click
    // handler relies on it being set.
    mGoogleSignInClient = GoogleSignIn.getClient(getOwnActivity(), gso);
  }

  private void onApplyViews(View view) {
    editTexts = new EditText[2];
    editTexts[0] = view.findViewById(R.id.text_view_username);
    editTexts[1] = view.findViewById(R.id.text_view_password);
    imageViews = new AppCompatImageView[2];
    imageViews[0] = view.findViewById(R.id.image_facebook);
    imageViews[1] = view.findViewById(R.id.image_google);

    layout3rdLogin = view.findViewById(R.id.layout_3rd_login);
    basicLoginLayout = view.findViewById(R.id.layout_basic_login);
    buttonQuickPlay = view.findViewById(R.id.button_quick_play);
    loginButton = view.findViewById(R.id.facebook_login_button);

    // Runs last because it reads all of the views found above.
    loadDefaultSetting();
  }

  private void onApplyEvent(View view) {
    view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Login, quick play and both provider clicks run only when isEnoughTime() allows; the page
        // links are not guarded.
        if (isEnoughTime()) login();
      }
    });

    buttonQuickPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isEnoughTime()) playNow();
      }
    });

    view.findViewById(R.id.text_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Index 1 is the register page in the host pager, and index 2 below is the forgot-password
        // page.
        getOwnActivity().moveTo(1);
      }
    });

    view.findViewById(R.id.text_forgot).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getOwnActivity().moveTo(2);
      }
    });

    imageViews[0].setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isEnoughTime()) {
          try {
            // Signing out of both providers first clears any earlier session, so a fresh sign-in
            // starts instead of reusing the previous account.
            logout();
            loginButton.performClick();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    imageViews[1].setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (isEnoughTime()) {
          logout();

          // The result comes back through onActivityResult with RC_SIGN_IN.
          Intent signInIntent = mGoogleSignInClient.getSignInIntent();
          startActivityForResult(signInIntent, RC_SIGN_IN);
        }
      }
    });
  }

  /**
   * When no app config exists every option keeps its layout default visibility.
   */
  private void loadDefaultSetting() {
    ESDKAppConfig config = ESdkProperties.getInstance().getAppConfig();
    if (config != null) {
      imageViews[0].setVisibility(config.isFacebookAuthEnable() ? View.VISIBLE : View.GONE);
      imageViews[1].setVisibility(config.isGoogleAuthEnable() ? View.VISIBLE : View.GONE);

      // The third-party row is hidden only when both provider images are hidden.
      if (imageViews[0].getVisibility() == View.GONE && imageViews[1].getVisibility() == View.GONE) {
        layout3rdLogin.setVisibility(View.GONE);
      } else {
        layout3rdLogin.setVisibility(View.VISIBLE);
      }

      basicLoginLayout.setVisibility(config.isFormalAuthEnable() ? View.VISIBLE : View.GONE);
      buttonQuickPlay.setVisibility(config.isQuickPlayEnable() ? View.VISIBLE : View.GONE);
    }
  }

  private void logout() {
    LoginManager.getInstance().logOut();
    if (mGoogleSignInClient != null) {
      mGoogleSignInClient.signOut();
    }
  }

  private void login() {
    String appId = ESdkProperties.getInstance().getAppId();
    String username = editTexts[0].getText().toString();
    String password = editTexts[1].getText().toString();

    // An empty username or password shows the required-field error and sends no request.
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      getOwnActivity().showError(getString(R.string.str_require), null);
      return;
    }

    getOwnActivity().showProgress(true);

    NetworkManager
        .connect()
        .login(appId, username, password, new RequestCallBack<ESDKUser>() {

          @Override
          public void onSuccessful(ESDKUser data) {
            // The fragment has no activity once the user has left the screen.
            if (getOwnActivity() != null) {
              getOwnActivity().showProgress(false);
            }
            ESdkProperties.getInstance().setUser(data);
            // Marks quick play as 1 here too, matching the quick-play paths below.
            ESdkProperties.getInstance().setQuickPlay(1);

            LoginKit.getInstance().send();

            if (callBack != null) {
              callBack.successful(data);
            }
          }

          @Override
          public void onFailure(String message) {
            // When the fragment has already left its activity the failure is not reported at all,
            // unlike the success path, which still stores the user and calls back.
            if (getOwnActivity() == null) {
              return;
            }
            getOwnActivity().showProgress(false);

            if (callBack != null) {
              callBack.failure(message);
            }
          }
        });

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Every result goes to the Facebook manager first; Facebook ignores request codes it does not
    // own, so Google results pass through to the check below.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RC_SIGN_IN) {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

      try {
        // getResult throws ApiException when Google sign-in failed or was cancelled; a null
        // account reports nothing.
        GoogleSignInAccount account = task.getResult(ApiException.class);

        if (account != null) {
          // Sends the Google ID token to the backend, then follows the same first-login, flush and
          // callback steps as Facebook.
          NetworkManager.connect().google(account.getIdToken(), new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser data) {
              ESdkProperties.getInstance().setUser(data);
              if (data.getLoginCount() == 0) {
                RegisterKit.getInstance().send();
              }

              LoginKit.getInstance().flush();

              if (callBack != null) {
                callBack.successful(data);
              }
            }

            @Override
            public void onFailure(String message) {

              if (callBack != null) {
                callBack.failure(message);
              }

            }
          });
        }
      } catch (ApiException e) {

        // Only the numeric status code is logged; the user sees a fixed message.
        LoggerUtil.e(TAG, "Google failed: " + e.getStatusCode());
        if (callBack != null) {
          callBack.failure("Vui lòng kiểm tra tài khoản google");
        }
      }

    }
  }

  /**
   * When a quick play account is already stored, it logs in again with the quick play user's
   * credentials. Otherwise it creates a new quick play account and stores it as both the user and
   * the quick play user.
   */
  private void playNow() {

    if (ESdkProperties.getInstance().isQuickPlay()) {
      String appId = ESdkProperties.getInstance().getAppId();

      String username = ESdkProperties.getInstance().getQuickPlayUser().getUsername();
      String password = ESdkProperties.getInstance().getQuickPlayUser().getPassword();

      NetworkManager
          .connect()
          .login(appId, username, password, new RequestCallBack<ESDKUser>() {

            @Override
            public void onSuccessful(ESDKUser data) {
              ESdkProperties.getInstance().setUser(data);
              ESdkProperties.getInstance().setQuickPlay(1);

              LoginKit.getInstance().send();

              // When the stored quick-play account is not yet marked as updated, the host moves to
              // the update-info page (index 3) instead of finishing; leaving that page later still
              // reports success.
              if (ESdkProperties.getInstance().isUpdatedQuickPlay()) {
                if (callBack != null) {
                  callBack.successful(data);
                }
              } else if (getOwnActivity() != null) {
                // This step is skipped when the fragment is detached, so nothing is reported in
                // that case.
                getOwnActivity().moveTo(3);
              }
            }

            @Override
            public void onFailure(String message) {
              if (callBack != null) {
                callBack.failure(message);
              }
            }
          });
    } else {
      NetworkManager
          .connect()
          .quickPlay(new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser data) {

              // A new quick-play account becomes both the current user and the saved quick-play
              // user, so the next tap takes the re-login branch above.
              ESdkProperties.getInstance().setQuickPlay(1);
              ESdkProperties.getInstance().setUser(data);
              ESdkProperties.getInstance().setQuickPlayUser(data);

              LoginKit.getInstance().send();
              QuickPlayKit.getInstance().send();

              if (callBack != null) {
                callBack.successful(data);
              }
            }

            @Override
            public void onFailure(String message) {
              if (callBack != null) {
                callBack.failure(message);
              }
            }
          });
    }
  }

  /**
   * The host activity calls this once when it creates the fragment; a later call replaces the
   * listener.
   */
  public void setOnLoginListener(CallBack.RequestWith<ESDKUser, String> callback) {
    this.callBack = callback;
  }

}
