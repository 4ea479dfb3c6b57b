package com.dalvevo.android.payment.inapp;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the billing service reports as owned.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
