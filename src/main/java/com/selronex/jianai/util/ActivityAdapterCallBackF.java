/*
 * A lazily created static singleton through which one side registers a single OnMethodCallback and
 * the other triggers it. Setting a callback replaces the previous one, and invokeMethod does
 * nothing while none is set.
 */
package com.selronex.jianai.util;

/**
 * Activity与adapter之间的方法回调
 */
public class ActivityAdapterCallBackF {

    static ActivityAdapterCallBackF mBridge;

    private OnMethodCallback mCallback;
    
    // 单例模式
    public static ActivityAdapterCallBackF getInstance() {
        if (mBridge == null) {
            mBridge = new ActivityAdapterCallBackF();
        }
        return mBridge;
    }
    
    public void invokeMethod() {
        if (mCallback != null) {
            mCallback.doMethod();
        }
    }
    
    public void setOnMethodCallback(OnMethodCallback callback) {
        mCallback = callback;
    }
    
    public interface OnMethodCallback {
        public void doMethod();
    }
}
