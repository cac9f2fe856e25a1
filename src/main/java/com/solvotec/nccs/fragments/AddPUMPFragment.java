/*
 * Lets the user set a value from 0 to 7 for one of two pump rows, PH or nute. Tapping a row opens
 * the wheel panel and makes that row's text view the target. Each later wheel change writes the
 * new value into the target's text. Cancel and save both hide the panel, and the target stays set,
 * so a new wheel change after either one still updates the last row chosen.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.solvotec.nccs.R;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddPUMPFragment extends BaseTitleFragment {
    // 滚动条控件
	@ViewInject(R.id.set_sun)
    private AbstractWheel wheel;
    //滚动条
    @ViewInject(R.id.linear_select_power)
    private LinearLayout linear_select_power;
    // PH 水泵设备
    @ViewInject(R.id.tv_ph)
    private TextView ph;
    // nute 水泵设备
    @ViewInject(R.id.tv_nute)
    private TextView nute;
    /**
     * The row whose text the wheel writes into; it stays null until a pump row is tapped.
     */
    private TextView select_tv;
    @Override
    protected void setAboutTitle() {
        setTitle(R.string.pump);
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pump);
        ViewUtils.inject(this, root);
        init();
    }

    private void init() {
        // Eight items, 0 to 7; because the range starts at 0, the item index passed to the
        // listener equals the number shown.
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 0,7));
        wheel.setCyclic(false);
        // This is set before the listener is added, so the starting position writes into no row.
        wheel.setCurrentItem(1);
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            	// The wheel can be moved before any row has been tapped, and then there is no
            	// target to write to.
            	if (select_tv != null) 
            	{
            		select_tv.setText(newValue + "");
            	}
            }
        });
    }

    @OnClick(R.id.linear_pump_ph)
    public void addPH(View v)
    {
    	// The panel is only made visible here; a second tap on a row while it is open leaves it as
    	// it is.
    	if (linear_select_power.getVisibility() == View.GONE) 
    	{
    		linear_select_power.setVisibility(View.VISIBLE);
		}
    	// Switching rows does not reset the wheel, so the PH text changes only once the wheel is
    	// moved again.
    	select_tv = ph;
    }
    @OnClick(R.id.linear_pump_nute)
    public void addNUTE(View v)
    {
    	if (linear_select_power.getVisibility() == View.GONE) 
    	{
    		linear_select_power.setVisibility(View.VISIBLE);
		}
    	select_tv = nute;
    }
    @OnClick(R.id.btn_cancel)
    public void cancel(View v)
    {
    	linear_select_power.setVisibility(View.GONE);
    }
    @OnClick(R.id.btn_save)
    public void save(View v)
    {
    	linear_select_power.setVisibility(View.GONE);
    }
}
