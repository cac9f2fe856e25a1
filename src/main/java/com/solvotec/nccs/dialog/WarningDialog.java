/*
 * Builds an alert from a header image, a message and up to two buttons created at run time from a
 * label array. The constructor unpacks its arguments by position, binds the views and then adds
 * the buttons, giving each its loop index as view id. onClick maps id 0 to the positive callback
 * and id 1 to the negative one, and never closes the dialog itself.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;

/**
 * 警告提示框
 */
public class WarningDialog extends BaseDialog implements View.OnClickListener {

    private DialogButtonListener listener = null;
    LinearLayout line_button;
    ImageView iv_head;
    TextView tv_content;
    private Context context;
    /**
     * Button labels taken from obj[3]; the array needs at least num entries.
     */
    String[] s;
    int num, resId;
    String content;


    /**
     * 构造函数
     *
     * @param context 上下文
     * @param obj     顺序说明(图片资源ID,内容,按钮数量,按钮内容[按钮id在数组中下标]
     *                1、按钮num最大可为2
     *                2、按钮id Button[1]默认'cancel'按钮
     */
    public WarningDialog(Context context, Object... obj) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_waring);
        // These are casts: obj[0] and obj[2] must be Integer and obj[3] a String[], or a
        // ClassCastException is thrown. Fewer than four arguments throw
        // ArrayIndexOutOfBoundsException.
        resId = (int) obj[0];
        // The message may be a String or a string resource id; any other type leaves content null,
        // which the TextView shows as empty text.
        if (obj[1] instanceof String)
            content = (String) obj[1];
        else if (obj[1] instanceof Integer) {
            content = context.getResources().getString((int) obj[1]);
        }
        num = (int) obj[2];
        s = (String[]) obj[3];
        bindViews();
        initDate();
    }

    /**
     * 初始化
     */
    public void initDate() {
        tv_content.setText(content);
        // This padding and the margins below are raw pixels, not dp.
        line_button.setPadding(30, 30, 30, 30);
        iv_head.setImageResource(resId);
        Button b;
        for (int i = 0; i < num; i++) {
            b = new Button(context);
            b.setGravity(Gravity.CENTER);
            b.setOnClickListener(this);
            // The loop index doubles as the view id, and onClick uses it to pick the callback; for
            // example, num = 2 gives ids 0 and 1.
            b.setId(i);
            // Index 0 is styled as the green primary button and index 1 as the gray one; any later
            // index keeps default styling.
            if (i == 0) {
                b.setBackgroundResource(R.drawable.selector_rectangle_deep_green_body);
                b.setTextColor(context.getResources().getColor(R.color.white));
            } else if (i == 1) {
                b.setBackgroundResource(R.drawable.selecter_rectangle_gray);
                b.setTextColor(context.getResources().getColor(R.color.green_normal));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 10, 20, 10);
            line_button.addView(b, lp);
            b.setText(s[i]);
        }

    }

    /**
     * 绑定控件
     */
    public void bindViews() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        line_button = (LinearLayout) findViewById(R.id.line_button);
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Ids above 1 match neither branch, so a third button calls nothing.
            if (v.getId() == 0) {
                listener.positiveListener(v);
            }
            else if (v.getId() == 1) {
                listener.negativeListener(v);
            }

        }
    }

    /**
     * @see com.solvotec.nccs.dialog.Interface.DialogButtonListener
     * @function 按钮点击监听
     */
    public void setOnDialogButtonClickListener(
            DialogButtonListener listener) {
        this.listener = listener;
    }
}
