/*
 * Lists the dosers attached to one DTU and lets the user add or delete them, switch them on or
 * off, and set their EC and pH targets. Every request goes either over Wi-Fi through FarmAction,
 * whose replies come back through response and responseOnUi, or over Bluetooth through
 * mBluetoothClient, whose replies come back through onMessageRecive. An add or delete that
 * succeeds starts a list refresh tagged with its type, and that tag picks the toast shown once the
 * new list arrives. All paths share the dosers list behind the adapter, viewPosition for target
 * edits, and switchingDoser with switchingState for rolling back an on/off toggle. onCreate must
 * read the intent extras and the DTU detail before the first fetch, because every request uses
 * dtuId.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.DoserSetRatioActivity;
import com.solvotec.nccs.activities.SetDorserTargetActivity;
import com.solvotec.nccs.bean.Doser;
import com.solvotec.nccs.bean.DtuDetail;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseLoadingFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加药器列表
 *
 */
public class DoserFragment extends BaseLoadingFragment implements FarmHttpResponseListener {


    public static final String TAG = "DoserFragment";
    /**
     * Index into dosers of the row whose EC or pH editor was opened last. onActivityResult,
     * setUpPH and setUpEC all read it, and as a position rather than a reference it is only right
     * while the list order is unchanged.
     */
    public int viewPosition = 0;
    /*是否编辑模式*/
    public boolean isEditModel = false;
    /**
     * Stays null until the first showData call creates it, so setUpPH and setUpEC rely on onCreate
     * having called showData.
     */
    public BaseAdapter adapter;
    /**
     * setUpDoserList clears and refills this same list instead of replacing it, so the adapter
     * created over it keeps reading current data.
     */
    public List<Doser> dosers = new ArrayList<Doser>();
    /**
     * Request tags. Wi-Fi carries them as connectionId and Bluetooth keeps them in the two
     * currentXxxByBT fields. The GET_ tags pick the toast after a list refresh, and the SETTING_
     * tags pick what a confirmed setting updates.
     */
    public static final int GET_DOSER_NORMAL = 0;
    public static final int GET_DOSER_ADD = 1;
    public static final int GET_DOSER_DELETE = 2;
    public static final int SETTING_DOSER_OFF = 3;
    public static final int SETTING_DOSER_ON = 4;
    public static final int SETTING_DOSER_PH = 5;
    public static final int SETTING_DOSER_EC = 6;
    public static final int SETTING_DOSER_RATIOS = 7;
    /**
     * Request code for the target editor. It shares the value 2 with GET_DOSER_DELETE, but the two
     * are used in separate places, and onActivityResult switches on resultCode rather than on this
     * value.
     */
    public static final int DOSERREQUEST = 2;
    private SwipeMenuListView listView;
    private String dtuId;
    private String deviceType;
    private DtuDetail detail;

    /**
     * Holds the last target string returned by the editor and starts as "无". It is copied into a
     * doser only after the device confirms the setting.
     */
    private String target = "无";

    private FarmAction mAction;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. response uses it so that view work runs there.
     */
    private Handler handler = new Handler();
    /**
     * The doser chosen for deletion by either the swipe menu or the edit-mode icon. The delete
     * dialog reads it when YES is pressed and clears it when NO is pressed.
     */
    private Doser deletingDoser;
    /**
     * Together with switchingState, records the doser being toggled and its state before the
     * optimistic change, so revertSwitch can put the old state back if the request fails.
     */
    private Doser switchingDoser;
    private String switchingState;
    /**
     * These two fields record which Bluetooth request is in flight, because onMessageRecive gets
     * no request tag. The value -1 means nothing has been sent yet, and a newer request overwrites
     * the older value.
     */
    private int currentSetTypeByBT = -1;
    private int currentGetDoserByBT = -1;

    /**
     * Takes no arguments, because onCreate reads the DTU id and the device type from the host
     * activity's intent.
     */
    public static DoserFragment newInstance() {
        DoserFragment doserFragment = new DoserFragment();
        return doserFragment;
    }

