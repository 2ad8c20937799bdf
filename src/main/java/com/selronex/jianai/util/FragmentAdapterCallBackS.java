/*
 * Connects one sender and one receiver through a lazily created static instance: the receiver
 * stores a listener, and invokeMethod runs it on demand.
 */
package com.selronex.jianai.util;

public class FragmentAdapterCallBackS {  
      
    private OnMethodCallback mCallback;  
  
    static FragmentAdapterCallBackS mBridge;  
  
    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static FragmentAdapterCallBackS getInstance() {  
        if (mBridge == null)  
            mBridge = new FragmentAdapterCallBackS();  
        return mBridge;  
    }  
  
    public void invokeMethod() {  
        // Without a stored listener the call returns quietly; storing another replaces the earlier
        // one.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
