/*
 * Adds nothing to BaseNccsDiaolg; it is that cancelable two-button dialog.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;

/**
 * <p>@Description: 跳转Pay板dialog
 */
public class GoPaypalDialog extends BaseNccsDiaolg {

    public GoPaypalDialog(Context context) {
        super(context);
    }
}
