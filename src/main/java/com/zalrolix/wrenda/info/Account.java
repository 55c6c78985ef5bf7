/*
 * Reads the login state and the address book from AppPreferences on every call, so nothing is
 * cached and a change to either key shows at the next call. Login depends on the email alone.
 */
package com.zalrolix.wrenda.info;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrolix.wrenda.tools.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sign-in service: the account is what the app has stored, the email under the
 * AppPreferences key "account_email" (none = logged out) and the address book as JSON under
 * "account_address_book" ({"addresses":[{...}], "selected":0}).
 */
public class Account {
    public static boolean hasLogin() {
        return !TextUtils.isEmpty(getEmail());
    }

    public static String getEmail() {
        return AppPreferences.instance().getString("account_email", null);
    }

    public static boolean hasAddress() {
        return !getAddressBook().addresses.isEmpty();
    }

    /**
     * Parses the stored JSON on each call into a new object. The "{}" default gives an empty
     * address list and selected -1, so hasAddress is false.
     */
    public static AddressBook getAddressBook() {
        return new Gson().fromJson(AppPreferences.instance().getString("account_address_book", "{}"), AddressBook.class);
    }

    public static class AddressBook {
        private List<Map<String, String>> addresses = new ArrayList<>();
        private int selected = -1;

        public Map<String, String> getSelected() {
            // With two addresses, 0 and 1 return an entry, while the default -1 or a stale 2
            // return null.
            return selected >= 0 && selected < addresses.size() ? addresses.get(selected) : null;
        }
    }
}
