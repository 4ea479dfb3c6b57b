/*
 * Lets a user set an email and a new password and sends them through NetworkManager's
 * quickPlayUpdate. The button calls update, which validates the fields and shows progress on the
 * hosting LoginActivity. When the reply arrives, update hides progress, shows any error there and
 * hands the result or error to the listener set with setOnUpdateListener.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class QPUpdateInfoFragment extends CoreFragment {

  public static final String TAG = QPUpdateInfoFragment.class.getSimpleName();
  //region fields
  private TextInputEditText textViewEmail;
  private TextInputEditText textPass1;
  private TextInputEditText textPass2;
  /**
   * Optional. When it is null, a success only hides the progress indicator.
   */
  private CallBack.RequestWith<ESDKUser, String> callBack = null;
  //endregion

  public QPUpdateInfoFragment() {
  }


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_update_info, container, false);
    this.textViewEmail = rootView.findViewById(R.id.text_view_email);
    this.textPass1 = rootView.findViewById(R.id.text_pass_new_1);
    this.textPass2 = rootView.findViewById(R.id.text_pass_new_2);

    rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        update();
      }
    });
    return rootView;
  }

  /**
   * The host must be a LoginActivity, or this cast throws ClassCastException. It returns null when
   * the fragment is not attached.
   */
  @Override
  protected LoginActivity getOwnActivity() {
    return (LoginActivity) getActivity();
  }

  @Override
  public String toString() {
    return TAG;
  }

  private void update() {

    String pass1 = textPass1.getText().toString();
    String pass2 = textPass2.getText().toString();
    String email = textViewEmail.getText().toString();
    // Checks run in order: first any empty field, then a password mismatch. For example, "abc" and
    // "abd" give the confirm error and send nothing. Whitespace-only text counts as non-empty.
    if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2) || TextUtils.isEmpty(email)) {
      getOwnActivity().showError(getString(R.string.str_require), null);
    } else if (!pass1.equals(pass2)) {
      getOwnActivity().showError(getString(R.string.str_confirm_pass_error), null);
    } else {
      getOwnActivity().showProgress(true);
      // Only pass1 is sent, because it equals pass2 at this point.
      NetworkManager.connect().quickPlayUpdate(email, pass1, new RequestCallBack<ESDKUser>() {
        @Override
        public void onSuccessful(ESDKUser data) {
          // The fragment has no activity once the user has left the screen: the result still goes
          // to callBack, a failure is dropped.
          if (getOwnActivity() != null) {
            getOwnActivity().showProgress(false);
          }
          if (callBack != null) {
            callBack.successful(data);
          }
        }

        @Override
        public void onFailure(String error) {
          // Unlike the success path, a failure after the screen is gone also skips callBack.
          if (getOwnActivity() == null) {
            return;
          }
          getOwnActivity().showProgress(false);
          getOwnActivity().showError(error, null);
          if (callBack != null) {
            callBack.failure(error);
          }
        }
      });
    }
  }


  public void setOnUpdateListener(CallBack.RequestWith<ESDKUser, String> cb) {
    this.callBack = cb;
  }
}
