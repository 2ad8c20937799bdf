/*
 * Shares one lazily built instance whose single stored listener is run by invokeMethod, letting
 * separate screens signal each other without holding direct references.
 */
package com.selronex.jianai.util;

public class ActivityFragmentCallBackS {  
      
    private OnMethodCallback mCallback;  
  
    static ActivityFragmentCallBackS mBridge;  
  
    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static ActivityFragmentCallBackS getInstance() {  
        if (mBridge == null)  
            mBridge = new ActivityFragmentCallBackS();  
        return mBridge;  
    }  
  
    public void invokeMethod() {  
        // Only the most recently registered listener runs; before any registration, nothing
        // happens.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
