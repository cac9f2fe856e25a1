/*
 * Builds a two-button alert dialog with a header icon, optional header text and a message, and
 * forwards button taps to listeners the caller sets. The constructor inflates the layout and binds
 * the views, so every setter works right after construction. Each button tap first calls its
 * listener, if one is set, and then cancels the dialog, so listeners run while it is still
 * showing. Text setters take either a string or a resource id, and ids are resolved through the
 * application's resources rather than the dialog's context.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.R;

public class BaseNccsDiaolg extends BaseDialog implements View.OnClickListener {
    /**
     * Same drawable that bindViews sets as the default header icon.
     */
    public static final int IMAGE_EXCLAMATION_MARK = R.drawable.warning_icon;
    private ImageView ivHeader;
    private TextView tvHeader;
    private TextView tvMessage;
    private TextView tvUp;
    private TextView tvdown;

    private OnUpBtnClickListener onUpBtnClickListener;
    private OnDownBtnClickListener onDownBtnClickListener;

    public BaseNccsDiaolg(Context context) {
        this(context, true);
    }

    public BaseNccsDiaolg(Context ctx, boolean cancelable) {
        super(ctx);
        // This flag only governs back-key and outside-touch dismissal; both buttons still close
        // the dialog through cancel() whatever it is.
        setCancelable(cancelable);
        // The content width fills the window and the height wraps the content.
        setContentView(View.inflate(getContext(), R.layout.dialog_base_nccs, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        ivHeader = (ImageView) findViewById(R.id.iv_head);
        tvHeader = (TextView) findViewById(R.id.tv_head);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvUp = (TextView) findViewById(R.id.tv_up);
        tvdown = (TextView) findViewById(R.id.tv_down);

        tvUp.setOnClickListener(this);
        tvdown.setOnClickListener(this);

        // The dialog starts icon-only, because setHeaderImage also hides the text header.
        setHeaderImage(R.drawable.warning_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up:
                if (onUpBtnClickListener != null)
                    onUpBtnClickListener.onUpBtnClick();
                // Runs after the listener, and whether or not one is set, so a tap always closes
                // the dialog and fires any cancel listener.
                this.cancel();
                break;
            case R.id.tv_down:
                if (onDownBtnClickListener != null) {
                    onDownBtnClickListener.onDownBtnClick();
                }
                this.cancel();
                break;
            default:
                break;

        }
    }

    public void setHeaderImage(int resId) {
        // The header text stays hidden until setHeaderImageAndText makes it visible again.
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

    public void setOnDownBtnClickListener(OnDownBtnClickListener onDownBtnClickListener) {
        this.onDownBtnClickListener = onDownBtnClickListener;
    }

    public void setUpBtnText(int resId) {
        // The id is resolved through the application instance, so the dialog's own context plays
        // no part in the lookup.
        tvUp.setText(FarmApplication.getInstance().getResources().getString(resId));
    }

    public void setUpBtnText(String text) {
        tvUp.setText(text);
    }

    public void setDownBtnText(int resId) {
        tvdown.setText(FarmApplication.getInstance().getResources().getString(resId));
    }

    public void setDownBtnText(String text) {
        tvdown.setText(text);
    }

    public interface OnUpBtnClickListener {
        void onUpBtnClick();
    }

    public interface OnDownBtnClickListener {
        void onDownBtnClick();
    }

    public void setMessage(int resId) {
        tvMessage.setText(FarmApplication.getInstance().getResources().getString(resId));
    }

    public void setMessage(String text) {
        tvMessage.setText(text);
    }
}
