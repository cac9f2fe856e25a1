/*
 * Shows a choice dialog with an icon, title, message, a radio group of modes and OK/cancel
 * buttons. Like InputDialog, it replaces the BaseNccsDiaolg layout with its own and binds its own
 * views. The caller reads the choice through getRadioGroup. OK passes the dialog to a listener
 * when one is set and otherwise just closes it, and cancel always closes it.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;

public class SelectDialog extends BaseNccsDiaolg {


    private ImageView DialogIcon;

    private TextView DialogTitle, DialogContent;
    private TextView DialogOk, DialogCancel;

    /**确定按钮点击监听*/
    private DialogBtnOkListener listener;

    private RadioGroup rgMode;
    public SelectDialog(Context context) {
        super(context);

        // Replaces the parent's layout; the views bound next are the ones on screen.
        setContentView(R.layout.dialog_select);
        this.bindviews();
        DialogIcon.setImageResource(R.drawable.warning_icon);
    }

    /**
     * @param context
     * @param iconID        DialogIcon-Icon
     * @param dialogtitleID Dialog 中dialog_title Text
     * @param content       Dialog中 tv_dialog_content Text
     */
    public SelectDialog(Context context, int iconID, int dialogtitleID, int content) {
        // Delegates first so the views exist; the arguments are a drawable id and two string
        // resource ids.
        this(context);
        DialogIcon.setImageResource(iconID);
        DialogTitle.setText(dialogtitleID);
        DialogContent.setText(content);
    }

    /**
     * 隐藏取消按钮
     */
    public void hideCancelButton(){
        this.DialogCancel.setVisibility(View.GONE);
    }

    private void bindviews() {
        DialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        DialogTitle = (TextView) findViewById(R.id.dialog_title);
        DialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        rgMode = (RadioGroup)findViewById(R.id.rg_mode);
        DialogOk = (TextView) findViewById(R.id.tv_up);
        DialogCancel = (TextView) findViewById(R.id.tv_down);
        // Preselects the rb_number option, so an item is checked before the user touches the
        // group.
        rgMode.check(R.id.rb_number);

        DialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(SelectDialog.this);
                } else {
                    SelectDialog.this.dismiss();
                }
            }
        });
        DialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectDialog.this.dismiss();
            }
        });

    }
    /**
     * Returns the group itself, so callers can read getCheckedRadioButtonId or change the
     * selection.
     */
    public RadioGroup getRadioGroup(){
        return rgMode;
    }
    public void setOnBtnOkClickListener(DialogBtnOkListener listener) {
        this.listener = listener;
    }

    public void setDialogIcon(int ResID) {
        DialogIcon.setImageResource(ResID);
    }

    public void setDialogTitle(int ResId) {
        DialogTitle.setText(ResId);
    }

    public void setDialogContent(int ResId) {
        DialogContent.setText(ResId);
    }

    /**
     * Has the same effect as setOnBtnOkClickListener; the last call wins.
     */
    public void setOnDialogBtnOKClickListener(DialogBtnOkListener listener) {
        this.listener = listener;
    }
}
