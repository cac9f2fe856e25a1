/*
 * Builds a page from a title bar, a spacer above it for the status bar and a content frame, and
 * gives subclasses setters for the bar's title, buttons and texts. onCreate installs the base
 * layout, binds the title views, then calls the overridable setAboutTitle and finally
 * setTitlePadding, so a subclass's setAboutTitle runs before the rest of its own onCreate. The
 * setContentView overrides put a subclass layout into the content frame instead of replacing the
 * whole page, so they only work once onCreate here has run. The visibility helpers switch views
 * only between GONE and VISIBLE.
 */
package com.solvotec.nccs.fragments.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;

public abstract class BaseTitleFragment extends BaseFragment {

    /**
     * 标题栏左边和右边的按钮
     */
    protected ImageButton btnTitleLeft, btnTitleRight, btnTitleLeft2;

    protected ImageButton btnTitleRightTwo;

    /**
     * 标题栏左边的字
     */
    private TextView tv_LeftCenter;

    /**
     * 标题栏中间的字
     */
    private TextView tvCenterTitle;

    /**
     * 自定义内容的容器
     */
    private FrameLayout flContent;

    /**
     * 标题栏
     */
    protected RelativeLayout rlTitleBar;

    protected TextView tvTitleRight;
    /**
     * Spacer above the title bar; setTitlePadding sizes it to the status bar height.
     */
    protected View temp;
    View padding_view;
    private int count = 0;
    /**
     * Set only by setTitleBarTransparent(true) and reset at the end of setTitlePadding, so it
     * affects a single padding pass.
     */
    private boolean titleIsTransparent = false;

