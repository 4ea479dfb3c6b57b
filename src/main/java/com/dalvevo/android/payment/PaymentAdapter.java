/*
 * Shows payment options in a RecyclerView. replaceAll loads a list of ESDKPayment, and each row
 * shows a formatted price with its currency and an icon. getItem lets the click handler fetch the
 * payment at a tapped position. Row height depends on the orientation flag passed at construction.
 */
package com.dalvevo.android.payment;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.storage.GlideUtil;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private List<ESDKPayment> mData;
    /**
     * Set once by the constructor and read for every new row.
     */
    private boolean mIsPortrait;

    PaymentAdapter(boolean isPortrait) {
        mData = new ArrayList<>();
        mIsPortrait = isPortrait;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inapp, parent, false);
        if(mIsPortrait) {
            // In portrait each row is a quarter of the screen width tall, e.g. a 1080 px wide
            // screen gives 270 px rows; in landscape rows wrap their content.
            itemLayoutView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.getScreenWidth(parent.getContext()) / 4));
        } else {
            itemLayoutView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new PaymentViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        if(mData != null && mData.size() > 0) {
            ESDKPayment payment = mData.get(position);
            if (payment != null) {
                holder.bind(payment.getPrice(), payment.getCurrency(), payment.getIcon());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them. Every accepted
     * call redraws all rows.
     */
    void replaceAll(List<ESDKPayment> data){
        if(data != null) {
            if(mData == null){
                mData = new ArrayList<>();
            }
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null instead of throwing when the position is outside the list, after printing the
     * stack trace.
     */
    ESDKPayment getItem(int position) {
        ESDKPayment payment = null;
        try {
            payment = mData.get(position);
        } catch (Exception e){
            e.printStackTrace();
        }
        return payment;
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView textPrice;
        AppCompatImageView imageView;
        PaymentViewHolder(View itemView) {
            super(itemView);
            textPrice = itemView.findViewById(R.id.text_price);
            imageView = itemView.findViewById(R.id.image_view);
        }

        void bind(String price, String currency, String icon) {
            try {
                // A whole-number price such as "1500" is parsed and passed through
                // UiUtil.formatWithComma; a price that does not parse as a long, such as "9.99",
                // falls back to the raw string.
                textPrice.setText(String.format("%s %s", UiUtil.formatWithComma(Long.parseLong(price)), currency));
            } catch (Exception e) {
                textPrice.setText(String.format("%s %s", price, currency));
            }
            GlideUtil.makeFitCenter(imageView, icon);
        }
    }
}
