// Stand-in for the Sophix hot-fix SDK's SophixApplication: creates the Application named by the subclass's nested @SophixEntry class and hands it attachBaseContext and onCreate.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    /** The application named by @SophixEntry, created in attachBaseContext. */
    public Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry entry = nested.getAnnotation(SophixEntry.class);
            if (entry == null) continue;
            try {
                realApplication = entry.value().getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(realApplication, base);
            } catch (Exception e) {
                throw new IllegalStateException("cannot start " + entry.value(), e);
            }
            return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
        }
    }
}
