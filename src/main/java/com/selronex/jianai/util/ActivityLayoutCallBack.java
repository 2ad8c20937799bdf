/*
 * Acts as a one-slot event bridge: setOnMethodCallback stores a listener on the shared instance
 * from getInstance, and invokeMethod calls it if present.
 */
package com.selronex.jianai.util;

public class ActivityLayoutCallBack {
    private OnMethodCallback mCallback;  
    
    static ActivityLayoutCallBack mBridge;  

    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static ActivityLayoutCallBack getInstance() {  
        if (mBridge == null)  
            mBridge = new ActivityLayoutCallBack();  
        return mBridge;  
    }  

    public void invokeMethod() {  
        // Calls made before registration are silently dropped rather than queued.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