    protected RelativeLayout ll_root;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Calls the parent's version because this class's override would insert into flContent,
        // which bindViews has not bound yet.
        super.setContentView(R.layout.fragment_base_title);
        bindViews();
        // Runs before setTitlePadding, so a subclass that makes the bar transparent in its
        // setAboutTitle gets the transparent padding layout.
        setAboutTitle();
        setTitlePadding();

    }

    /**
     * 界面的构造
     */
    private void bindViews() {
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar_container);
        flContent = (FrameLayout) findViewById(R.id.fr_content);
        ll_root = (RelativeLayout) findViewById(R.id.ll_root);
        temp = findViewById(R.id.temp);
        tv_LeftCenter = (TextView) findViewById(R.id.tv_left);
        tvCenterTitle = (TextView) findViewById(R.id.tv_center_title);

        btnTitleLeft = (ImageButton) findViewById(R.id.btn_left);
        btnTitleLeft2 = (ImageButton) findViewById(R.id.btn_left2);
        btnTitleRight = (ImageButton) findViewById(R.id.btn_right);
        btnTitleRightTwo = (ImageButton) findViewById(R.id.btn_right_two);
        tvTitleRight = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * 标题栏的设置，默认点击左边按钮关闭页面
     * <br/>
     * 子类继承实现
     */
    protected void setAboutTitle() {
        // Subclasses that override without calling super lose this behaviour and must set their
        // own left-button listener.
        setTitleBarLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

    }

    /**
     * setBackground
     * <br/>要设置的图示
     *
     * @param resId
     */
    protected void setBackground(int resId) {
    }

    /**
     * 让temp视图的高度等于状态栏的高度
     */
    @SuppressLint("NewApi")
    public void setTitlePadding() {
        // Below API 19 the spacer and title bar keep the sizes and margins from the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
            ViewGroup.LayoutParams Params = temp.getLayoutParams();
            // Worked case: a 72 px status bar gives a 72 px spacer and a 72 px top margin on the
            // title bar.
            Params.height = getStatusBarHeight();
            System.out.println(getStatusBarHeight());
            // Both branches push the bar down by the status bar height; only the opaque case shows
            // the spacer and copies the bar's background onto it, so the strip above the bar
            // matches the bar, while a transparent bar leaves the spacer with its visibility from
            // the layout.
            if (titleIsTransparent) {
                lp.setMargins(0, getStatusBarHeight(), 0, 0);
            } else {
                temp.setVisibility(View.VISIBLE);
                lp.setMargins(0, getStatusBarHeight(), 0, 0);
                temp.setBackgroundDrawable(rlTitleBar.getBackground());
            }
        }
        // After this reset, a later setTitleBarTransparent(true) needs another setTitlePadding
        // call before the padding changes.
        titleIsTransparent = false;
    }

    /**
     * 状态栏高度获取
     *
     * @return
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 背景图是否是模糊的
     *
     * @param isBlur
     */
    protected void isBackgroundBlurred(boolean isBlur) {

    }

    /**
     * 设置中间的文字
     *
     * @param id 资源id
     */
    protected void setTitle(int id) {
        // Guarded so that calls made before onCreate has bound the views are ignored instead of
        // failing.
        if (tvCenterTitle != null) {
            tvCenterTitle.setText(id);
        }
    }

    /**
     * Returns null until onCreate has bound the views.
     */
    public TextView getCenterTextView() {
        return tvCenterTitle;
    }

    /**
     * 设置中间的文字
     *
     * @param title 要设置文字
     */
    protected void setTitle(String title) {
        if (tvCenterTitle != null) {
            tvCenterTitle.setText(title);
        }
    }

    /**
     * setTitleLongClickListener 标题栏长按点击事件
     *
     * @param listener
     */
    protected void setTitleLongClickListener(View.OnLongClickListener listener) {
        if (tvCenterTitle != null) {
            tvCenterTitle.setOnLongClickListener(listener);
        }
    }

    /**
     * 设置标题栏的色
     *
     * @param proportion 参数：true；透明
     *                   <br/>false：标题栏背景色是原来的
     */
    protected void setTitleBarTransparent(boolean proportion) {
        // Passing false changes nothing: it neither restores the earlier colour nor clears the
        // flag.
        if (proportion) {
            rlTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleIsTransparent = proportion;
        }

    }

    /**
     * 修改标题栏颜色
     *
     * @param id 颜色资源ID
     */
    public void setTitleBacgroundColor1(int id) {
        // id must be a colour resource id; getColor looks it up and throws if no such resource
        // exists.
        rlTitleBar.setBackgroundColor(getResources().getColor(id));
    }

    /**
     * isTitleBarLeftVisible 标题栏左边按钮是否隐藏
     *
     * @param isShow
     */
    protected void isTitleBarLeftVisible(boolean isShow) {
        // A view that is INVISIBLE is left as it is in both directions; the other is...Visible
        // helpers below behave the same way.
        if (isShow) {// 显示
            if (btnTitleLeft.getVisibility() == View.GONE) {
                btnTitleLeft.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏
            if (btnTitleLeft.getVisibility() == View.VISIBLE) {
                btnTitleLeft.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标题栏左边按钮的图片
     *
     * @param id
     */
    protected void setTitleBarLeft(int id) {
        // The left buttons take an image resource, while setTitleBarRight and setTitleBarRightTwo
        // set a background resource and also make their button visible.
        if (btnTitleLeft != null) {
            btnTitleLeft.setImageResource(id);
        }
    }

    /**
     * 标题栏左边第二个按钮的图片
     *
     * @param id
     */
    protected void setTitleBarLeft2(int id) {
        if (btnTitleLeft2 != null) {
            btnTitleLeft2.setImageResource(id);
        }
    }

    /**
     * setTitleBarLeftClickListener
     * <br>标题栏左边按钮的点击事件
     *
     * @param listener
     */
    protected void setTitleBarLeftClickListener(View.OnClickListener listener) {
        // Must be called after onCreate has bound the title views.
        btnTitleLeft.setOnClickListener(listener);
    }

    /**
     * setTitleBarLeft2ClickListener
     * <br>标题栏左边第二个按钮的点击事件
     *
     * @param listener
     */
    protected void setTitleBarLeft2ClickListener(View.OnClickListener listener) {
        // Setting a listener also reveals the second left button when it is GONE.
        if (btnTitleLeft2.getVisibility() == View.GONE) {
            btnTitleLeft2.setVisibility(View.VISIBLE);
        }
        btnTitleLeft2.setOnClickListener(listener);
    }

    /**
     * @param id 文字资源id
     */
    protected void setTitleBarLeftTextView(int id) {
        if (tv_LeftCenter != null) {
            tv_LeftCenter.setText(id);
        }
    }

    /**
     * @param view 定制view
     */
    protected void setTitleBarView(View view) {
        if (rlTitleBar != null) {
            // This removes the standard buttons and texts as well; their fields still point at
            // them, so the other setters then change views that are no longer on screen.
            rlTitleBar.removeAllViews();
            rlTitleBar.addView(view);
        }
    }

    /**
     * setTitleBarLeftTextViewClickListener
     * <br>标题栏左边中间字的点击事件
     *
     * @param listener
     */
    protected void setTitleBarLeftTextViewClickListener(View.OnClickListener listener) {
        tv_LeftCenter.setOnClickListener(listener);
    }

    /**
     * 标题栏左边中间是否隐藏
     *
     * @param isShow
     */
    protected void isTitleBarLeftTextViewVisible(boolean isShow) {
        if (isShow) {// 显示
            if (tv_LeftCenter.getVisibility() == View.GONE) {
                tv_LeftCenter.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏
            if (tv_LeftCenter.getVisibility() == View.VISIBLE) {
                tv_LeftCenter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isTitleBarRightTwoVisible 标题栏右边第二个按钮是否隐藏
     *
     * @param isShow
     */
    protected void isTitleBarRightTwoVisible(boolean isShow) {
        if (isShow) {// 显示
            if (btnTitleRightTwo.getVisibility() == View.GONE) {
                btnTitleRightTwo.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏
            if (btnTitleRightTwo.getVisibility() == View.VISIBLE) {
                btnTitleRightTwo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标题栏右边第二个按钮的图片
     *
     * @param id
     */
    protected void setTitleBarRightTwo(int id) {
        if (btnTitleRightTwo != null) {
            btnTitleRightTwo.setVisibility(View.VISIBLE);
            btnTitleRightTwo.setBackgroundResource(id);
        }
    }

    /**
     * 标题栏右边第二个按钮点击
     *
     * @param listener
     */
    protected void setTitleBarRightTwoClickListener(View.OnClickListener listener) {
        btnTitleRightTwo.setOnClickListener(listener);
    }

    /**
     * isTitleBarRightVisible 标题栏右边按钮是否隐藏
     *
     * @param isShow
     */
    protected void isTitleBarRightVisible(boolean isShow) {
        if (isShow) {// 显示
            if (btnTitleRight.getVisibility() == View.GONE) {
                btnTitleRight.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏
            if (btnTitleRight.getVisibility() == View.VISIBLE) {
                btnTitleRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标题栏右边按钮的图片 id：资源id
     *
     * @param id
     */
    protected void setTitleBarRight(int id) {
        if (btnTitleRight != null) {
            btnTitleRight.setVisibility(View.VISIBLE);
            btnTitleRight.setBackgroundResource(id);
        }
    }

    /**
     * setTitleBarRightClickListener
     * <br>标题栏右边按钮的点击事件
     *
     * @param listener 事件监听
     *                 <br/>如果这个listener是null，就隐藏这个按钮
     */

    protected void setTitleBarRightClickListener(View.OnClickListener listener) {
        // null hides the button but keeps any listener set earlier, so the button acts the same if
        // it is shown again.
        if (listener == null) {
            btnTitleRight.setVisibility(View.GONE);
        } else {
            btnTitleRight.setOnClickListener(listener);
        }
    }

    /**
     * 标题栏右边字的点击事件
     *
     * @param listener
     */
    protected void setTitleBarRightTextClickListener(View.OnClickListener listener) {
        tvTitleRight.setOnClickListener(listener);
    }

    /**
     * 标题栏右边按钮设置文字
     *
     * @param id 文字id
     */
    protected void setTitleBarRightText(int id) {
        // Reveals the right text when it is GONE, so setting text alone is enough to show it.
        if (tvTitleRight.getVisibility() == View.GONE) {
            tvTitleRight.setVisibility(View.VISIBLE);
        }
        if (tvTitleRight != null) {
            tvTitleRight.setText(id);
        }

    }

    /**
     * isTitleBarRightTextViewVisible 标题栏右边文字按钮是否隐藏
     *
     * @param isShow
     */
    protected void isTitleBarRightTextViewVisible(boolean isShow) {
        if (isShow) {// 显示
            if (tvTitleRight.getVisibility() == View.GONE) {
                tvTitleRight.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏
            if (tvTitleRight.getVisibility() == View.VISIBLE) {
                tvTitleRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setTitleBarRightTextViewClickListener
     * <br>标题栏右边文字按钮的点击事件
     *
     * @param listener
     */
    protected void setTitleBarRightTextViewClickListener(View.OnClickListener listener) {
        tvTitleRight.setOnClickListener(listener);
    }

    /**
     * setIsCancelTitleBar 是否取消标题栏
     *
     * @param isSetting
     */
    protected void setIsCancelTitleBar(boolean isSetting) {
        if (rlTitleBar != null) {
            // true hides the bar as GONE; false shows it again only if it was GONE, leaving an
            // INVISIBLE bar as it is.
            if (isSetting) {// 取消标题栏
                rlTitleBar.setVisibility(View.GONE);

            } else {//加载显示
                if (rlTitleBar.getVisibility() == View.GONE) {
                    rlTitleBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with flContent as parent but not attached, so the root keeps its layout
        // attributes from XML; removing the old content first makes each call replace, not add.
        View view = activity.getLayoutInflater().inflate(layoutResID, flContent, false);
        flContent.removeAllViews();
        flContent.addView(view);
    }

    /**
     * Replaces the frame's content like the other overloads, with params deciding how the view is
     * sized inside the frame.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        flContent.removeAllViews();
        flContent.addView(view, params);
    }

    @Override
    public void setContentView(View view) {

        flContent.removeAllViews();
        // FILL_PARENT is the older name of MATCH_PARENT, so the view fills the content frame in
        // both directions.
        flContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
}
