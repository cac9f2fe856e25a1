/*
 * Shows lighting groups on a non-cyclic wheel and reports the chosen group when the change button
 * is tapped. initData builds one label per group in list order, so a wheel index maps straight
 * back to the same index of the group list. The wheel's change listener keeps position current,
 * and the click handler reads it. Neither button dismisses the dialog; that is left to the
 * listeners.
 */
package com.solvotec.nccs.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.solvotec.nccs.R;
import com.solvotec.nccs.bean.LightingGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组选择框
 */
public class ChangeGroupDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Wheel whose items come from strarr, one item per group.
     */
    private AbstractWheel Power;
    private TextView btnChange;
    private TextView btnCancel;
    private LightingGroup selectingGroup;
    private OnBtnChangeClickListener onBtnChangeClickListener;
    private OnBtnCancelClickListener onBtnCancelClickListener;
    /**
     * Labels in the same order as lgs, so index i names lgs.get(i).
     */
    private List<String> list = new ArrayList<>();
    private String[] strarr = null;
    private List<LightingGroup> lgs;
    public static final int defalutPosition = 0;
    private int step = 5;
    /**
     * The last index the wheel reported. It starts at 0 to match setCurrentItem(0), so tapping
     * change without scrolling picks the first group.
     */
    private int position = defalutPosition;
    private Context context;
    /**
     * Keeps the caller's list itself rather than a copy; it is read here to build labels and again
     * on each change tap to look up the group.
     */
    public ChangeGroupDialog(Context context,List<LightingGroup> list) {
        super(context);
        this.context=context;
        this.lgs=list;
        setContentView(R.layout.dialog_change_group3);
        bindviews();
        initData();
    }

    private void initData() {
          for (int i=0; i<lgs.size();i++){
            LightingGroup lightingGroup = lgs.get(i);
             // A non-empty self-defined name takes precedence over groupName. For example, a group
             // whose self-defined name is "Barn" shows as Barn, while a group with an empty
             // self-defined name shows its groupName.
             if (!TextUtils.isEmpty(lightingGroup.getSelfDefinedName())){
                  list.add(lightingGroup.getSelfDefinedName());
             }else{
                 list.add(lightingGroup.groupName);
             };
         }
        strarr= list.toArray(new String[list.size()]);
        Power.setViewAdapter(new ArrayWheelAdapter<String>(context, strarr));
        Power.setCurrentItem(0);
        Power.setCyclic(false);
        Power.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                position=newValue;
            }
        });
    }

    private void bindviews() {
        Power= (AbstractWheel) findViewById(R.id.set_sun_dialog);
        btnChange = (TextView) findViewById(R.id.change);
        btnCancel = (TextView) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Only calls the listener; the dialog stays open unless the listener closes it.
                if (null != onBtnCancelClickListener) {
                    onBtnCancelClickListener.onBtnCancelClick();
                }
                break;
            case R.id.change:
                // Maps the wheel index back to its group. With an empty list there is no index 0,
                // so nothing is selected.
                if (lgs.isEmpty()) {
                    break;
                }
                selectingGroup=lgs.get(position);
                if (null != onBtnChangeClickListener) {
                    onBtnChangeClickListener.onBtnChangeClick(selectingGroup);
                }
                break;
            default:
                break;
        }
    }

    //监听确定和取消按钮
    public void setOnBtnChangeClickListener(OnBtnChangeClickListener onBtnChangeClickListener) {
        this.onBtnChangeClickListener = onBtnChangeClickListener;
    }

    public void setOnBtnCancelClickListener(OnBtnCancelClickListener onBtnCancelClickListener) {
        this.onBtnCancelClickListener = onBtnCancelClickListener;
    }

    public static interface OnBtnChangeClickListener {
        void onBtnChangeClick(LightingGroup lightingGroup);
    }

    public static interface OnBtnCancelClickListener {
        void onBtnCancelClick();
    }

}
