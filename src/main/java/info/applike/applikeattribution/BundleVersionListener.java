/*
 * Keeps an in-memory copy of settings read from a private SharedPreferences file. The copy is
 * filled in the constructor and refreshed on every broadcast the receiver gets. Callers read the
 * cached values through the getters, so they see whatever the last load found. Only getVersion is
 * exposed through BundleVersionProvider; the other getters are package-private.
 */
package info.applike.applikeattribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class BundleVersionListener extends BroadcastReceiver implements BundleVersionProvider {

    private final static String NAME = "applike-bundleloader";
    private final static String KEY_EXPERIMENT = "experiment";
    private final static String KEY_CURRENT_PATH = "current_path";
    private final static String KEY_CURRENT_HASH = "current_hash";
    private final static String KEY_VERSION = "version";
    private final static String KEY_APP_VERSION = "app_version";
    private final static String KEY_TEST_GROUP = "test_group";

    /**
     * These initial values are always overwritten by the constructor's load, so the defaults that
     * take effect are the ones in loadDataFromSharedPreferences.
     */
    @Nullable
    private String experiment = null;

    @Nullable
    private String currentPath = null;

    @Nullable
    private String currentHash = null;

    private int version = -1;
    private int appVersion = 0;
    private int testGroup = 0;

    BundleVersionListener(@NonNull Context context) {
        // Loading here lets the getters return stored values before any broadcast has arrived.
        this.loadDataFromSharedPreferences(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast triggers a full reread of all six keys; the intent's contents are not
        // used.
        this.loadDataFromSharedPreferences(context);
    }

    /**
     * Missing keys give null strings, version -1, and appVersion and testGroup 0.
     */
    private void loadDataFromSharedPreferences(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        this.experiment = prefs.getString(KEY_EXPERIMENT, null);
        this.currentPath = prefs.getString(KEY_CURRENT_PATH, null);
        this.currentHash = prefs.getString(KEY_CURRENT_HASH, null);
        this.version = prefs.getInt(KEY_VERSION, -1);
        this.appVersion = prefs.getInt(KEY_APP_VERSION, 0);
        this.testGroup = prefs.getInt(KEY_TEST_GROUP, 0);
    }

    @Nullable
    String getExperiment() {
        return this.experiment;
    }

    @Nullable
    String getCurrentPath() {
        return this.currentPath;
    }

    @Nullable
    String getCurrentHash() {
        return this.currentHash;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    int getAppVersion() {
        return this.appVersion;
    }

    int getTestGroup() {
        return this.testGroup;
    }
}
