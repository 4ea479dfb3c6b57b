/*
 * Hosts the sign-in screen, which has two parts: a non-swiping pager holding login, register,
 * forgot-password and update-info pages at positions 0 to 3, and a promo image slider with dot
 * indicators that advances on its own. onCreate builds the main pager, then the slider, then the
 * click handlers, and onStart jumps to the page given by the "open_type" intent extra. All four
 * pages report through one shared listener. On success it forwards the user to the SDK callback
 * taken from ESdk.mCallBack and closes the screen; on failure it shows the error. The slider
 * runnable is first posted in onApplySlider and removed in onDestroy.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.dalvevo.android.internal.ui.base.CoreActivity;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.internal.ui.pager.ViewPagerAdapter;
import com.dalvevo.android.internal.ui.pager.WrapContentNonSwipeViewPager;
import com.dalvevo.android.storage.GlideUtil;
import com.facebook.FacebookSdk;

public class LoginActivity extends CoreActivity implements ViewPager.OnPageChangeListener {

    /**
     * Delay in milliseconds both before the first slide change and between later ones.
     */
    private static final int REQUEST_TIME = 3000;
    /**
     * Page index read from the intent; it is also reapplied on rotation, so after a rotation the
     * requested page shows, not the page the user last moved to.
     */
    private int openType = 0;
    private LoginFragment loginFragment = null;
    private RegisterFragment registerFragment = null;
    private ForgotPasswordFragment forgotPasswordFragment = null;
    private QPUpdateInfoFragment updateInfoFragment = null;
    private WrapContentNonSwipeViewPager viewPagerMain = null;
    private ESDKCallBack callBack = null;
    private AppCompatImageView imageLogo;
    private ViewPager viewPagerSlider = null;
    private LinearLayout layoutInspect = null;
    private PromoteImagesAdapter adapter = null;
    private Handler mHandler = new Handler();
    /**
     * mTotal is the number of promo pages. mIndex is the current slide, which both the runnable
     * and onPageSelected write, so auto-advance resumes from a page the user swiped to.
     */
    private int mTotal = 0, mIndex = 0;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first slide at the end: with mTotal 3 and mIndex 2, 3 >= 3 gives 0.
            // With no images the index stays 0.
            mIndex = mIndex + 1 >= mTotal ? 0 : mIndex + 1;

            if (viewPagerSlider != null) {
                viewPagerSlider.setCurrentItem(mIndex);
            }
            // Posts itself again, so the slider keeps turning every 3000 ms until onDestroy removes
            // the runnable.
            mHandler.postDelayed(mRunnable, REQUEST_TIME);
        }
    };
    private TextView textVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook require init this before using their api
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_login);

        this.callBack = ESdk.mCallBack;

        onApplyViewPager();

        onApplySlider();

        onApplyEvents();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so returning to this screen resets
        // the pager to the requested page, or to login (0) when the extra is missing.
        if (getIntent() != null) {
            openType = getIntent().getIntExtra("open_type", 0);
            moveTo(openType);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPagerMain.setCurrentItem(openType, true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPagerMain.setCurrentItem(openType, true);
        }
    }

    /**
     * Paints every indicator dot white and then dot n red, so exactly one dot is highlighted; an n
     * outside the child range leaves all of them white.
     */
    private void promoteImageSelected(int n) {
        try {
            int size = layoutInspect.getChildCount();
            for (int i = 0; i < size; i++) {
                layoutInspect.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_white));
                if (i == n) {
                    layoutInspect.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_red));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApplySlider() {
        viewPagerSlider = findViewById(R.id.view_pager);
        layoutInspect = findViewById(R.id.layout_inspect);

        adapter = new PromoteImagesAdapter(getSupportFragmentManager());
        viewPagerSlider.setAdapter(adapter);

        adapter.replaceAll(ESdk.getPromoteImages());

        // Only the slider registers this activity as a page listener, so onPageSelected positions
        // always refer to promo pages.
        viewPagerSlider.addOnPageChangeListener(this);

        mTotal = adapter.getCount();

        layoutInspect.removeAllViews();

        // Inflates one indicator dot per promo page, so dot indexes line up with slide positions.
        for (int i = 0; i < mTotal; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_inspect, layoutInspect, false);
            layoutInspect.addView(v);
        }

        promoteImageSelected(0);

        mHandler.postDelayed(mRunnable, REQUEST_TIME);
    }

    private void onApplyViewPager() {

        // The null checks below keep an already created fragment and its listener when this method
        // runs again.
        viewPagerMain = findViewById(R.id.view_pager_main);

        // login fragment
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setOnLoginListener(callBackListener);
        }

        // register fragment
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            registerFragment.setOnRegisterListener(callBackListener);
        }

        // forgot password fragment
        if (forgotPasswordFragment == null) {
            forgotPasswordFragment = new ForgotPasswordFragment();
            forgotPasswordFragment.setOnChangePassListener(callBackListener);
        }

        // update info
        if (updateInfoFragment == null) {
            updateInfoFragment = new QPUpdateInfoFragment();
            updateInfoFragment.setOnUpdateListener(callBackListener);
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // These indexes are what moveTo receives from the fragments (1 register, 2 forgot, 3
        // update info) and what onBackPressed tests for 3, so they must stay in this order.
        adapter.addFrag(0, loginFragment);
        adapter.addFrag(1, registerFragment);
        adapter.addFrag(2, forgotPasswordFragment);
        adapter.addFrag(3, updateInfoFragment);

        viewPagerMain.setAdapter(adapter);
        // Keeps all four pages alive off screen, so typed input survives switching pages.
        viewPagerMain.setOffscreenPageLimit(adapter.getCount());

        imageLogo = findViewById(R.id.image_logo);
        if (imageLogo != null) {
            ESDKAppConfig setting = ESdkProperties.getInstance().getAppConfig();

            if (setting != null) {
                String url = setting.getLogo();
                // A logo is loaded only when the URL is non-empty and differs, ignoring case, from
                // the bare resource base URL; otherwise the layout's default image stays.
                if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(NetworkEndPoint.getRESOURCE_URL())) {
                    GlideUtil.makeFitCenter(imageLogo, url);
                }
            }
        }

        setVersion();
    }

    private void setVersion() {
        try {
            textVersion = findViewById(R.id.text_version);
            // Prefixes the SDK version with "v", e.g. "1.2" shows as "v1.2".
            if (textVersion != null) textVersion.setText(String.format("v%s", ESdk.getSdkVersion()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApplyEvents() {

        // Closes the screen without calling the SDK callback.
        findViewById(R.id.image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.layout_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support page in a web view only when a support URL is configured;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(ESdk.getSupportUrl())) {
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    intent.putExtra(ESdkProperties.T_IS_CLOSED, true);
                    intent.putExtra(ESdkProperties.T_URL, ESdk.getSupportUrl());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Shared by all four pages. On success the user is forwarded only when both the callback and
     * the data are non-null, but the activity finishes either way. On failure the screen stays
     * open and shows the message.
     */
    private CallBack.RequestWith<ESDKUser, String> callBackListener = new CallBack.RequestWith<ESDKUser, String>() {

        @Override
        public void successful(ESDKUser data) {
            if (callBack != null && data != null) {
                callBack.onSuccess(data.toString());
            }
            finish();
        }

        @Override
        public void failure(String message) {
            showError(message, null);
        }
    };

    @Override
    public void onBackPressed() {

        int position = viewPagerMain.getCurrentItem();
        // The update-info page is reached only after a quick-play login has already succeeded (see
        // LoginFragment.playNow), so leaving it still reports the stored user as a success.
        if (position == 3) {
            callBack.onSuccess(ESdkProperties.getInstance().getUser().toString());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting slider runnable, which would otherwise keep running on the
        // handler after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Called by the fragments to switch pages with animation; n must be one of the adapter indexes
     * 0 to 3.
     */
    public void moveTo(int n) {
        viewPagerMain.setCurrentItem(n, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the auto-advance index and the dots with a manually swiped slide.
        mIndex = position;
        promoteImageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
