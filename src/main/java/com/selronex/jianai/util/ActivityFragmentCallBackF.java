/*
 * Keeps one OnMethodCallback in a lazily created static instance so an Activity and a Fragment can
 * reach each other. invokeMethod runs the last registered callback, or nothing if none or null was
 * set.
 */
package com.selronex.jianai.util;

/**
 * Activity与Fragment之间的方法回调
 */
public class ActivityFragmentCallBackF {

    static ActivityFragmentCallBackF mBridge;

    private OnMethodCallback mCallback;
    
    // 单例模式
    public static ActivityFragmentCallBackF getInstance() {
        if (mBridge == null) {
            mBridge = new ActivityFragmentCallBackF();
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
