/*
 * Shows the signed-in user's account details and lets them edit email and phone. When the view is
 * created it fetches user info through NetworkManager and fills three fields; the username is
 * always locked, and the email is locked when one is already set. The button sends the current
 * email and phone back as an update. Results go to the host UserActivity's showError, and on
 * success the click listener passed with the message forwards the success text to the listener set
 * by setOnChangeListener. In portrait a change-password link asks the host to switch screens; in
 * landscape it is hidden.
 */
package com.dalvevo.android.user;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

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
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

public class AccountFragment extends CoreFragment {
    private TextInputEditText textViewEmail;
    private TextInputEditText textViewPhone;
    private TextInputEditText textViewUserName;

    public static final String TAG = AccountFragment.class.getSimpleName();
    /**
     * Stays null until setOnChangeListener is called; the null check in the success path makes it
     * optional.
     */
    private CallBack.RequestWith<String, String> callBack = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_info, container, false);
        textViewPhone = rootView.findViewById(R.id.text_view_phone);
        textViewEmail = rootView.findViewById(R.id.text_view_email);
        textViewUserName = rootView.findViewById(R.id.text_view_username);
        // Username is display-only, and turning off both focus modes keeps the keyboard from
        // opening on it.
        textViewUserName.setEnabled(false);
        textViewUserName.setFocusable(false);
        textViewUserName.setFocusableInTouchMode(false);
        // The fetch starts only after all three fields are bound, because the response callback
        // writes into them.
        onSyncData();
        onApplyEvent(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume so the keyboard stays hidden whenever the screen comes back.
        getOwnActivity().getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast requires a UserActivity host; after detach getActivity returns null, which the
        // update callbacks check for.
        return (UserActivity) getActivity();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private void onApplyEvent(final View view) {
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });

        View viewChangePass = view.findViewById(R.id.text_change_pass);
        // The null check allows layouts without this link; in landscape it is set GONE and gets no
        // listener.
        if (viewChangePass != null) {
            if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
                viewChangePass.setVisibility(View.VISIBLE);
                viewChangePass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOwnActivity().moveToChangePass();
                    }
                });
            } else {
                viewChangePass.setVisibility(View.GONE);
            }
        }
    }

    private void onSyncData() {
        NetworkManager.connect().getUserInfo(new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser object) {
                String username = object.getUsername();
                String phone = object.getPhone();
                String email = object.getEmail();

                // The literal "undefined", in any case, counts as no email and is cleared rather
                // than shown.
                if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("undefined")) {
                    email = "";
                }

                textViewEmail.setText(TextUtils.isEmpty(email) ? "" : email);

                // A non-empty email is locked against editing, while an empty one stays editable
                // so the user can add one.
                if (!TextUtils.isEmpty(email)) {
                    textViewEmail.setEnabled(false);
                    textViewEmail.setFocusable(false);
                }

                textViewPhone.setText(TextUtils.isEmpty(phone) ? "" : phone);
                textViewUserName.setText(TextUtils.isEmpty(username) ? "" : username);

            }

            @Override
            public void onFailure(String mess) {
                // Failure is only logged, and the fields stay empty.
                LoggerUtil.e(mess);
            }
        });
    }

    private void update() {
        // The text is read at click time, so edits made since the fetch are what gets sent.
        String email = textViewEmail.getText().toString();
        String phone = textViewPhone.getText().toString();

        NetworkManager.connect().updatePlayerInfo(email, phone, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object object) {
                // Nothing is shown once the user has left the screen.
                if (getOwnActivity() == null) {
                    return;
                }
                // The success text goes to showError together with a click listener, and only that
                // click passes the same text on to callBack.
                getOwnActivity().showError(getString(R.string.str_update_success), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if (callBack != null) {
                           callBack.successful(getString(R.string.str_update_success));
                       }
                    }
                });
            }

            @Override
            public void onFailure(String mess) {
                // As in the success path, a response that arrives after detach is dropped.
                if (getOwnActivity() == null) {
                    return;
                }
                getOwnActivity().showError(mess, null);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the notification off.
     */
    public void setOnChangeListener(CallBack.RequestWith<String, String> cb) {
        callBack = cb;
    }
}
