// Stands in for React Native's DevSupportManager: there is no packager or dev menu here.
package com.facebook.react.devsupport;

public class DevSupportManager {
    private final boolean mEnabled;

    public DevSupportManager(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getDevSupportEnabled() {
        return mEnabled;
    }

    /** No packager to load a new bundle from: nothing to reload. */
    public void handleReloadJS() {}

    /** No dev menu to show. */
    public void showDevOptionsDialog() {}
}
