/*
 * Shows the details of one light fixture (name, ID and ballast) with an optional text field and
 * OK/cancel buttons. The constructor inflates the layout and binds the views, after which the
 * setters fill in the labels. OK only calls the caller's listener and leaves the dialog open,
 * while cancel dismisses it without calling anything.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;

/**
 * 灯具详细信息Dialog
 */
public class LightingDetailDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvName;
    private TextView tvPower;
    private TextView tvId;
    private TextView tvUp;
    private TextView tvDown;
    private EditText etInput;
    private LinearLayout input;

    private OnBtnOkClickListener onBtnOkClickListener;

    public LightingDetailDialog(Context context) {
        this(context, true);
    }

    public LightingDetailDialog(Context ctx, boolean cancelable) {
        super(ctx);
        // When false, the back key and outside touches do not close the dialog; the cancel button
        // and the listener still can.
        setCancelable(cancelable);
        setContentView(View.inflate(getContext(), R.layout.dialog_lighting_detail, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvId = (TextView) findViewById(R.id.tv_id);
        tvPower = (TextView) findViewById(R.id.tv_power);
        etInput = (EditText) findViewById(R.id.et_input);
        input = (LinearLayout) findViewById(R.id.input);

        tvUp = (TextView) findViewById(R.id.tv_up);
        tvUp.setOnClickListener(this);
        tvDown = (TextView) findViewById(R.id.tv_down);
        tvDown.setOnClickListener(this);
    }

    public void setName(String name) {
        this.tvName.setText(name);
    }

    public void setId(String id) {
        // Adds a prefix, so setId("12") shows ID：12.
        this.tvId.setText("ID：" + id);
    }

    public void setPower(String power) {
        // Adds a prefix, so setPower("150W") shows Ballast: 150W.
        this.tvPower.setText("Ballast: " + power);
    }

    public void showInput() {
        // Shows the input row on request; getDialogInput reads the field whether or not the row is
        // visible.
        input.setVisibility(View.VISIBLE);
    }

    public String getDialogInput() {
        return etInput.getText().toString();
    }

    public void setDialogInput(String content) {
        this.etInput.setText(content);
    }

    public void setInfo(String... strings) {
        // Expects at least two strings, name then ballast. Fewer throws
        // ArrayIndexOutOfBoundsException, extra ones are ignored, and the ID label is left
        // untouched.
        tvName.setText(strings[0]);
        tvPower.setText("Ballast: " + strings[1]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_up:
                // The dialog stays open unless the listener dismisses it.
                if (onBtnOkClickListener != null)
                    onBtnOkClickListener.onBtnOKClick();
                break;

            case R.id.tv_down:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnBtnOkClickListener(OnBtnOkClickListener onBtnOkClickListener) {
        this.onBtnOkClickListener = onBtnOkClickListener;
    }

    public interface OnBtnOkClickListener {
        void onBtnOKClick();
    }

}
