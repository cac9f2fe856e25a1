/*
 * Callback interface that receives the dialog whose OK button was pressed.
 */
package com.solvotec.nccs.dialog.Interface;

import android.app.Dialog;

public interface DialogBtnOkListener {
    void click(Dialog dialog);
}
