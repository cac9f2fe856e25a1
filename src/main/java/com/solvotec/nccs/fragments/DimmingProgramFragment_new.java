/*
 * Shows a lighting group's dimming program as a line chart that can be edited and saved, either
 * through FarmAction requests when connected by wifi or through the Bluetooth client. onCreate
 * reads the group from the launching intent and builds the chart and title bar. It then loads the
 * program points, and the results come back through response/responseOnUi or onMessageRecive and
 * are plotted point by point. The settings button toggles edit mode, and saving passes through a
 * confirm dialog and a name dialog before the chart's point data is sent. A program picked in the
 * history screen returns through onActivityResult, is drawn and is offered for saving again under
 * its own name.
 */
package com.solvotec.nccs.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.DimmingProgramHistoryActivity;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.bean.AutoPower;
import com.solvotec.nccs.bean.DtuDetail;
import com.solvotec.nccs.bean.HistoryPower;
import com.solvotec.nccs.bean.LightingGroup;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.dialog.BaseNccsDiaolg;
import com.solvotec.nccs.dialog.InputDialog;
import com.solvotec.nccs.dialog.Interface.DialogBtnOkListener;
import com.solvotec.nccs.manager.ConnectTypeManager;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.SettingUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.linechart.DrawLineGroup;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on connectType, activity, mBluetoothClient and bcHandler inherited from
 * BaseBluetoothFragment; connectType decides between the wifi and Bluetooth paths.
 */
