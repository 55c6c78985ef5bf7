/*
 * Callback through which DeveloperPreferences.update signals that its request is over.
 */
package com.zalrolix.wrenda.info;

public interface IDeveloperPreferencesListener {
    /**
     * DeveloperPreferences.update has an answer, or failed: isReady() tells which.
     */
    void dataReadyNow();
}
