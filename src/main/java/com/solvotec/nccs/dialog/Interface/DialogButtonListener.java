/*
 * Callback interface with separate handlers for a dialog's positive and negative buttons.
 */
package com.solvotec.nccs.dialog.Interface;

import android.view.View;

public interface DialogButtonListener {
    void positiveListener(View v);
    void negativeListener(View v);
}
