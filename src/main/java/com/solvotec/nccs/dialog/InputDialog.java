/*
 * Shows a text-entry dialog with an icon, title, message and OK/cancel buttons, and lets the
 * caller read or preset the typed text. It builds on BaseNccsDiaolg but swaps that layout for its
 * own and binds its own views, so the fields here are the ones shown. OK hands the dialog to a
 * listener, which decides whether to close it; without a listener, OK closes it. Cancel always
 * closes it without calling anything.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;

public class InputDialog extends BaseNccsDiaolg {


    private ImageView DialogIcon;
    private EditText DialogInput;
    private TextView DialogTitle, DialogContent;
    private TextView DialogOk, DialogCancel;

    /**确定按钮点击监听*/
    private DialogBtnOkListener listener;

    public InputDialog(Context context) {
        super(context);

        // Replaces the layout the parent constructor inflated. The parent wired its click handling
        // to the replaced views, so the buttons shown here get their own listeners in bindviews.
        setContentView(R.layout.dialog_input);
        this.bindviews();
        DialogIcon.setImageResource(R.drawable.warning_icon);
    }

    /**
     * @param context
     * @param iconID        DialogIcon-Icon
     * @param dialogtitleID Dialog 中dialog_title Text
     * @param content       Dialog中 tv_dialog_content Text
     */
    public InputDialog(Context context, int iconID, int dialogtitleID, int content) {
        // Runs the one-argument constructor first so the views exist before the icon, title and
        // message are set; the arguments are a drawable id and two string resource ids.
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
        DialogInput = (EditText) findViewById(R.id.et_input);
        DialogOk = (TextView) findViewById(R.id.tv_up);
        DialogCancel = (TextView) findViewById(R.id.tv_down);

        DialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the dialog itself, so it can read getDialogInput and
                    // call dismiss once the input is accepted.
                    listener.click(InputDialog.this);
                } else {
                    InputDialog.this.dismiss();
                }
            }
        });
        DialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes with dismiss, so no cancel listener fires.
                InputDialog.this.dismiss();
            }
        });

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

    public String getDialogInput() {
        // Returns the text exactly as typed, without trimming.
        return DialogInput.getText().toString();
    }

    /**
     * Caps the characters typed at maxems; setMaxEms also caps the field's width in ems.
     */
    public void setMaxLength(int maxems) {
        if (DialogInput != null) {
            DialogInput.setMaxEms(maxems);
            DialogInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxems)});
        }
    }

    public void setDialogContent(int ResId) {
        DialogContent.setText(ResId);
    }

    public void setDialogInput(String input) {
        this.DialogInput.setText(input);
    }

    /**
     * Has the same effect as setOnBtnOkClickListener; whichever is called last wins.
     */
    public void setOnDialogBtnOKClickListener(DialogBtnOkListener listener) {
        this.listener = listener;
    }
}
