/*
 * Asks for a password in a text field with OK and cancel buttons, and forwards each tap to a
 * DialogButtonListener. Neither button closes the dialog, and with no listener set a tap does
 * nothing, so the caller decides when to dismiss. The field is public, so callers read the typed
 * text from it directly.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;

public class VerificationPwd extends BaseDialog implements
		View.OnClickListener {

    /**
     * Public so the listener can read the entered text through this field.
     */
    public EditText edt_old_pwd;
	private Button ok, cancel;
    private DialogButtonListener listener;

	public VerificationPwd(Context context) {
		super(context);

		setContentView(R.layout.dialog_verification_old_pwd);
        bindviews();

	}

	private void bindviews() {
        edt_old_pwd = (EditText) findViewById(R.id.edt_old_pwd);
		cancel = (Button) findViewById(R.id.dialog_btn_cancel);
		cancel.setOnClickListener(this);
		ok = (Button) findViewById(R.id.dialog_btn_ok);
		ok.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

	
		switch (v.getId()) {
            case R.id.dialog_btn_ok:
                // The tapped view is passed along, so one listener can tell which button fired.
                if (listener != null)
                    listener.positiveListener(v);
                break;
            case R.id.dialog_btn_cancel:
                if (listener != null)
                    listener.negativeListener(v);
                break;

            default:
                break;
		}
		
	}

    /**
     * @see com.solvotec.nccs.dialog.Interface.DialogButtonListener
     * @function 设置监听
     */
    public void setOnDialogButtonListener(
            DialogButtonListener listener) {
        this.listener = listener;
    }

}
