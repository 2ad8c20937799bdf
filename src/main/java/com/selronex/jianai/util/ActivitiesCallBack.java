/*
 * Keeps one process-wide listener in a lazily created static instance, so one component registers
 * with setOnMethodCallback and another fires it through invokeMethod.
 */
package com.selronex.jianai.util;

public class ActivitiesCallBack {  
      
    private OnMethodCallback mCallback;  
  
    static ActivitiesCallBack mBridge;  
  
    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static ActivitiesCallBack getInstance() {  
        if (mBridge == null)  
            mBridge = new ActivitiesCallBack();  
        return mBridge;  
    }  
  
    public void invokeMethod() {  
        // Does nothing until a listener is registered; each new registration replaces the previous
        // one.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
