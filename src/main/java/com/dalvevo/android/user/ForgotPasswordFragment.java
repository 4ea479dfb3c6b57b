/*
 * Asks for an email and requests a password reset for it through NetworkManager when the button is
 * tapped. The outcome is not shown here: success and failure both go to the listener set by
 * setOnChangePassListener, and success carries a null user. A back link calls the host
 * LoginActivity's moveTo with 0.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.CoreFragment;

public class ForgotPasswordFragment extends CoreFragment {

    /**
     * Null until setOnChangePassListener is called; without a listener the reset result is dropped
     * silently.
     */
    CallBack.RequestWith<ESDKUser, String> callBack = null;
    EditText textViewEmail;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot, container, false);
        onApplyViews(rootView);
        return rootView;
    }

    private void onApplyViews(View view) {
        view.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOwnActivity().moveTo(0);
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });

        textViewEmail = view.findViewById(R.id.text_view_email);
    }

    @Override
    protected LoginActivity getOwnActivity() {
        // The cast requires a LoginActivity host.
        return (LoginActivity) super.getActivity();
    }

    private void verify() {
        // The email is sent as typed, even when it is empty.
        String email = textViewEmail.getText().toString();

        NetworkManager.connect().forgotPassword(email, new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object object) {
                if (callBack != null) {
                    // The response object is ignored, and null fills the ESDKUser slot.
                    callBack.successful(null);
                }
            }

            @Override
            public void onFailure(String mess) {
                if (callBack != null) {
                    // The server's message is passed through unchanged for the listener to show.
                    callBack.failure(mess);
                }
            }
        });
    }

    public void setOnChangePassListener(CallBack.RequestWith<ESDKUser, String> cb) {
        callBack = cb;
    }
}