    /**
     * The order matters here. Views are bound before showData needs listView, and dtuId must be
     * read before the detail lookup and the fetch. mAction is created only on the Wi-Fi path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_doser);
        bindViews();
        // Both values come from the host activity's intent under the Params keys, and
        // getStringExtra yields null when an extra is absent.
        dtuId = activity.getIntent().getStringExtra(Params.DTU_ID);
        deviceType = activity.getIntent().getStringExtra(Params.DEVICE_TYPE);
        // Requires that the DTU for dtuId is known to DTUManager and has a "type_doser" entry. The
        // entry later receives the doser count.
        detail = DTUManager.getInstance().getDtuById(dtuId).getDtuDetails().get("type_doser");
        // connectType is inherited and compared with "wifi" and "bluetooth" exactly. Any other
        // value fetches nothing, though showData below still attaches an empty list.
        if (TextUtils.equals("wifi", connectType)) {
            mAction = new FarmAction(this);
            getDoserList(GET_DOSER_NORMAL);
        } else if (TextUtils.equals("bluetooth", connectType)) {
            getDoserListByBT(GET_DOSER_NORMAL);
        }
        // Attaches the adapter and the swipe menu before any data arrives. Later calls to showData
        // only refresh the list.
        showData();
    }

    /**
     * Only a plain load opens the loading dialog. For an add or delete refresh, the dialog opened
     * by addDoser or deleteDoser is still showing, and responseOnUi closes it when the list reply
     * arrives, so the user sees one dialog across both requests.
     */
    private void getDoserList(int type) {
        if (type == GET_DOSER_NORMAL) {
            AlertUtils.showLoadingDialog(activity, AlertUtils.msg);
            LOG.i(TAG, "Doser查询  进度条----开");
        }
        mAction.getDoserList(dtuId, deviceType, type);
    }

    /**
     * Stores the type before sending so onMessageRecive can choose the toast. When the DTU's
     * Bluetooth link is down, nothing is sent and only a toast appears.
     */
    private void getDoserListByBT(int type) {
        currentGetDoserByBT = type;
        if (type == GET_DOSER_NORMAL) {
            AlertUtils.showLoadingDialog(activity, AlertUtils.msg);
            LOG.i(TAG, "Doser查询  进度条----开");
        }
        if (DTUManager.getInstance().isConnectedBT(dtuId)) {
            mBluetoothClient.getDoserList(dtuId, deviceType, type);
        } else {
            AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
        }
    }

    /**
     * The loading dialog opened here stays up through the follow-up list refresh. responseOnUi
     * closes it either on failure or once the refreshed list arrives.
     */
    protected void addDoser() {
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser增加  进度条----开");
        mAction.addDoser(dtuId, deviceType);
    }

    /**
     * Bluetooth counterpart of addDoser. The reply reaches onMessageRecive, which then refreshes
     * the list with GET_DOSER_ADD. The caller has already checked the link.
     */
    protected void addDoserByBT() {
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser增加  进度条----开");
        mBluetoothClient.addDoser(dtuId, deviceType);
    }

    /**
     * Wraps the single id in a one-element list because deleteRtu takes a list of ids. A
     * successful reply triggers a refresh tagged GET_DOSER_DELETE.
     */
    protected void deleteDoser(String rtuId) {
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser删除  进度条----开");
        List<String> rtus = new ArrayList<>();
        rtus.add(rtuId);
        mAction.deleteRtu(dtuId, deviceType, rtus);
    }

    /**
     * Same as deleteDoser but sent over Bluetooth. showDeleteAlertDialog checks the link before
     * calling it.
     */
    protected void deleteDoserByBT(String rtuId) {
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser删除  进度条----开");
        List<String> rtus = new ArrayList<>();
        rtus.add(rtuId);
        mBluetoothClient.deleteRtu(dtuId, deviceType, rtus);
    }


    /**
     * On Wi-Fi the type travels as the connectionId that responseOnUi switches on to decide what a
     * success updates.
     */
    private void settingDoser(String rtuId, String settingType, String value, int type) {
        if (TextUtils.equals("bluetooth", connectType)) { // EC/PH targets come here on either connection
            settingDoserByBT(rtuId, settingType, value, type);
            return;
        }
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser设置  进度条----开");
        mAction.settingDoser(dtuId, deviceType, rtuId, settingType, value, type);
    }

