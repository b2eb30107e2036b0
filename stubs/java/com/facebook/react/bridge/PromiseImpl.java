// Stands in for React Native's PromiseImpl: a Promise over a resolve and a reject Callback.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback mResolve, mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (mResolve != null) mResolve.invoke(value);
        mResolve = mReject = null;
    }

    @Override
    public void reject(String code, String message) {
        if (mReject != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", code);
            error.putString("message", message);
            mReject.invoke(error);
        }
        mResolve = mReject = null;
    }
}
