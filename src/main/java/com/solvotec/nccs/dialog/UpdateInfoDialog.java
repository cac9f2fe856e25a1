/*
 * Adds no behaviour to BaseNccsDiaolg; it is that cancelable two-button dialog under another type.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;

/**
 * <p>@Title:       升级框
 * <p>@Description: 升级框Dialog
 */
public class UpdateInfoDialog extends BaseNccsDiaolg  {

    public UpdateInfoDialog(Context context) {
        super(context);
    }

}
