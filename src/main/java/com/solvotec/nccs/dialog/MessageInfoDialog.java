/*
 * Shows a one-button message dialog with an icon, title and body text. Both constructors inflate
 * the same layout and bind the views; the four-argument one also fills the icon, title and body
 * from resource ids. The button hands the dialog to a listener when one is set, leaving closing to
 * that listener, and otherwise closes the dialog itself.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;

public class MessageInfoDialog extends BaseDialog {


    private ImageView DialogIcon;

    private TextView DialogTitle, DialogContent;
    private Button DialogOk;

    /**确定按钮点击监听*/
    private DialogBtnOkListener listener;

    public MessageInfoDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_message_info);
        this.bindviews();
    }

    /**
     * @param context
     * @param iconID     DialogIcon-Icon
     * @param dialogtitleID Dialog 中dialog_title Text
     * @param content    Dialog中 tv_dialog_content Text
     */
    public MessageInfoDialog(Context context, int iconID, int dialogtitleID, int content) {
        super(context);

        setContentView(R.layout.dialog_message_info);
        bindviews();

        // The arguments are resource ids: a drawable for the icon and strings for the title and
        // body.
        DialogIcon.setImageResource(iconID);
        DialogTitle.setText(dialogtitleID);
        DialogContent.setText(content);
    }


    private void bindviews() {
        DialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        DialogTitle = (TextView) findViewById(R.id.dialog_title);
        DialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        DialogOk = (Button) findViewById(R.id.dialog_btn);

        DialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the dialog, which stays open unless the listener
                    // dismisses it.
                    listener.click(MessageInfoDialog.this);
                } else {
                    MessageInfoDialog.this.dismiss();
                }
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
