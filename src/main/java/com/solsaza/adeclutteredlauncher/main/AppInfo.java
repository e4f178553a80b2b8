package com.solsaza.adeclutteredlauncher.main;

import android.content.ComponentName;

/**
 * One row of the app list. nomatch is false for an app, true for the no-match row and null for
 * the "None" row; the last two have no component.
 */
public class AppInfo {
    ComponentName componentName;
    String label;
    Boolean nomatch;

    AppInfo(ComponentName componentName, String label, Boolean nomatch) {
        this.componentName = componentName;
        this.label = label;
        this.nomatch = nomatch;
    }

    String getPackageName() {
        return componentName == null ? null : componentName.getPackageName();
    }

    String getClassName() {
        return componentName == null ? null : componentName.getClassName();
    }
}
