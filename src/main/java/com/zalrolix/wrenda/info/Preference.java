/*
 * Supplies one install id kept in AppPreferences and created on the first request.
 */
package com.zalrolix.wrenda.info;

import com.zalrolix.wrenda.tools.AppPreferences;

import java.util.UUID;

public class Preference {
    /**
     * An id made on first use and kept for the life of the install.
     */
    public static String getInstallID() {
        String id = AppPreferences.instance().getString("install_id", null);
        // Only the first call stores a random UUID, and later calls read it back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            AppPreferences.instance().putString("install_id", id);
        }
        return id;
    }
}
