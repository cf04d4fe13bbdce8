// Stand-in for the Sophix hot-fix SDK's SophixManager: takes the app's settings; with no patch server, every load reports that no patch was loaded.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    /** Code reported when no patch was loaded (1 and 12 mean a patch was loaded / preloaded). */
    private static final int CODE_NO_PATCH = 6;
    private static final SophixManager INSTANCE = new SophixManager();

    private String appVersion;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        report();
    }

    public void queryAndLoadNewPatch() {
        report();
    }

    private void report() {
        if (listener != null) {
            listener.onLoad(0, CODE_NO_PATCH, "no patch server: app version " + appVersion + " runs unpatched", 0);
        }
    }
}
