/*
 * Holds the shipping address of the current checkout in one eagerly created instance; the map is
 * kept by reference exactly as given, and it stays null until the first put.
 */
package com.alnoro.freeprints;

import java.util.Map;

/**
 * The checkout in progress: the address the order ships to (the fields of an address book entry).
 */
public class CheckoutManager {
    private static final CheckoutManager sInstance = new CheckoutManager();

    private Map<String, String> shippingAddress;

    public static CheckoutManager getInstance() {
        return sInstance;
    }

    public Map<String, String> getShippingAddress() {
        return shippingAddress;
    }

    public void putShippingAddress(Map<String, String> address) {
        shippingAddress = address;
    }
}
