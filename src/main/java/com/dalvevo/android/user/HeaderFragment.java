/*
 * Shows the app's logo and name at the top of the user screens, taken from the app config held by
 * ESdkProperties. The image is picked on each resume: the icon URL if usable, otherwise the logo
 * URL, otherwise the local placeholder drawable, all loaded with center crop through GlideUtil. A
 * close view, when the layout has one, finishes the host activity.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.storage.GlideUtil;

public class HeaderFragment extends CoreFragment {
    static String TAG = HeaderFragment.class.getSimpleName();

    AppCompatImageView imageAppLogo;
    TextView textAppName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_header, container, false);
        imageAppLogo = rootView.findViewById(R.id.image_app_logo);
        textAppName = rootView.findViewById(R.id.text_app_name);
        onApplyEvent(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume rather than once, so a config that loads later shows up when the
        // screen returns; with a null config nothing is set and the views keep their layout
        // defaults.
        ESDKAppConfig appSetting = ESdkProperties.getInstance().getAppConfig();

        if (appSetting != null) {
            String icon = appSetting.getIcon();
            // A value equal to the bare resource base URL, ignoring case, counts as missing just
            // like an empty one; for example, an empty icon and a logo of base plus "/a.png" loads
            // the logo.
            if (TextUtils.isEmpty(icon) || icon.equalsIgnoreCase(NetworkEndPoint.getRESOURCE_URL())) {
                String logo = appSetting.getLogo();
                if (TextUtils.isEmpty(logo) || logo.equalsIgnoreCase(NetworkEndPoint.getRESOURCE_URL())) {
                    // Neither value is usable, so the bundled placeholder drawable is loaded
                    // instead.
                    GlideUtil.makeCenterCrop(imageAppLogo, R.drawable.ic_image_holder);
                } else {
                    GlideUtil.makeCenterCrop(imageAppLogo, logo);
                }
            } else {
                GlideUtil.makeCenterCrop(imageAppLogo, icon);
            }

            textAppName.setText(appSetting.getName());
        }
    }

    private void onApplyEvent(View view) {

        View vClose = view.findViewById(R.id.image_view);
        if (vClose != null) {
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception here, including a null host after detach, is printed and
                    // ignored.
                    try {
                        getOwnActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast requires a UserActivity host.
        return (UserActivity) getActivity();
    }
}