    /**
     * Records type for onMessageRecive and then sends settingType and value lowercased. For
     * example, "SWITCH" and "ON" go out as "switch" and "on", "EC" becomes "ec", and a numeric
     * target such as "6.5" passes through unchanged.
     */
    private void settingDoserByBT(String rtuId, String settingType, String value, int type) {
        currentSetTypeByBT = type;
        AlertUtils.showLoadingDialog(activity, "");
        LOG.i(TAG, "Doser设置  进度条----开");
        mBluetoothClient.settingDoser(dtuId, deviceType, rtuId, settingType.toLowerCase(), value.toLowerCase(), type);
    }


    /**
     * Switches on resultCode rather than requestCode, so it reacts to any result carrying the
     * editor's ECTARGETVALUE code, and data with its extras must then be present. The doser comes
     * from viewPosition, and the returned target is kept in the field so setUpPH or setUpEC can
     * apply it after confirmation. For example, a result with set_ec_or_ph "ph" and target "6.5"
     * calls settingDoser(id, "PH", "6.5", SETTING_DOSER_PH).
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        String type;
        Doser settingDoser;

        switch (resultCode) {
            case SetDorserTargetFragment.ECTARGETVALUE:
                type = data.getExtras().getString("set_ec_or_ph");
                target = data.getExtras().getString("target");
                settingDoser = dosers.get(viewPosition);
                String rtuId = settingDoser.doserId;
                // Only "ec" and "ph" lead to a request; any other value of set_ec_or_ph sends
                // nothing. type must not be null here, because equals is called on it.
                if (type.equals("ec")) {
                    String settingType = "EC";
                    settingDoser(rtuId, settingType, target, SETTING_DOSER_EC);
                }
                if (type.equals("ph")) {
                    String settingType = "PH";
                    settingDoser(rtuId, settingType, target, SETTING_DOSER_PH);
                }
                break;
        }
    }

    /**
     * Re-posts through handler so that responseOnUi always runs on the handler's looper thread,
     * whatever thread delivers the reply. This matters because responseOnUi touches views, toasts
     * and dialogs.
     */
    @Override
    public void response(final int state, final Object data, final int urlId, final int connectionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseOnUi(state, data, urlId, connectionId);
            }
        });
    }

    /**
     * Dispatches on the URL the reply belongs to, with state 0 meaning success. An add or delete
     * that succeeds does not close the dialog; instead it starts a list refresh tagged with its
     * type, and the dialog closes when that list reply returns.
     */
    protected void responseOnUi(int state, Object data, int urlId, int connectionId) {
        if (urlId == R.string.url_doserList) {
            if (state == 0) {
                JSONObject jsonObject = (JSONObject) data;
                setUpDoserList(jsonObject);
                // connectionId is the tag that was given to getDoserList. After an add, for
                // example, the refreshed list arrives with GET_DOSER_ADD and shows the add toast.
                switch (connectionId) {
                    case GET_DOSER_ADD:
                        AlertUtils.toast(activity, getResources().getString(R.string.Add_lighting_group_successful));
                        break;
                    case GET_DOSER_DELETE:
                        AlertUtils.toast(activity, getResources().getString(R.string.Delete_successful));
                        break;
                    default:
                        break;
                }
                // Hides any network error view that an earlier failed load left on screen.
                dismissErrorNetView();
            } else if (state == NET_ERROR) {
                showNetErrorView();
            } else {
                AlertUtils.toast(activity, Utils.getErrorMsg(data));
            }
            LOG.i(TAG, "Doser查询  进度条----关");
            AlertUtils.dismissLoadingDialog();
        } else if (urlId == R.string.url_addDoser) {
            if (state == 0) {
                getDoserList(GET_DOSER_ADD);
            } else {
                AlertUtils.toast(activity, Utils.getErrorMsg(data));
                LOG.i(TAG, "Doser增加失败  进度条----关");
                AlertUtils.dismissLoadingDialog();
            }
        } else if (urlId == R.string.url_deleteRtu) {
            if (state == 0) {
                getDoserList(GET_DOSER_DELETE);
            } else {
                AlertUtils.toast(activity, Utils.getErrorMsg(data));
                LOG.i(TAG, "Doser删除失败  进度条----关");
                AlertUtils.dismissLoadingDialog();
            }
        } else if (urlId == R.string.url_updateDoser) {
            if (state == 0) {
                // connectionId is the SETTING_ tag that was passed to settingDoser.
                switch (connectionId) {
                    case SETTING_DOSER_OFF:
                        // The checkbox listener already changed d.state before sending, so on
                        // success the list only needs redrawing.
                        switchItemView(false);
                        AlertUtils.toast(activity, getResources().getString(R.string.Turned_OFF));
                        showData();
                        break;
                    case SETTING_DOSER_ON:
                        AlertUtils.toast(activity, getResources().getString(R.string.Turned_ON));
                        switchItemView(true);
                        showData();
                        break;
                    // setUpPH reads the viewPosition and target that onActivityResult set before
                    // sending, so both must still be unchanged when the reply comes.
                    case SETTING_DOSER_PH:
                        setUpPH();
                        AlertUtils.toast(activity, getResources().getString(R.string.PH_saved_successful));
                        break;
                    case SETTING_DOSER_EC:
                        setUpEC();
                        AlertUtils.toast(activity, getResources().getString(R.string.EC_saved_successful));
                        break;
                    default:
                        break;
                }
            } else {
                AlertUtils.toast(activity, Utils.getErrorMsg(data));
                // Only switch requests change local state ahead of the reply, so only they are
                // rolled back. EC and pH targets are applied only on success.
                if (connectionId == SETTING_DOSER_ON || connectionId == SETTING_DOSER_OFF) {
                    revertSwitch();
                }
            }
            // The dialog closes for every update reply, whether it succeeded or failed.
            LOG.i(TAG, "Doser设置失败  进度条----关");
            AlertUtils.dismissLoadingDialog();
        }
    }

    /**
     * Receives Bluetooth replies. The kind of request comes from BCListenerManager.CURRENT_ACTION,
     * and the sub-type comes from the fields recorded when sending. Unlike response, this is not
     * posted through handler. The dialog is dismissed at the end of every reply, including the add
     * and delete replies that start a refresh.
     */
    @Override
    public void onMessageRecive(final int state, String returnMsg, Object data) {
        if (state == 0) {
            if (BCListenerManager.CURRENT_ACTION == R.string.url_doserList) {
                JSONObject jsonObject = (JSONObject) data;
                setUpDoserList(jsonObject);
                // currentGetDoserByBT plays the role that connectionId plays on the Wi-Fi path,
                // choosing the toast after the refreshed list is in.
                switch (currentGetDoserByBT) {
                    case GET_DOSER_ADD:
                        AlertUtils.toast(activity, getResources().getString(R.string.Add_lighting_group_successful));
                        break;
                    case GET_DOSER_DELETE:
                        AlertUtils.toast(activity, getResources().getString(R.string.Delete_successful));
                        break;
                    default:
                        break;
                }
            } else if (BCListenerManager.CURRENT_ACTION == R.string.url_addDoser) {
                // Refreshes with GET_DOSER_ADD so the add toast appears once the new list has
                // arrived.
                getDoserListByBT(GET_DOSER_ADD);
            } else if (BCListenerManager.CURRENT_ACTION == R.string.url_deleteRtu) {
                getDoserListByBT(GET_DOSER_DELETE);
                AlertUtils.toast(activity, getResources().getString(R.string.Delete_successful));
            } else if (BCListenerManager.CURRENT_ACTION == R.string.url_updateDoser) {
                // Reads the type stored by settingDoserByBT, so a second setting sent before this
                // reply arrives would replace it.
                switch (currentSetTypeByBT) {
                    case SETTING_DOSER_OFF:
                        switchItemView(false);
                        AlertUtils.toast(activity, getResources().getString(R.string.Turned_OFF));
                        break;
                    case SETTING_DOSER_ON:
                        AlertUtils.toast(activity, getResources().getString(R.string.Turned_ON));
                        switchItemView(true);
                        break;
                    case SETTING_DOSER_PH:
                        setUpPH();
                        AlertUtils.toast(activity, getResources().getString(R.string.PH_saved_successful));
                        break;
                    case SETTING_DOSER_EC:
                        setUpEC();
                        AlertUtils.toast(activity, getResources().getString(R.string.EC_saved_successful));
                        break;
                    default:
                        break;
                }
            }
            // Logs the DTU after each successful reply. After a list reply, that DTU holds the
            // count written by setUpDoserList.
            LOG.i(TAG, "Dtu 蓝牙后：" + DTUManager.getInstance().getDtuById(dtuId));
        } else {
            AlertUtils.toast(activity, returnMsg);
            // Rolls back only an on or off update, which matches the Wi-Fi path.
            if (BCListenerManager.CURRENT_ACTION == R.string.url_updateDoser
                    && (currentSetTypeByBT == SETTING_DOSER_ON || currentSetTypeByBT == SETTING_DOSER_OFF)) {
                revertSwitch();
            }
        }
        AlertUtils.dismissLoadingDialog();
    }

    private void switchItemView(boolean isOn) {

    }

    /**
     * Restores the state saved by the checkbox listener and clears switchingDoser, so a second
     * call does nothing. showData then redraws the checkbox from the restored state.
     */
    private void revertSwitch() {
        if (switchingDoser != null) {
            switchingDoser.state = switchingState;
            switchingDoser = null;
            showData();
        }
    }

    private void setUpAddDoser(JSONObject jsonObject) {
        Doser d = null;
        d = Doser.createFromJSONObject(jsonObject);
        dosers.add(d);
        showData();
    }

    /**
     * Rebuilds the whole list from the reply's "doserList" array and then writes the count into
     * the DTU detail as a string; three entries, for example, give "3". The list is cleared before
     * parsing, so a JSONException leaves dosers empty or partly filled and skips both the count
     * update and the redraw.
     */
    private void setUpDoserList(JSONObject jsonObject) {
        dosers.clear();
        try {
            JSONArray doserList = jsonObject.getJSONArray("doserList");
            for (int i = 0; i < doserList.length(); i++) {
                JSONObject jo = doserList.getJSONObject(i);
                Doser d = Doser.createFromJSONObject(jo);
                dosers.add(d);
            }
            detail.setRtuCount(dosers.size() + "");
            // An empty list prompts the user to add a doser, but the list is still redrawn.
            if (dosers.isEmpty()) {
                AlertUtils.toast(activity, getResources().getString(R.string.Please_add_doser));
            }
            showData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the confirmed pH target to the doser at viewPosition. adapter must already exist,
     * which onCreate's call to showData ensures.
     */
    private void setUpPH() {
        dosers.get(viewPosition).phTarget = target;
        adapter.notifyDataSetChanged();
    }

    /**
     * EC counterpart of setUpPH, resting on the same viewPosition and target.
     */
    private void setUpEC() {
        dosers.get(viewPosition).ecTarget = target;
        adapter.notifyDataSetChanged();
    }

    /**
     * The first call builds the adapter, attaches it and registers the swipe menu. Later calls
     * only notify the adapter, so the menu creator and its listener are registered once.
     */
    private void showData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new BaseAdapter() {
                // Uses the view-holder pattern. A new row inflates item_doser and stores its child
                // views in a HolderView tag, while a recycled row reads them back. Every value and
                // listener is set again on each call, because a recycled row still holds the
                // previous doser's data.
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    HolderView holderView;
                    if (convertView == null) {
                        holderView = new HolderView();
                        convertView = View.inflate(activity, R.layout.item_doser, null);
                        holderView.doserName = (TextView) convertView.findViewById(R.id.tv_dosername);
                        holderView.tvEcTarget = (TextView) convertView.findViewById(R.id.tv_ec_target);
                        holderView.ec = (TextView) convertView.findViewById(R.id.tv_ec_value);
                        holderView.ecTarget = (TextView) convertView.findViewById(R.id.tv_ec_target_value);
                        holderView.tvPhTarget = (TextView) convertView.findViewById(R.id.tv_ph_target);
                        holderView.ph = (TextView) convertView.findViewById(R.id.tv_ph_value);
                        holderView.phTarget = (TextView) convertView.findViewById(R.id.tv_ph_target_value);
                        holderView.temp = (TextView) convertView.findViewById(R.id.tv_temp);
                        holderView.checkBox = (CheckBox) convertView.findViewById(R.id.cb_on_off);
                        holderView.ratio = (TextView) convertView.findViewById(R.id.ibtn_setratio);
                        holderView.rl_ec = (RelativeLayout) convertView.findViewById(R.id.rl_ec);
                        holderView.rl_ph = (RelativeLayout) convertView.findViewById(R.id.rl_ph);
                        holderView.iv_doser_icon = (ImageView) convertView.findViewById(R.id.iv_doser_icon);
                        holderView.bgEc = (TextView) convertView.findViewById(R.id.tv_ec);
                        holderView.bgPh = (TextView) convertView.findViewById(R.id.tv_ph);
                        holderView.bgHeader = (RelativeLayout) convertView.findViewById(R.id.rl_doser_head);
                        holderView.iv_temp = (ImageView) convertView.findViewById(R.id.iv_temp);
                        holderView.status = (ImageView) convertView.findViewById(R.id.status);
                        convertView.setTag(holderView);
                    } else {
                        holderView = (HolderView) convertView.getTag();
                    }
                    // The listeners below capture d, so each click acts on the doser that was
                    // bound at that moment. The target editors, by contrast, rely on the recorded
                    // position.
                    final Doser d = (Doser) getItem(position);
                    holderView.doserName.setText(d.doserName);
                    holderView.ec.setText(d.ec);
                    holderView.ecTarget.setText(d.ecTarget);
                    holderView.ph.setText(d.ph);
                    holderView.phTarget.setText(d.phTarget);
                    // The stored temperature is shown with "°F" appended, without any conversion.
                    holderView.temp.setText(d.temp + "°F");
                    String state = d.state;
                    // d.state must not be null, because a switch on a null String throws
                    // NullPointerException. Unknown states change no styling,
                    // so a recycled row keeps whatever style it had before.
                    switch (state) {
                        case "on":
                            holderView.checkBox.setChecked(true);
                            holderView.checkBox.setEnabled(true);
                            holderView.bgEc.setBackgroundResource(R.drawable.shap_circle_blue_body);
                            holderView.bgPh.setBackgroundResource(R.drawable.shap_circle_blue_body);
                            holderView.bgHeader.setBackgroundResource(R.drawable.shape_circle_bg_blue);
                            holderView.ratio.setBackgroundResource(R.drawable.btn_line_chart);
                            holderView.tvEcTarget.setTextColor(getResources().getColor(R.color.text_color_white));
                            holderView.tvPhTarget.setTextColor(getResources().getColor(R.color.text_color_white));
                            holderView.iv_temp.setImageResource(R.drawable.tempblue_icon);
                            holderView.status.setImageResource(R.drawable.running);
                            break;
                        case "off":
                            holderView.checkBox.setChecked(false);
                            holderView.checkBox.setEnabled(true);
                            holderView.bgEc.setBackgroundResource(R.drawable.shap_circle_blue_body);
                            holderView.bgPh.setBackgroundResource(R.drawable.shap_circle_blue_body);
                            holderView.bgHeader.setBackgroundResource(R.drawable.shape_circle_bg_blue);
                            holderView.ratio.setBackgroundResource(R.drawable.btn_line_chart);
                            holderView.tvEcTarget.setTextColor(getResources().getColor(R.color.text_color_white));
                            holderView.tvPhTarget.setTextColor(getResources().getColor(R.color.text_color_white));
                            holderView.iv_temp.setImageResource(R.drawable.tempblue_icon);
                            holderView.status.setImageResource(R.drawable.wait);
                            break;
                        // A disconnected doser is greyed out like a faulty one, without the fault icon.
                        case "disconnected":
                        case "fault":
                            holderView.checkBox.setChecked(false);
                            holderView.checkBox.setEnabled(false);
                            holderView.bgEc.setBackgroundResource(R.drawable.shap_circle_gray_body);
                            holderView.bgPh.setBackgroundResource(R.drawable.shap_circle_gray_body);
                            holderView.bgHeader.setBackgroundResource(R.drawable.shape_rect_gray_top_circle);
                            holderView.ratio.setBackgroundResource(R.drawable.shape_rect_gray_circle2);
                            holderView.tvEcTarget.setTextColor(getResources().getColor(R.color.text_color_gray));
                            holderView.tvPhTarget.setTextColor(getResources().getColor(R.color.text_color_gray));
                            holderView.iv_temp.setImageResource(R.drawable.tempgray_icon);
                            if (TextUtils.equals(state, "fault")) holderView.status.setImageResource(R.drawable.wring);
                            else holderView.status.setImageDrawable(null);
                            break;
                    }
                    // Listeners are attached for every state except "fault", including
                    // "disconnected". A disconnected row's checkbox is disabled above, but its
                    // target and ratio areas keep their listeners.
                    if (!TextUtils.equals(state, "fault")) {
                        holderView.rl_ec.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SetDorserTargetActivity.class);
                                // Records the row index before launching, so onActivityResult
                                // knows which doser the returned target belongs to.
                                viewPosition = position;
                                intent.putExtra("set_ec_or_ph", "ec");
                                startActivityForResult(intent, DOSERREQUEST);
                            }
                        });
                        holderView.rl_ph.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SetDorserTargetActivity.class);
                                viewPosition = position;
                                intent.putExtra("set_ec_or_ph", "ph");
                                startActivityForResult(intent, DOSERREQUEST);
                            }
                        });
                        holderView.ratio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, DoserSetRatioActivity.class);
                                // Passes the doser name as the ratio screen's title. That screen
                                // is started without expecting a result.
                                intent.putExtra("title", dosers.get(position).doserName);
                                activity.startActivity(intent);
                            }
                        });

                        // When onClick runs, the CheckBox has already flipped, so isChecked gives
                        // the requested state. The old state is saved and d.state is changed
                        // optimistically before sending. A failed reply, or a Bluetooth link that
                        // is down, brings the old state back through revertSwitch.
                        holderView.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String rtuId = d.doserId;
                                String settingType = "SWITCH";
                                String value;
                                int type;
                                switchingDoser = d;
                                switchingState = d.state;
                                if (((CheckBox) v).isChecked()) {
                                    value = "ON";
                                    type = SETTING_DOSER_ON;
                                    // 保存此时的状态
                                    d.state = "on";
                                } else {
                                    value = "OFF";
                                    type = SETTING_DOSER_OFF;
                                    d.state = "off";
                                }
                                if (TextUtils.equals("wifi", connectType)) {
                                    settingDoser(rtuId, settingType, value, type);
                                } else if (TextUtils.equals("bluetooth", connectType)) {
                                    if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                                        settingDoserByBT(rtuId, settingType, value, type);
                                    } else {
                                        AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                                        revertSwitch();
                                    }
                                }
                            }
                        });

                    } else {
                        // A faulty doser's target and ratio areas are made non-clickable instead
                        // of receiving listeners.
                        holderView.rl_ec.setClickable(false);
                        holderView.rl_ph.setClickable(false);
                        holderView.ratio.setClickable(false);
                    }
                    // Edit mode shows a delete icon on each row. Its listener is attached whether
                    // or not the icon is visible.
                    if (isEditModel) {
                        holderView.iv_doser_icon.setVisibility(View.VISIBLE);
                    } else {
                        holderView.iv_doser_icon.setVisibility(View.GONE);
                    }
                    holderView.iv_doser_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletingDoser = d;
                            showDeleteAlertDialog();
                        }
                    });
                    return convertView;
                }

                // Item ids are simply positions, so they do not stay stable across list refreshes.
                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return dosers.get(position);
                }

                @Override
                public int getCount() {
                    return dosers.size();
                }
            };
            listView.setAdapter(adapter);
            // Gives each row a single swipe action titled "Del", with a fixed-colour background
            // and a width of 90 passed through Utils.dp2px.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            activity);

                    openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));

                    openItem.setWidth(Utils.dp2px(activity, 90));

                    openItem.setTitle("Del");

                    openItem.setTitleSize(18);

                    openItem.setTitleColor(Color.WHITE);

                    menu.addMenuItem(openItem);

                }
            };
