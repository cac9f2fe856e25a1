/*
 * Wraps a subclass's content in a ViewAnimator that switches between the content (child 0) and a
 * network-error page (child 1), whose reload button calls the subclass's reload. onCreate installs
 * the wrapper layout, and the setContentView overrides then put subclass layouts inside its
 * content frame. Subclasses must therefore set their content after super.onCreate.
 */
package com.solvotec.nccs.fragments.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;

public abstract class BaseLoadingFragment extends BaseBluetoothFragment {

    /**
     * 动画显示的视图
     */
    private ViewAnimator vaRoot;

    /**
     * 内容的容器
     */
    private FrameLayout frContent;

    private Handler handler = new Handler();
    private Animation animation;

    private Button btnReload;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Calls the parent's version directly, since this class's override would insert into
        // frContent, which is still null at this point.
        super.setContentView(R.layout.fragment_base_loading);
        vaRoot = (ViewAnimator) findViewById(R.id.va_root);
        frContent = (FrameLayout) findViewById(R.id.fr_contont_container2);
        btnReload = (Button) findViewById(R.id.reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * 显示网络错误的视图
     */
    public void showNetErrorView() {

        // Switches without animation; the fade is used only when going back to the content.
        if (vaRoot.getDisplayedChild() != 1) {
            vaRoot.setDisplayedChild(1);
        }
    }

    /**
     * 隐藏网络错误的视图，显示内容
     */
    public void dismissErrorNetView() {
        if (vaRoot.getDisplayedChild() != 0) {
            // The fade animations are set only for this switch and cleared afterwards, so later
            // switches such as showNetErrorView stay instant.
            vaRoot.setInAnimation(getActivity(), android.R.anim.fade_in);
            vaRoot.setOutAnimation(getActivity(), android.R.anim.fade_out);
            vaRoot.setDisplayedChild(0);
            vaRoot.setInAnimation(null);
            vaRoot.setOutAnimation(null);
        }
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * 重新加载
     * <br/>
     * 子类继承
     */
    protected abstract void reload();

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the frame as parent but without attaching keeps the layout's own size
        // attributes; the previous content is then replaced, not added to.
        View view = activity.getLayoutInflater().inflate(layoutResID, frContent, false);
        frContent.removeAllViews();
        frContent.addView(view);
    }

    @Override
    public void setContentView(View view) {
        frContent.removeAllViews();
        frContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

}
