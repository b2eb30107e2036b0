// Stands in for BeeCloud's BCCallback.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
