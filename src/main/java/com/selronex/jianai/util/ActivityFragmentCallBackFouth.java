/*
 * A static, lazily built singleton that stores one OnMethodCallback. Registering a callback
 * overwrites any earlier one, and invokeMethod calls it, returning quietly when no callback or a
 * null one is held.
 */
package com.selronex.jianai.util;

/**
 * Activity与Fragment之间的方法回调
 */
public class ActivityFragmentCallBackFouth {

    static ActivityFragmentCallBackFouth mBridge;

    private OnMethodCallback mCallback;
    
    // 单例模式
    public static ActivityFragmentCallBackFouth getInstance() {
        if (mBridge == null) {
            mBridge = new ActivityFragmentCallBackFouth();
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
