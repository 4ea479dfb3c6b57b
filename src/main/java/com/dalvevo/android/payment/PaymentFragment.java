/*
 * Lists payments for the user to pick. onCreateView sets up the RecyclerView with a
 * PaymentAdapter, and onStart requests payments from NetworkManager with an optional payload. The
 * callback then fills the adapter or shows an error on the host activity. A tapped row is looked
 * up in the adapter and, when the app config enables it, passed to the host's buy method; the host
 * must be a UserActivity.
 */
package com.dalvevo.android.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.internal.ui.pager.RecyclerItemClickListener;
import com.dalvevo.android.user.UserActivity;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.UiUtil;

import java.util.List;

public class PaymentFragment extends CoreFragment implements RecyclerItemClickListener.OnItemClickListener {

    public static final String TAG = PaymentFragment.class.getSimpleName();

    private PaymentAdapter adapter = null;
    private RecyclerView recyclerView = null;

    public static PaymentFragment getInstance() {
        return new PaymentFragment();
    }

    /**
     * The payload goes into the fragment arguments and is read back in onStart.
     */
    public static PaymentFragment getInstance(String payload) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("payload", payload);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        UiUtil.makePaymentView(getOwnActivity(), recyclerView, CommonUtil.isOrientationPortrait(getOwnActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        // The adapter is kept across view recreation, so rows already loaded stay; its orientation
        // flag is the one from its first creation.
        if (adapter == null) {
            adapter = new PaymentAdapter(CommonUtil.isOrientationPortrait(getOwnActivity()));
        }
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no arguments the payload stays empty; if arguments exist without the key, getString
        // returns null.
        String payload = "";
        Bundle bundle = getArguments();
        if(bundle != null){
            payload = bundle.getString("payload");
        }
        // Runs on every start, so returning to the fragment fetches the list again.
        NetworkManager.connect().getPayments(payload, paymentCallback);
    }

    @Override
    protected UserActivity getOwnActivity() {
        // The cast throws if any other activity hosts the fragment.
        return (UserActivity) getActivity();
    }

    CallBack.RequestWith<List<ESDKPayment>, String> paymentCallback = new CallBack.RequestWith<List<ESDKPayment>, String>() {
        @Override
        public void successful(final List<ESDKPayment> data) {
            try {
                // A null or empty result leaves the current rows as they are.
                if(data != null && !data.isEmpty()) {
                    adapter.replaceAll(data);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void failure(String error) {
            try {
                // Exceptions are swallowed, for example when the fragment is no longer attached
                // and getActivity returns null.
                getOwnActivity().showError(error, null);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        ESDKPayment payment = adapter.getItem(position);
        if(payment != null) {
            ESDKAppConfig config = ESdkProperties.getInstance().getAppConfig();
            // Buying needs a loaded config with setting05 on; otherwise the tap does nothing.
            if(config != null && config.isSetting05()) {
                getOwnActivity().buy(payment.getId(), payment.getPrice(), payment.getCurrency());
            }
        } else {
            // Reached when getItem returns null, e.g. for a position outside the loaded list.
            getOwnActivity().showError(getString(R.string.str_st_wrong), null);
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
