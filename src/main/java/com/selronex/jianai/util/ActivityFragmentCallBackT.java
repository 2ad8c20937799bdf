/*
 * Lazily creates one shared instance holding a single OnMethodCallback. A caller registers it with
 * setOnMethodCallback, and a later invokeMethod runs it. A missing or null callback makes
 * invokeMethod a no-op.
 */
package com.selronex.jianai.util;

/**
 * Activity与Fragment之间的方法回调
 */
public class ActivityFragmentCallBackT {

    static ActivityFragmentCallBackT mBridge;

    private OnMethodCallback mCallback;
    
    // 单例模式
    public static ActivityFragmentCallBackT getInstance() {
        if (mBridge == null) {
            mBridge = new ActivityFragmentCallBackT();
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
