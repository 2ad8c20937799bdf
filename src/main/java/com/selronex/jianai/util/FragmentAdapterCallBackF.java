/*
 * Shared singleton, built on first getInstance, that relays one call from a fragment to an adapter
 * or back. Only the most recently set OnMethodCallback is kept, and invokeMethod skips it when
 * null.
 */
package com.selronex.jianai.util;

/**
 * fragment与adapter之间的方法回调
 */
public class FragmentAdapterCallBackF {

    static FragmentAdapterCallBackF mBridge;

    private OnMethodCallback mCallback;
    
    // 单例模式
    public static FragmentAdapterCallBackF getInstance() {
        if (mBridge == null) {
            mBridge = new FragmentAdapterCallBackF();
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
