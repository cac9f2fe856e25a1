/*
 * A Bluetooth pairing screen that adds an RTU to a DTU. On create, it reads the DTU id, group id
 * and device type from the activity Intent and sends a match-code command if the DTU is connected.
 * When a device reports a new RTU, the fragment stores it, requests the RTU list and saves an
 * add-light command. List replies are posted on EventBus. The back button sends a revoke command,
 * and its reply finishes the activity. onMessageRecive picks its branch from the shared
 * BCListenerManager.CURRENT_ACTION. Meanwhile, a repeating animation blinks the arrow, drops the
 * RTU icon toward the DTU icon, pauses and starts again.
 */
package com.solvotec.nccs.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.InsertRTUActivity;
import com.solvotec.nccs.bean.Lighting;
import com.solvotec.nccs.bluetooth.BCListenerManager;
import com.solvotec.nccs.bluetooth.protocol.RequestFromDevice;
import com.solvotec.nccs.fragments.base.BaseLoadingFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class InsertRTUFragment extends BaseLoadingFragment {
    /**
     * Passed as the model argument to both matchCode and revocationMatchCode.
     */
    String model = "1";

    private ImageView ivRtu;  //添加灯的图标
    private ImageView ivDtu;  //dtu的图标
    private ImageView ivExample; //范例图片
    //下面箭头的ImageView
    private ImageView ivDirection;

    ObjectAnimator ivRtuAnimator; //添加灯图标的动画
    ObjectAnimator ivDirectionAnimator1; //箭头的动画
    /**
     * ivRtuImageView和ivDirectionImageView和ivDtuImageView之间的位置差值
     */
    private int spaceRtuDtu, spaceDirectionDtu;
    AnimatorSet ivDirectionAnimSet;
    private int ivRtuHeight;  //ivRtu的高度
    private boolean hasMatchCodeOne = false; //是否已发送对码命令

    private boolean hasMatchCode = false; //添加对码是否成功

    private static final long DIRECTION_ANIMA_TIME = 2000;

    /**
     * 添加过来的灯的对象
     */
    private RequestFromDevice addingLighting = new RequestFromDevice();

    /**
     * Holds at most the most recently reported RTU, because it is cleared before each add.
     */
    private List<Lighting> lightings = new ArrayList<Lighting>();

    private Lighting addLight;
    String deviceType;
    String dtuId;
    String groupId;

    //用于动画监听
    AnimaRunnable animaRunnable = new AnimaRunnable();
    /**
     * Runs the delayed icon drops and the loop restarts; onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Intent extras are read first so that dtuId, groupId and deviceType are set before
        // initData sends the pairing command.
        getDatas();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_insert_rtu);
        initData();
        bindMyViews();
    }

    private void initData() {
        // The pairing command is sent only over a live Bluetooth link. Otherwise a toast is shown
        // and no command goes out.
        if (DTUManager.getInstance().isConnectedBT(dtuId)) {
            matchCodeOne();
        } else {
            AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
        }
    }

    /**
     * 发送对码命令
     */
    protected void matchCodeOne() {
        AlertUtils.showLoadingDialog(activity, "");
        hasMatchCodeOne = true;
        // The reply is expected in onMessageRecive, which dismisses the loading dialog.
        mBluetoothClient.matchCode(dtuId, model, groupId);
    }

    private void getDatas() {
        Intent intent = getActivity().getIntent();
        groupId = intent.getStringExtra(InsertRTUActivity.GROUP_ID);
        dtuId = intent.getStringExtra(InsertRTUActivity.DTU_ID);
        deviceType=intent.getStringExtra(InsertRTUActivity.DEVICE_TYPE);
    }


    private void bindMyViews() {
        ivRtu = (ImageView) findViewById(R.id.ivRtu);
        ivDirection = (ImageView) findViewById(R.id.ivDirection);
        ivDtu = (ImageView) findViewById(R.id.ivDtu);
    }

    private void initAnimation() {
        initIvRtuAnimation();  //一个添加的图标的物理移动动画
        initIvDirectionAnimation();  //一个箭头的闪动动画
    }

    /**
     * This is not a framework callback and must be called after layout, since the view edges are
     * read here. For example, an RTU icon with bottom 300 and height 100 above a DTU icon at top
     * 500 gives 200 + 20 = 220 px, so the drop overlaps the DTU icon by a fifth of the icon's
     * height.
     */
    public void onWindowFocusChanged() {
        int ivRtuButtom = ivRtu.getBottom();
        int ivDirectionButtom = ivDirection.getBottom();
        int ivDtuTop = ivDtu.getTop();
        //2个间隔的距离
        spaceRtuDtu = ivDtuTop - ivRtuButtom;
        spaceDirectionDtu = ivDtuTop - ivDirectionButtom;
        //路灯的高度
        ivRtuHeight = ivRtu.getHeight();
        //移动距离再加上ivRtu高度的1/5
        spaceRtuDtu = spaceRtuDtu + ivRtuHeight / 5;
        LOG.i("BaseBluetoothFragment", "ivRtuButtom: " + ivRtuButtom);
        LOG.i("BaseBluetoothFragment", "ivDtuTop: " + ivDtuTop);
        // The animators must exist before startAnimation, which dereferences them.
        initAnimation();
        startAnimation();
    }

    @Override
    protected void setAboutTitle() {
        setTitle("Add RTU");
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, back sends the revoke command and the activity closes on its
                // reply; when not, only a toast is shown and the screen stays.
                if (DTUManager.getInstance().isConnectedBT(dtuId)) {
                    revocationMatchCode();
                } else {
                    AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
                }

            }
        });
    }

    /**
     * 一个添加的图标的动画
     */
    private void initIvRtuAnimation() {
        //获取图标的原始坐标
        float currentTranslationY = ivRtu.getTranslationY();
        LOG.i("BaseBluetoothFragment", "currentTranslationY:" + currentTranslationY);
        //动画的移动距离是spaceRtuDtuImageView
        ivRtuAnimator = ObjectAnimator.ofFloat(ivRtu, "translationY",
                new float[]{0f, spaceRtuDtu});
        ivRtuAnimator.setDuration(1000);
        ivRtuAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // After each drop, animaRunnable restarts the whole cycle 500 ms later, until the
            // fragment is destroyed.
            @Override
            public void onAnimationEnd(Animator animation) {
                //每次在动画结束后，执行后面的动画，然后再递归循环
                if (isAdded()) {
                    handler.postDelayed(animaRunnable, 500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    public void startAnimation() {
        //一开始就要置空
        ivRtu.setTranslationY(0);
        ivDirectionAnimator1.start();

        // The drop waits for the 2000 ms arrow blink. One loop is then 2000 blink + 1000 drop +
        // 500 pause = 3500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivRtuAnimator.start();
            }
        }, DIRECTION_ANIMA_TIME);
    }

    //下方箭头的一个动画,一闪一闪的那种
    private void initIvDirectionAnimation() {
        ivDirectionAnimSet = new AnimatorSet();
        // Alpha 1, 0, 1, 0 over 2000 ms makes the arrow blink twice and leaves it hidden during
        // the drop, until the next start resets it to 1.
        ivDirectionAnimator1 = ObjectAnimator.ofFloat(ivDirection, "alpha",
                new float[]{1f, 0f, 1f, 0f});
        ivDirectionAnimator1.setDuration(DIRECTION_ANIMA_TIME);
    }

    @Override
    public void onMessageRecive(int state, String returnMsg, Object data) {
        // CURRENT_ACTION is a shared static that tells which command this reply answers.
        super.onMessageRecive(state, returnMsg, data);
        if (BCListenerManager.CURRENT_ACTION == R.string.url_matchCode) {
            // On success only the flag is set. On failure, the toast shows the message
            // Utils.getErrorMsg takes from data.
            if (state == 0) {
                hasMatchCode = true;
                //添加对码成功
            } else {
                //添加对码失败
                AlertUtils.toast(activity, Utils.getErrorMsg(data));
            }
        }
        if (BCListenerManager.CURRENT_ACTION == R.string.url_revocationMatchCode) {
            if (state == 0) {
                LOG.i("BaseBluetoothFragment", "撤销对码成功");
            }
            // The activity closes whether or not the revoke succeeded.
            activity.finish();
        }else if(BCListenerManager.CURRENT_ACTION == R.string.url_lightingRtuList){
    		if (state == 0) {
        		// On success, data is taken to be a JSONObject and posted on the default EventBus.
        		// The toast uses the ids of the RTU that was last reported.
        		JSONObject jsonObject = (JSONObject) data;
        		EventBus.getDefault().post(jsonObject);
    			AlertUtils.toast(activity,"RTU ("+addingLighting.getRtuId()+") has connected with DTU ( "+addingLighting.getDtuId()+"),please plug in the next one.", 4000);
    		}
    	}
        // The dialog is dismissed for every reply, including actions that no branch matches.
        AlertUtils.dismissLoadingDialog();
    }

    @Override
    public void onRequestFromReciveRecive(RequestFromDevice rfd) {
        super.onRequestFromReciveRecive(rfd);
        LOG.i("BaseBluetoothFragment", "RequestFromDevice: " + rfd);
        LOG.i("BaseBluetoothFragment", "RTU增加成功");
        // Replaced by each report; its DTU and RTU ids feed the later toast and the saved command.
        addingLighting = rfd;
        addLight = new Lighting();
        addLight.rtuId = rfd.getRtuId();
        addLight.rtuName = rfd.getRtuName();
        // Only the newest RTU is kept, so the saved command always lists exactly one entry.
        if (!lightings.isEmpty()) {
            lightings.clear();
        }
        lightings.add(addLight);
		if (DTUManager.getInstance().isConnectedBT(dtuId)) {
			getRtuListByBT();
		}else {
			AlertUtils.toast(activity, Utils.getStringById(R.string.bluetooth_disconnect));
		}
        // The add command is saved even when the list request could not be sent.
        saveAddRtuCommand();
    }
	private void getRtuListByBT() {
        AlertUtils.showLoadingDialog(activity, "");
        mBluetoothClient.getLightingRtuList(dtuId,groupId,deviceType);
	}
    /**
     * 保存添加RTU的命令
     */
    private void saveAddRtuCommand() {
        // This uses the DTU id from the device report, not dtuId from the Intent.
        bcHandler.savaAddLight(addingLighting.getDtuId(), deviceType, groupId,getAddingRtus());
    }

    private List<String> getAddingRtus(){
        List<String> addRtus = new ArrayList<String>();
        for (Lighting lighting : lightings) {
            // Each entry is "rtuId|rtuName"; for example, id "12" with name "Lamp" gives
            // "12|Lamp".
            String content = lighting.rtuId + "|" + lighting.rtuName;
            addRtus.add(content);
        }
        return addRtus;
    }


    public void revocationMatchCode() {
        // No loading dialog is shown; the url_revocationMatchCode branch of onMessageRecive
        // handles the reply.
        mBluetoothClient.revocationMatchCode(dtuId, model, groupId);
    }

    @Override
    protected void reload() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animaRunnable != null) {
            // Cancels the running animators and removes pending callbacks so the animation loop stops with the fragment.
            if (ivRtuAnimator != null) {
                ivRtuAnimator.cancel();
            }
            if (ivDirectionAnimator1 != null) {
                ivDirectionAnimator1.cancel();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    //animaRunnable用于动画监听
    class AnimaRunnable implements Runnable {
        @Override
        public void run() {
            // Restarts the full cycle, with the arrow blink followed by the delayed drop.
            startAnimation();
        }
    }

}
