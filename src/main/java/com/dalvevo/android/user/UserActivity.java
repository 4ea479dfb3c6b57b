/*
 * Hosts the account screens and the in-app purchase flow. onCreate reads the intent extras and
 * builds three content fragments (account info, password change, payment), a footer menu and a
 * header. onStart then sets up billing and shows the content fragment chosen by the open_type
 * extra. Menu clicks and the moveTo methods swap the content fragment by its index in the shared
 * fragments list. buy launches a purchase, then consumes, verifies and records it locally, reports
 * it to the ESdk callback captured in onCreate and finishes. onActivityResult, the billing
 * broadcast receiver and onDestroy keep the billing helper in step with the activity lifecycle.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.ui.base.CoreActivity;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.payment.PaymentFragment;
import com.dalvevo.android.payment.inapp.IabBroadcastReceiver;
import com.dalvevo.android.payment.inapp.IabHelper;
import com.dalvevo.android.payment.inapp.IabResult;
import com.dalvevo.android.payment.inapp.PaymentUtil;
import com.dalvevo.android.payment.inapp.Purchase;
import com.dalvevo.android.util.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends CoreActivity implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = UserActivity.class.getSimpleName();
    /**
     * Passed to launchPurchaseFlow, and matched again when onActivityResult hands the result to
     * mHelper.
     */
    static final int RC_REQUEST = 10001; // 구매 흐름 요청 코드
    private AppCompatImageView imageAppIcon;
    private TextView textAppName;

    //fragments
    private List<CoreFragment> fragments = null;
    /**
     * Footer menu whose click positions are used directly as indices into fragments, so the list
     * order must match the menu: 0 account, 1 password change, 2 payment.
     */
    private MenuFragment menuFragment = null;
    private HeaderFragment headerFragment = null;
    private PaymentFragment paymentFragment = null;
    private ChangePassFragment changePassFragment = null;
    private AccountFragment accountInfoFragment = null;
    /**
     * Created only after billing setup succeeds, so it stays null if setup fails or never
     * finishes, and onDestroy then skips unregistering.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Read from the open_type extra with a default of 0. onStart maps 0, 1 and 2 to account,
     * password change and payment; any other value leaves the first fragment that setDefault
     * showed.
     */
    private int openType;
    /**
     * Developer payload from the intent. It must be read before PaymentFragment is created, and it
     * is also passed to launchPurchaseFlow.
     */
    String payload;

    /**
     * External listener copied from ESdk.mCallBack in onCreate. Every report to it is
     * null-checked, so the screen also works without one.
     */
    ESDKCallBack callBack = null;
    /**
     * Billing helper, recreated in each onStart and set to null in onDestroy. The pending setup
     * callback and receivedBroadcast depend on that null state.
     */
    IabHelper mHelper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Captured once here, so a later reassignment of ESdk.mCallBack is not seen by this
        // activity.
        callBack = ESdk.mCallBack;
        // Views and fragments must exist before onStart indexes into fragments.
        onApplyViews();
        onApplyEvents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts asynchronous billing setup; the fragment switch below does not wait for it to
        // finish.
        inAppSetup();
        // Shows the first fragment before the switch, so for openType 0 the switch repeats the
        // same replace.
        setDefault();
        switch (openType) {
            case 0:
                moveToAccountInfo();
                break;
            case 1:
                moveToChangePass();
                break;
            case 2:
                moveToPayment();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On every handled configuration change, returns the content area to the first fragment
        // (account info), whatever was shown before.
        setDefault();
    }

    /**
     * Does nothing on a null or empty list; otherwise it replaces the content with index 0, tagged
     * by its toString.
     */
    private void setDefault() {
        if (fragments != null && fragments.size() > 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragments.get(0), fragments.get(0).toString()).commit();
        }
    }

    /**
     * Shared by the account and password-change fragments. Success forwards the data and closes
     * the activity; failure logs and forwards the error but keeps the screen open for another try.
     */
    private CallBack.RequestWith<String, String> callBackListener = new CallBack.RequestWith<String, String>() {
        @Override
        public void successful(String data) {
            if (callBack != null) {
                callBack.onSuccess(data);
            }
            finish();
        }

        @Override
        public void failure(String error) {
            LoggerUtil.e(TAG, error);
            if (callBack != null) {
                callBack.onFailure(error);
            }
        }
    };

    private void onApplyViews() {
        textAppName = findViewById(R.id.text_app_name);
        imageAppIcon = findViewById(R.id.image_app_logo);

        openType = getIntent().getIntExtra("open_type", 0);
        payload = getIntent().getStringExtra(ESdkDefine.PAYMENT_PAYLOAD);

        // The reused list is cleared so that repeated calls do not append duplicates; the add
        // order below fixes the indices 0, 1 and 2.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();

        if (accountInfoFragment == null) {
            accountInfoFragment = new AccountFragment();
        }
        accountInfoFragment.setOnChangeListener(callBackListener);
        fragments.add(accountInfoFragment);

        if (changePassFragment == null) {
            changePassFragment = new ChangePassFragment();
        }
        changePassFragment.setOnChangeListener(callBackListener);
        fragments.add(changePassFragment);

        // Created once with the payload read above; unlike the other two fragments it gets no
        // change listener.
        if (paymentFragment == null) {
            paymentFragment = PaymentFragment.getInstance(payload);
        }

        fragments.add(paymentFragment);

        /** footer */
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
        }
        // The position is used as a list index. An out-of-range position throws, the exception is
        // printed, and the current fragment stays in place.
        menuFragment.setOnMenuItemClickListener(new MenuFragment.OnMenuItemClick() {
            @Override
            public void onMenuItem(Integer position, Integer isSelected) {
                try {
                    UserActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragments.get(position), fragments.get(position).toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Header and footer go into their own containers, separate from layout_fragment, where the
        // content fragments are swapped.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_footer, menuFragment, MenuFragment.TAG).commit();

        /** header */
        if (headerFragment == null) {
            headerFragment = new HeaderFragment();
        }
        this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_header, headerFragment, HeaderFragment.TAG).commit();

        // Sets the initial content, which onStart replaces again according to openType.
        moveToAccountInfo();
    }

    /**
     * Each moveTo method replaces the content with a fixed fragments index and passes a number to
     * the menu's setClick. Exceptions, such as a call before onApplyViews built the list, are
     * printed and ignored.
     */
    public void moveToAccountInfo() {
        try {
            UserActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragments.get(0), fragments.get(0).toString()).commit();

            menuFragment.setClick(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveToChangePass() {
        try {
            UserActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragments.get(1), fragments.get(1).toString()).commit();
            menuFragment.setClick(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveToPayment() {
        try {
            UserActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragments.get(2), fragments.get(2).toString()).commit();
            menuFragment.setClick(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the billing purchase for item with RC_REQUEST and the payload; price and currency are
     * only carried through to verification and event reporting. A successful purchase is consumed
     * and verified, and a failed one goes to onFailure with the result text. If mHelper is null or
     * the launch throws, the exception message goes to onFailure.
     */
    public void buy(final String item, final String price, final String currency) {
        try {
            mHelper.launchPurchaseFlow(this, item, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isSuccess()) {
                        // Consumption starts asynchronously, and verification runs right after it
                        // without waiting.
                        PaymentUtil.consumeAsync(mHelper, purchase);
                        verifyPayment(item, purchase, price, currency);
                    } else {
                        String err = "ERROR purchasing: " + result;
                        if (callBack != null)
                            callBack.onFailure(err);
                        LoggerUtil.e(TAG, err);
                    }
                }
            }, payload); // 개발자 페이로드
        } catch (Exception e) {
            if (callBack != null)
                callBack.onFailure(e.getMessage());
        }
    }

    /**
     * Shows progress while PaymentUtil checks the purchase. On success it stores the purchase JSON
     * with the current time and item details, sends the in-app event, reports the data and
     * finishes. On failure it only hides progress and shows the error, so the external callback is
     * not told.
     */
    private void verifyPayment(final String item, final Purchase purchase, final String price, final String currency) {
        showProgress(true);
        PaymentUtil.verifyPayment(purchase, new CallBack.RequestWith<String, String>() {
            @Override
            public void successful(String data) {
                showProgress(false);
                PaymentKit.getInstance().setPaymentSuccess(System.currentTimeMillis(), purchase.getOriginalJson(), item, price, currency); // 성공시 로컬
                AppFlyer.pushInApp(UserActivity.this, item, price, currency);// 인앱 결제 이벤트 전송
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
                finish();
            }

            @Override
            public void failure(String error) {
                showProgress(false);
                showError(error, null);

            }
        });
    }

    /**
     * When mHelper is null, neither mHelper nor super sees the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 구매 흐름의 결과는 mHelper가 먼저 처리한다
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 활동에서 처리되지 않은 기타 데이터 처리
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The close control is optional in the layout, hence the null check. Tapping it finishes the
     * activity without calling the external callback.
     */
    private void onApplyEvents() {
        View view = findViewById(R.id.image_view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActivity.this.finish();
                }
            });
        }
    }

    /**
     * Gives the helper the publish key from resources. After a successful setup it queries
     * inventory once and registers a receiver, with this activity as its listener, for
     * purchase-change broadcasts.
     */
    private void inAppSetup() {
        mHelper = new IabHelper(UserActivity.this, getString(R.string.publish_key));
        // 디버그 로그는 끈다
        mHelper.enableDebugLogging(false);
        // 설정은 비동기로 진행되고 끝나면 리스너가 호출된다
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                try {
                    if (!result.isSuccess())
                        // 설정 실패
                        return;
                    // 그 사이 mHelper가 해제되었으면 아무것도 하지 않는다
                    if (mHelper == null) {
                        return;
                    } else {

                        mHelper.queryInventoryAsync(PaymentUtil.addQueryInventoryFinishedListener(mHelper));

                        // 구매 변경 알림을 받기 위해 수신기를 등록한다
                        mBroadcastReceiver = new IabBroadcastReceiver(UserActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver before disposing of the helper. mHelper is then set to null so
        // that a setup callback still pending returns early.
        try {
            if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // IabBroadcastListener 인터페이스의 구현.
    @Override
    public void receivedBroadcast() {
        // 구매 변경 알림을 받으면 재고를 다시 조회한다
        try {
            // mHelper may already be null after onDestroy; the resulting exception is caught and
            // printed.
            mHelper.queryInventoryAsync(PaymentUtil.addQueryInventoryFinishedListener(mHelper));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
