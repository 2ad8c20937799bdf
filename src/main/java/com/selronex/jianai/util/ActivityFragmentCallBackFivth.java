/*
 * Relays a single no-argument signal through a shared static instance: a receiver registers a
 * listener once, and any caller holding getInstance() can trigger it later.
 */
package com.selronex.jianai.util;

public class ActivityFragmentCallBackFivth {  
      
    private OnMethodCallback mCallback;  
  
    static ActivityFragmentCallBackFivth mBridge;  
  
    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static ActivityFragmentCallBackFivth getInstance() {  
        if (mBridge == null)  
            mBridge = new ActivityFragmentCallBackFivth();  
        return mBridge;  
    }  
  
    public void invokeMethod() {  
        // A null listener, whether never set or cleared by passing null, turns this call into a
        // no-op.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
