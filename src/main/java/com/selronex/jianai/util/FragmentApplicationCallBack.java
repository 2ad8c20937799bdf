/*
 * Holds a single listener on a shared static instance so code elsewhere can trigger it through
 * invokeMethod, without the caller and receiver referencing each other.
 */
package com.selronex.jianai.util;

public class FragmentApplicationCallBack {  
    
    private OnMethodCallback mCallback;  
  
    static FragmentApplicationCallBack mBridge;  

    public interface OnMethodCallback {  
        public void doMethod();  
    }  
      
    public static FragmentApplicationCallBack getInstance() {  
        if (mBridge == null)  
            mBridge = new FragmentApplicationCallBack();  
        return mBridge;  
    }  

    public void invokeMethod() {  
        // Safe to call before registration, when it does nothing; only the last listener set will
        // run.
        if (mCallback != null)  
            mCallback.doMethod();  
    }  
  
    public void setOnMethodCallback(OnMethodCallback callback) {  
        mCallback = callback;  
    }  
}
