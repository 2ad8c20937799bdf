/*
 * Holds one public Toast reference, null until a caller assigns one.
 */
package com.selronex.jianai.view;

import android.widget.Toast;

public class ToastBoxer {

	public Toast toast = null;
	
}
