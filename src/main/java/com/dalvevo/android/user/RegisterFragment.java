/*
 * Collects a username, a password and an optional email, then registers through NetworkManager or,
 * in web mode, opens the configured page. onCreateView binds the fields first and then the click
 * handlers. A register tap runs only when isEnoughTime allows it. On success the user is stored in
 * ESdkProperties, RegisterKit and LoginKit send, and the result goes to the listener.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.base.WebViewActivity;

/**
 * Registration screen. When isWebRegisterEnable is set, the fields are hidden and the button opens
 * url in WebViewActivity instead of calling the network.
 */
public class RegisterFragment extends CoreFragment {

  private TextInputLayout textInputLayout = null;
  /**
   * register reads these by index: 0 username, 1 password, 2 email, matching onApplyViews.
   */
  private EditText[] editTexts = null;

  private CallBack.RequestWith<ESDKUser, String> callBack = null;
  /**
   * Set only from the config in onApplyViews; it selects the branch register takes.
   */
  private boolean isWebRegister = false;
  private String url;

  public RegisterFragment() {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_register, container, false);
    onApplyViews(rootView);
    onApplyEvent(rootView);

    return rootView;
  }

  private void onApplyViews(View view) {
    editTexts = new EditText[3];
    editTexts[0] = view.findViewById(R.id.text_view_username);
    editTexts[1] = view.findViewById(R.id.text_view_password);
    editTexts[2] = view.findViewById(R.id.text_view_email);

    // The password layout is hidden and shown together with the fields, so web mode leaves no
    // empty password frame.
    textInputLayout = view.findViewById(R.id.layout_password);
    ESDKAppConfig config = ESdkProperties.getInstance().getAppConfig();
    // Without a config, isWebRegister stays false and all fields stay visible, so the native flow is
    // used.
    if (config != null) {
      isWebRegister = config.isWebRegisterEnable();
      // url is empty unless isWebRegister is true; it is only read in the web branch.
      url = isWebRegister ? config.getWebRegisterUrl() : "";
      for (EditText editText : editTexts) {
        editText.setVisibility(isWebRegister ? View.GONE : View.VISIBLE);
      }
      textInputLayout.setVisibility(isWebRegister ? View.GONE : View.VISIBLE);
    }
  }

  private void onApplyEvent(View view) {
    view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // isEnoughTime is inherited; when it returns false the tap does nothing.
        if (isEnoughTime()) {
          register();
        }
      }
    });

    view.findViewById(R.id.text_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getOwnActivity().moveTo(0);
      }
    });
  }

  @Override
  protected LoginActivity getOwnActivity() {
    return (LoginActivity) super.getActivity();
  }

  private void register() {
    if (isWebRegister) {
      // In web mode no field is read and no validation runs.
      WebViewActivity.start(getOwnActivity(), true, url);
    } else {
      String appId = ESdkProperties.getInstance().getAppId();

      String username = editTexts[0].getText().toString();
      String password = editTexts[1].getText().toString();
      String email = editTexts[2].getText().toString();
      // Username and password are required. The email may be empty and is sent as entered.
      if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
        getOwnActivity().showError(getString(R.string.str_require), null);
      } else {
        getOwnActivity().showProgress(true);
        NetworkManager.connect()
            .register(appId, username, password, email, username, new RequestCallBack<ESDKUser>() {
              @Override
              public void onSuccessful(ESDKUser data) {
                // The fragment has no activity once the user has left the screen.
                if (getOwnActivity() != null) {
                  getOwnActivity().showProgress(false);
                }
                // The user is stored before both kits send and before callBack runs, and all of
                // this happens even when the screen is gone.
                ESdkProperties.getInstance().setUser(data);
                RegisterKit.getInstance().send();
                LoginKit.getInstance().send();
                if (callBack != null) {
                  callBack.successful(data);
                }
              }

              @Override
              public void onFailure(String error) {
                // Unlike the success path, no error is shown here, so callBack must display it. With
                // the screen gone there is nowhere to show it.
                if (getOwnActivity() == null) {
                  return;
                }
                // Progress is hidden before callBack, so the listener sees an idle screen.
                getOwnActivity().showProgress(false);
                if (callBack != null) {
                  callBack.failure(error);
                }
              }
            });
      }
    }
  }

  public void setOnRegisterListener(CallBack.RequestWith<ESDKUser, String> cb) {
    this.callBack = cb;
  }
}
