/*
 * Collects the old password and the new one typed twice, and sends all three through
 * NetworkManager when the button is tapped. Empty fields are caught locally and reported through
 * the host UserActivity's showError before any request is made. The server reply goes the same
 * way, and on success the click listener passed with the message forwards the success text to the
 * listener set by setOnChangeListener. In portrait a back link asks the host to return to the
 * account screen.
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
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.util.CommonUtil;

public class ChangePassFragment extends CoreFragment {
    public static final String TAG = ChangePassFragment.class.getSimpleName();
    TextInputEditText textPassOld;
    TextInputEditText textPassNew1;
    TextInputEditText textPassNew2;

    /**
     * Null until setOnChangeListener is called; without it a success is shown but not reported
     * further.
     */
    CallBack.RequestWith<String, String> callBack = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Views are bound before the listeners are attached, so changePassword always finds the
        // three fields set.
        onApplyViews(rootView);
        onApplyEvent(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume so the keyboard stays hidden when the screen comes back.
        getOwnActivity().getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast requires a UserActivity host; after detach this is null, which the response
        // callbacks check for.
        return (UserActivity) getActivity();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private void onApplyViews(View view) {
        textPassOld = view.findViewById(R.id.text_pass_old);
        textPassNew1 = view.findViewById(R.id.text_pass_new_1);
        textPassNew2 = view.findViewById(R.id.text_pass_new_2);
    }

    private void onApplyEvent(final View view) {
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        View viewBack =  view.findViewById(R.id.text_back);
        if (viewBack != null) {
            // Shown only in portrait; in landscape it is GONE with no listener, and the null check
            // allows layouts without it.
            if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
                viewBack.setVisibility(View.VISIBLE);
                viewBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getOwnActivity().moveToAccountInfo();
                    }
                });
            } else {
                viewBack.setVisibility(View.GONE);
            }
        }
    }

    private void changePassword() {
        String old = textPassOld.getText().toString();
        String pas1 = textPassNew1.getText().toString();
        String pas2 = textPassNew2.getText().toString();

        // All three must be non-empty, so old "a", new "b" and repeat "" is refused; the two new
        // values are sent as typed and are not compared here.
        boolean allow = !TextUtils.isEmpty(old) && !TextUtils.isEmpty(pas1) && !TextUtils.isEmpty(pas2);

        if (!allow) {
            // Returns before the network call, so an incomplete form never reaches the server.
            getOwnActivity().showError(getString(R.string.str_require), null);
            return;
        }

        NetworkManager.connect().changePassword(old, pas1, pas2, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object object) {
                // Nothing is shown once the user has left the screen.
                if (getOwnActivity() == null) {
                    return;
                }
                // The success text goes to showError with a click listener, and only that click
                // notifies callBack.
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
                // A failure that arrives after detach is dropped instead of being shown.
                if (getOwnActivity() == null) {
                    return;
                }
                getOwnActivity().showError(mess, null);
            }
        });
    }

    public void setOnChangeListener(CallBack.RequestWith<String, String> cb) {
        callBack = cb;
    }
}