// set creator
            listView.setMenuCreator(creator);
            // Swipe delete and the edit-mode icon both go through deletingDoser and the same
            // confirmation dialog. index is ignored because the menu has only one item.
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    deletingDoser = dosers.get(position);
                    showDeleteAlertDialog();
                }
            });
        }
    }

    /**
     * deletingDoser must be set before this is called. YES deletes it over the current connection,
     * and on Bluetooth only while the link is up; otherwise just a toast appears. NO clears the
     * selection. The dialog is dismissed either way.
     */
    private void showDeleteAlertDialog() {
        final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon, "Are you sure to delete?", 2, new String[]{"YES", "NO"});
        dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
            @Override
            public void positiveListener(View v) {
                if (TextUtils.equals("wifi", connectType)) {
                    deleteDoser(deletingDoser.doserId);
                } else if (TextUtils.equals("bluetooth", connectType)) {
                    if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                        deleteDoserByBT(deletingDoser.doserId);
                    } else {
                        AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void negativeListener(View v) {
                deletingDoser = null;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets up the title bar: the left button closes the host activity, the right button toggles
     * edit mode, and the second right button asks whether to add a doser.
     */
    @Override
    protected void setAboutTitle() {
        setTitle("Doser");
        setTitleBarLeftClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
			public void onClick(View v) {
                finish();

            }
        });

        setTitleBarRight(R.drawable.delete_icon);
        setTitleBarRightTwo(R.drawable.button_add);
        isTitleBarRightVisible(true);
        isTitleBarRightTwoVisible(true);
        setTitleBarRightTwoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDoserDialog();
            }
        });

        setTitleBarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleEdit();
            }
        });
    }

    /**
     * Hides the layout's menu view and keeps a reference to the list. onCreate calls it right
     * after setContentView, before showData needs listView.
     */
    public void bindViews() {
        findViewById(R.id.menu).setVisibility(View.GONE);
        listView = (SwipeMenuListView) findViewById(R.id.lv_doser);
    }

    /**
     * Holds a row's child views so that getView looks them up once for each inflated row rather
     * than on every bind.
     */
    static class HolderView {
        TextView doserName;
        TextView ec;
        TextView ph;
        TextView temp;
        TextView ecTarget;
        TextView phTarget;
        CheckBox checkBox;
        TextView ratio;
        RelativeLayout rl_ec;
        RelativeLayout rl_ph;
        ImageView iv_doser_icon;
        TextView bgEc;
        TextView bgPh;
        RelativeLayout bgHeader;
        ImageView iv_temp;
        ImageView status;
        TextView tvEcTarget;
        TextView tvPhTarget;
    }

    /**
     * Intent extra keys read in onCreate; the code that launches the host activity must use the
     * same keys.
     */
    static class Params {
        public static final String DTU_ID = "dtu_id";
        public static final String DEVICE_TYPE = "device_type";
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    private void finish() {
        activity.finish();
    }


    private void showDisableState() {
    }


    /**
     * Asks for confirmation before adding. YES sends the add over the current connection, and on
     * Bluetooth only while the DTU link is up. The dialog is dismissed either way.
     */
    private void showAddDoserDialog() {
        final WarningDialog dialog = new WarningDialog(activity, R.drawable.warning_icon, "Are you sure to add a doser?", 2, new String[]{"YES", "NO"});
        dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
            @Override
            public void positiveListener(View v) {
                if (TextUtils.equals("wifi", connectType)) {
                    addDoser();
                } else if (TextUtils.equals("bluetooth", connectType)) {
                    if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                        addDoserByBT();
                    } else {
                        AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void negativeListener(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Flips edit mode and redraws so that every row shows or hides its delete icon.
     */
    public void ToggleEdit() {
        isEditModel = isEditModel ? false : true;
        showData();
    }

    /**
     * Returns null on the Bluetooth path, because onCreate creates mAction only for Wi-Fi.
     */
    @Override
    public FarmAction getAction() {
        return mAction;
    }

    /**
     * Repeats a plain list load through the Wi-Fi path, opening the loading dialog as a first load
     * does.
     */
    @Override
    protected void reload() {
        getDoserList(GET_DOSER_NORMAL);
    }

}
