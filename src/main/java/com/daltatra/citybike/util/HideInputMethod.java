/*
 * Hides the soft keyboard for the window holding the given EditText, asking the input method
 * service through the application context with no flags.
 */
package com.daltatra.citybike.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;


public class HideInputMethod {
    public static void hideMethod(Context mContext,EditText mEditText){
        ((InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }



}