public class DimmingProgramFragment_new extends BaseBluetoothFragment implements
        FarmHttpResponseListener {

    private TextView tvGroupName;
    private TextView tvPowerHud;
    private ImageButton btnBack;
    private Button btnSetting;
    private Button btnHistory;
    private DrawLineGroup drawLineGroup;
    private String dtuId;
    private String groupId;
    private String deviceType;
    private LightingGroup group;
    private Handler handler;
    private boolean isAuto;
    private boolean isBeenSet = false;
    private FarmAction mAction;
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_DIALOG_SAVE = 2;
    public static final int TYPE_HISTORY_SAVE = 3;
    public static final int TYPE_BLE_SAVE = 4;
    /**
     * True while the chart is in edit mode; the settings button then acts as Save, and back asks
     * for confirmation before leaving.
     */
    public boolean isSave;
    /**
     * Last name typed or taken from a history entry; it is used to prefill the name dialog.
     */
    private String settingsName;
    private String groupName;
    private RelativeLayout guide;
    private TextView btnClose;
    private ImageView ivGuide;
    /**
     * Milliseconds the power readout stays visible after a drag ends before clearHud blanks it.
     */
    private static final int HUD_SHOW_TIME = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dimming_program_new);
        // Must run before initView, which needs groupName for the title, and before loading, which
        // needs dtuId, groupId and deviceType. mHandler is usable here because field initializers
        // run before onCreate.
        getIntentIfo();
        initView();
        mAction = new FarmAction(this);

        // When connectType is neither "wifi" nor "bluetooth", nothing is loaded and the chart
        // stays empty.
        if (TextUtils.equals("wifi", connectType)) {
            getPowers();
        } else if (TextUtils.equals("bluetooth",
                connectType)) {
            if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                getPowersByBT();
            }else{
                AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
            }
        }
    }

    private void initView() {
        drawLineGroup = (DrawLineGroup) findViewById(R.id.drawline);
        guide = (RelativeLayout) findViewById(R.id.guide);
        ivGuide = (ImageView) findViewById(R.id.iv_guide);
        btnClose = (TextView) findViewById(R.id.btn_close);
        // The chart starts read-only; setEditor enables touching only in edit mode.
        drawLineGroup.setCanUse(false);
        View titleBar = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_line_chart_titlebar, null);
        tvGroupName = (TextView) titleBar.findViewById(R.id.tv_group_name);
        tvPowerHud = (TextView) titleBar.findViewById(R.id.tv_power_hud);
        btnBack = (ImageButton) titleBar.findViewById(R.id.btn_back);
        btnSetting = (Button) titleBar.findViewById(R.id.btn_setting);
        btnHistory = (Button) titleBar.findViewById(R.id.btn_history);
        tvGroupName.setText(formateGroupName(groupName));

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guide.setVisibility(View.GONE);
			}
		});

        drawLineGroup.setOnPowerChangeListener(new DrawLineGroup.OnPowerChangeListener() {

            @Override
            public void onPowerChange(String powerHud) {
                // Cancelling a pending clearHud keeps a fresh value from being blanked by an
                // earlier drag's timer.
                tvPowerHud.removeCallbacks(clearHud);
                tvPowerHud.setText(powerHud);
            }

            @Override
            public void onPowerChangeOver() {
                // Only the end of a drag schedules the clear; a click leaves its value on screen.
                tvPowerHud.postDelayed(clearHud, HUD_SHOW_TIME);
            }

			@Override
			public void onPowerClick(String powerHud) {
				tvPowerHud.removeCallbacks(clearHud);
                tvPowerHud.setText(powerHud);
			}
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSave) {
                    showConfirmDialog();
                } else {
                    activity.finish();
                }
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pressing in edit mode starts a save and then leaves edit mode; pressing outside
                // it only enters edit mode.
                if (isSave) {
                    savePowers(TYPE_SAVE);
                }
                setEditor(!isSave);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goDimmingProgramHistoryActivity(connectType, dtuId, groupId);
            }
        });
        setTitleBarView(titleBar);
    }

    // 编辑模式切换
    private void setEditor(boolean isE) {
        isSave = isE;
        btnSetting.setText(isSave ? R.string.save : R.string.setting);
        drawLineGroup.setCanUse(isSave);
        // The first-edit flag is checked on every call, whether entering or leaving edit mode, so
        // the guide overlay appears once and the flag is then cleared.
        boolean isFirst = SettingUtils.isFirstEdit();
        if (isFirst) {
        	SettingUtils.setFirstEdit();
        	guide.setVisibility(View.VISIBLE);
        }
    }

    public void showConfirmDialog() {
        BaseNccsDiaolg dialog = new BaseNccsDiaolg(activity);
        dialog.setMessage(R.string.confirm_back);
        dialog.setUpBtnText(R.string.ok);
        dialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

            @Override
            public void onUpBtnClick() {
                activity.finish();
            }
        });
        dialog.show();
    }

    // 进入调光程序历史界面
    private void goDimmingProgramHistoryActivity(String connectType,
            String dtuId, String groupId) {
        // The request code is the one onActivityResult checks, so a picked history entry is
        // handled there.
        Intent intent = ConnectTypeManager.getIntentByConnectType(connectType);
        intent.setClass(getActivity(), DimmingProgramHistoryActivity.class);
        intent.putExtra("dtu_id", dtuId);
        intent.putExtra("group_id", groupId);
        startActivityForResult(intent, DimmingProgramFragment.Params.REQUEST_CODE);
    }

    private void getIntentIfo() {
        Intent intent = activity.getIntent();
        dtuId = intent.getStringExtra("dtu_id");
        groupId = intent.getStringExtra("group_id");
        deviceType = intent.getStringExtra("device_type");
        groupName = intent.getStringExtra("group_name");
        // A missing extra counts as automatic. Only a non-automatic group posts the
        // "reduction_power" event, 2000 ms after the fragment starts.
        isAuto = intent.getBooleanExtra("is_auto", true);
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAuto) {
					EventBus.getDefault().post("reduction_power");
				}
			}
		}, 2000);
        // Assumes the DTU is known to DTUManager and has a "type_lighting" detail; group is later
        // updated by setUpForGeneralGroup.
        DtuDetail detail = DTUManager.getInstance().getDtuById(dtuId)
                .getDtuDetails().get("type_lighting");
        group = detail.getLightGroupById(groupId);
        handler = new Handler();
    }

    // 获取自动程序列表
    private void getPowers() {
        AlertUtils.showLoadingDialog(activity, "");
        mAction.getAutoPowers(dtuId, groupId, deviceType);
    }

    // 获取自动程序列表
    private void getPowersByBT() {
        AlertUtils.showLoadingDialog(activity, "");
        mBluetoothClient.getAutoPowers(dtuId, groupId, deviceType);
    }

    // 弹出对话框让输入调光程序名称
    private void showInputNameDialog(final int saveType) {
        BaseNccsDiaolg dialog = new BaseNccsDiaolg(activity);
        dialog.setMessage(R.string.confirm_save);
        dialog.setUpBtnText(R.string.ok);
        dialog.setOnUpBtnClickListener(new BaseNccsDiaolg.OnUpBtnClickListener() {

            @Override
            public void onUpBtnClick() {
                showInputDialog(saveType);
            }
        });
        dialog.setOnDownBtnClickListener(new BaseNccsDiaolg.OnDownBtnClickListener() {

            @Override
            public void onDownBtnClick() {
                // Declining only matters for a history save, which still opens the history screen;
                // other types just close the dialog.
                if (saveType == TYPE_HISTORY_SAVE) {
                    goDimmingProgramHistoryActivity(connectType, dtuId, groupId);
                }
            }
        });
        dialog.show();
    }

    private void showInputDialog(final int saveType) {
        showInputDialog(saveType, null);
    }
    private void showInputDialog(final int saveType,final String powerData) {
        final InputDialog inputDialog = new InputDialog(activity);
        // Names are limited to 10 characters, and the field is prefilled with settingsName.
        inputDialog.setMaxLength(10);
        inputDialog.setUpBtnText(R.string.ok);
        inputDialog.hideCancelButton();
        inputDialog.setDialogInput(settingsName);
        inputDialog.setDialogTitle(R.string.please_input_name);
        inputDialog.setOnBtnOkClickListener(new DialogBtnOkListener() {

            @Override
            public void click(Dialog dialog) {
                String text = inputDialog.getDialogInput();
                settingsName = text;
                // A Bluetooth save sends the points to the device and then also runs setPowers, so
                // both paths get the same data; the typed name is used only by setPowers.
                if (saveType == TYPE_BLE_SAVE) {
                    setPowersByBT(saveType, powerData);
                }
                setPowers(saveType, text, powerData);
                // Dismissing here also fires the dismiss listener below, so a history save opens
                // the history screen after OK as well.
                dialog.dismiss();
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (saveType == TYPE_HISTORY_SAVE) {
                    goDimmingProgramHistoryActivity(connectType, dtuId, groupId);
                }
            }
        });
        inputDialog.show();
    }

    private void savePowers(int saveType) {
        // Over wifi the caller's save type is kept. Over Bluetooth it becomes TYPE_BLE_SAVE if the
        // device is connected; otherwise a toast is shown and nothing is saved.
        if (TextUtils.equals("wifi", connectType)) {
            showInputNameDialog(saveType);
        } else if (TextUtils.equals("bluetooth",
                connectType)) {
            if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                showInputNameDialog(TYPE_BLE_SAVE);
            }else{
                AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
            }
        }
    }

    private void setPowers(int saveType, String powerName) {
        setPowers(saveType, powerName, null);
    }
    private void setPowers(int saveType, String powerName,String powerData) {
        setHasBeenSet(false);
        AlertUtils.showLoadingDialog(activity, "");
        String type = "1";
        // With no explicit data, the current chart points are sent, which is the normal Save
        // button case; onActivityResult passes the history entry's data instead.
        if(TextUtils.isEmpty(powerData)){
        	powerData = drawLineGroup.getPointData();
        }
        // saveType travels with the request, and responseOnUi branches on connectionId using these
        // same TYPE_ constants.
        mAction.updateLightGroupPower(dtuId, groupId, powerName,
        		deviceType, powerData, type, saveType);
    }

    private void setPowersByBT(int saveType) {
        setPowersByBT(saveType, null);
    }
    private void setPowersByBT(int saveType ,String powerData) {
        setHasBeenSet(false);
        AlertUtils.showLoadingDialog(activity, "");
        String type = "1";
        if(TextUtils.isEmpty(powerData)){
        	powerData = drawLineGroup.getPointData();
        }
        mBluetoothClient.updateLightGroupPower(dtuId, groupId, deviceType,
                powerData, type, saveType);
    }

    // Names longer than 5 characters are shortened to the first two characters, "**" and the last character
    private String formateGroupName(String name) {
        StringBuilder nameBuilder = new StringBuilder();
        if (name.length() > 5) {
            nameBuilder.append(name.substring(0, 2));
            nameBuilder.append("**");
            nameBuilder.append(name.substring(name.length() - 1,
                    name.length()));
            return nameBuilder.toString();
        }
        return name;
    }

    public static DimmingProgramFragment_new newInstance() {
        return new DimmingProgramFragment_new();
    }

    // 改变调光程序列表中保存的数据
    private void setUpForGeneralGroup(int type) {
        // Groups whose power is "AUTO" are left alone. For the others, a result of 0 sets mType to
        // "1" and any other result sets "0".
        if (!"AUTO".equals(group.power)) {
            if (type == 0) {
                group.setmType("1");
            } else {
                group.setmType("0");
            }
        }
    }

    protected void setHasBeenSet(boolean isBeenSet) {
        this.isBeenSet = isBeenSet;
    }

    private void setPowers(List<AutoPower> powers) {
        setPowers2Ui(powers);
        setPowers(TYPE_SAVE, settingsName);
    }

    private void setPowers2Ui(List<AutoPower> powers) {
        // An empty or null list keeps whatever is already drawn instead of clearing the chart.
        if (powers == null || powers.size() == 0) {
            return;
        }
        drawLineGroup.clear();
        for (AutoPower power : powers) {
            drawLineGroup.createPointHex(power.endTime, power.power);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Params.REQUEST_CODE (17) is the request code from goDimmingProgramHistoryActivity and
        // Params.RESPONSE_CODE (18) is the result code for a picked entry. The chosen program is
        // drawn and then re-saved under its own name as TYPE_SAVE, or over Bluetooth as
        // TYPE_BLE_SAVE (to the DTU as well as the server).
        if ((requestCode == DimmingProgramFragment.Params.REQUEST_CODE)
                && (resultCode == DimmingProgramFragment.Params.RESPONSE_CODE)) {
            HistoryPower historyPower = (HistoryPower) data
                    .getSerializableExtra("reslut_data");
            // The history entry's name becomes the prefill for the name dialog opened below.
            settingsName = historyPower.getConfigName();
            setEditor(false);
            setPowers2Ui(historyPower.getDetailList());
            showInputDialog(TextUtils.equals("bluetooth", connectType) ? TYPE_BLE_SAVE : TYPE_SAVE,
                    AutoPower.powersToString2(historyPower.getDetailList()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpDefaultPowers() {
    }

    private void setUpAutoPowers(JSONObject jsonObject) {
        try {
            // Points are added without clearing the chart first. If parsing fails partway, the
            // exception is swallowed and the points already added stay drawn.
            JSONArray autoList = jsonObject.getJSONArray("autoList");
            for (int i = 0; i < autoList.length(); i++) {
                JSONObject jo = autoList.getJSONObject(i);
                AutoPower ap = AutoPower.createFromJSONObject(jo);
                drawLineGroup.createPointHex(ap.endTime, ap.power);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public FarmAction getAction() {
        return null;
    }

    @Override
    public void response(final int state, final Object data,
            final int urlId, final int connectionId) {
        // Results are posted to mHandler so responseOnUi runs on the thread whose looper mHandler
        // was created with, where the views can be touched.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                responseOnUi(state, data, urlId, connectionId);
            }
        });
    }

    private void responseOnUi(int state, Object data, int urlId, int connectionId) {
        if (urlId == R.string.url_updateLightGroup) {
            // Bluetooth saves return here without a toast or dismissing the loader; their outcome
            // is reported through onMessageRecive.
            if (connectionId == TYPE_HISTORY_SAVE) {
            } else if (connectionId == TYPE_SAVE) {
            } else if (connectionId == TYPE_DIALOG_SAVE) {
            } else if (connectionId == TYPE_BLE_SAVE) {
                return;
            }
            if (state == 0) {
                AlertUtils.toast(activity,
                		Utils.getStringById(R.string.saved_success));
            } else {
                AlertUtils.toast(activity,
                        Utils.getErrorMsg(data));
            }
            setUpForGeneralGroup(state);
            AlertUtils.dismissLoadingDialog();
            setHasBeenSet(false);
            // Only a dialog-triggered save closes the screen once the result has been shown.
            if (connectionId == TYPE_SAVE) {
            } else if (connectionId == TYPE_HISTORY_SAVE) {
            } else if (connectionId == TYPE_DIALOG_SAVE) {
                activity.finish();
            }
        } else if (urlId == R.string.url_getAutoPowers) {
            if (state == 0) {
                JSONObject jsonObject = (JSONObject) data;
                setUpAutoPowers(jsonObject);
            } else {
                setUpDefaultPowers();
                AlertUtils.toast(activity,
                        Utils.getErrorMsg(data));
            }
            AlertUtils.dismissLoadingDialog();
        }
    }

    private void savePowerSettingCommand() {
        bcHandler.saveSettingLightPower(dtuId, groupId, deviceType,
                drawLineGroup.getPointData(), "1");
    }
    

	@Override
	public void onMessageRecive(int status, String info, Object object) {
		LOG.i("BaseBluetoothFragment", "data:" + object);
		if (status == 0) {
			// Bluetooth results carry no request id, so the shared CURRENT_ACTION decides which
			// request this reply belongs to.
			if (BCListenerManager.CURRENT_ACTION == R.string.url_updateLightGroup) {
				AlertUtils.toast(activity,
						Utils.getStringById(R.string.saved_success));
				setUpForGeneralGroup(status);
				setHasBeenSet(false);
				// After the device confirms an update, a further save-setting command is sent with
				// the chart's current points.
				savePowerSettingCommand();
			} else if (BCListenerManager.CURRENT_ACTION == R.string.url_getAutoPowers) {
				JSONObject jsonObject = (JSONObject) object;
				setUpAutoPowers(jsonObject);
			}
		} else {
			if (BCListenerManager.CURRENT_ACTION == R.string.url_getAutoPowers) {
				setUpDefaultPowers();
			}
			AlertUtils.toast(activity, info);
		}
		// The loading dialog is dismissed for every reply, whether it succeeded or failed.
		AlertUtils.dismissLoadingDialog();
	}
	
	/**
	 * Created when the fragment instance is constructed, so it is ready before onCreate's delayed
	 * post and the network callbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Scheduled by onPowerChangeOver and cancelled by each new power change or click.
	 */
	private Runnable clearHud = new Runnable() {
		@Override
		public void run() {
			tvPowerHud.setText("");
		}
	};
}
