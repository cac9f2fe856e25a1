/*
 * Builds a single-button alert dialog with a header icon, optional header text and a message. It
 * follows BaseNccsDiaolg with the second button removed: the constructor inflates its own layout
 * and binds the views, and the one button calls its listener, if set, and then cancels the dialog.
 * Its listener interface is declared here, apart from the one in BaseNccsDiaolg.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;

public class BaseNccsOKDiaolg extends BaseDialog implements View.OnClickListener{
    public static final int IMAGE_EXCLAMATION_MARK = R.drawable.warning_icon;

    private ImageView ivHeader;
    private TextView tvHeader;
    private TextView tvMessage;
    private TextView tvUp;

    private OnUpBtnClickListener onUpBtnClickListener;

    public BaseNccsOKDiaolg(Context context) {
        this(context, true);
    }

    public BaseNccsOKDiaolg(Context ctx, boolean cancelable) {
        super(ctx);
        // Governs back-key and outside-touch dismissal only; the button still closes the dialog
        // through cancel().
        setCancelable(cancelable);
        setContentView(View.inflate(getContext(), R.layout.dialog_base_nccs_ok, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        ivHeader = (ImageView) findViewById(R.id.iv_head);
        tvHeader = (TextView) findViewById(R.id.tv_head);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvUp = (TextView) findViewById(R.id.tv_up);

        tvUp.setOnClickListener(this);

        // The default header is icon-only, because setHeaderImage also hides the header text.
        setHeaderImage(R.drawable.warning_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up:
                if (onUpBtnClickListener != null)
                    onUpBtnClickListener.onUpBtnClick();
                // Closes the dialog after the listener returns, or at once when no listener is
                // set.
                this.cancel();
                break;
            default:
                break;

        }
    }

    public void setHeaderImage(int resId) {
        // The text header stays hidden until setHeaderImageAndText makes it visible.
        tvHeader.setVisibility(View.GONE);
        ivHeader.setImageResource(resId);
    }

    public void setHeaderImageAndText(int resId, String text) {
        tvHeader.setVisibility(View.VISIBLE);
        tvHeader.setText(text);
        ivHeader.setImageResource(resId);
    }


    public void setOnUpBtnClickListener(OnUpBtnClickListener onUpBtnClickListener) {
        this.onUpBtnClickListener = onUpBtnClickListener;
    }

    public void setUpBtnText(int resId) {
        // Resolves the id through the application's resources rather than the dialog's context.
        tvUp.setText(FarmApplication.getInstance().getResources().getString(resId));
    }

    public void setUpBtnText(String text) {
        tvUp.setText(text);
    }


    public interface OnUpBtnClickListener {
        void onUpBtnClick();
    }

    public void setMessage(int resId) {
        tvMessage.setText(FarmApplication.getInstance().getResources().getString(resId));
    }

    public void setMessage(String text) {
        tvMessage.setText(text);
    }
}
