/*
 * Holds a single Toast reference in a public, initially null field.
 */
package com.selronex.jianai.activity;

import android.widget.Toast;

public class ToastBoxer {
    public Toast toast = null;

    ToastBoxer() {}
}
