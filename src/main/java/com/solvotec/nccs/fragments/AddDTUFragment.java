/*
 * Screen for binding a DTU by its id, which is either typed into a text field or read by the QR
 * scanner. A downward fling on the image opens MipcaActivityCapture; typed ids go through
 * validate, and scanned ids are passed in through goAddDTU(String). Both paths call
 * DTUManager.bindDtu, and the manager reports back through onDtuAddComplete on this fragment. On
 * success, the id is put on the host activity's intent and returned with setResult, and a success
 * dialog closes the screen.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseFragment;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.scan.MipcaActivityCapture;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;

public class AddDTUFragment extends BaseFragment implements View.OnClickListener, GestureDetector.OnGestureListener, DTUManager.OnDtuAddCompleteListener {

    /**
     * Request code that startActivityForResult uses for the scanner.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    EditText et_id;
    Button btn_ok;
    ImageView iv, close;
    private GestureDetector detector;
    private LinearLayout llUp;
    /**
     * Set by validate or a scan; the success path reports this value, the id that was bound.
     */
    private String serialNumber = "";
    private ImageView del;
    protected static final String TAG = "AddDTUFragment";
    private DTUManager dtuManager;

    public static AddDTUFragment newInstance() {
        AddDTUFragment fragment = new AddDTUFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dimension_code);
        bindView();
        // Receives the image's touch events so that onFling can start the scanner.
        detector = new GestureDetector(activity, this);
        dtuManager = DTUManager.getInstance();
        dtuManager.setContext(activity);
        // Registered on the shared manager so that bind results come back to this fragment.
        dtuManager.setOnDtuAddCompleteListener(this);
    }

    private void bindDTU() {
        dtuManager.bindDtu(serialNumber);
    }

    private void bindDTU(String serialNumber) {
        dtuManager.bindDtu(serialNumber);
    }

    private void bindView() {
        iv = (ImageView) findViewById(R.id.iv);
        llUp = (LinearLayout) findViewById(R.id.ll_up);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_id = (EditText) findViewById(R.id.et_id);
        close = (ImageView) findViewById(R.id.close);
        del = (ImageView) findViewById(R.id.del);
        close.setOnClickListener(this);
        // Returns whatever the detector returns. onDown returns true, so later events of the same
        // gesture keep arriving and a fling can be detected.
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOG.i(TAG, "------goCodeScan---------");
                return detector.onTouchEvent(event);
            }
        });
        btn_ok.setOnClickListener(this);
        et_id.addTextChangedListener(new TextWatcher() {// 键盘输入内容改变监听器

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete icon is shown only while the field contains text.
                if (TextUtils.isEmpty(s)) {
                    del.setVisibility(View.GONE);
                } else {
                    del.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_id.setText("");
            }
        });
    }

    private void finish() {
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                activity.finish();
                break;
            case R.id.btn_ok:
                // Binding starts only when validate has stored a non-empty id in serialNumber.
                if (validate()) {
                    bindDTU();
                }
                break;
        }
    }

    private boolean validate() {
        // The input is not trimmed, so an id of only spaces passes the empty check.
        serialNumber = et_id.getText().toString();
        if (TextUtils.isEmpty(serialNumber)) {
            AlertUtils.toast(activity, Utils.getStringById(R.string.DtuID_search_limit));
            return false;
        }
        return true;
    }

    /**
     * Must return true, or the detector stops receiving the gesture and onFling is never called.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // a downward fling opens the QR code scanner
        if (velocityY > 0) {
            goCodeScan();
        }
        return false;
    }

    private void goCodeScan() {
        LOG.i(TAG, "------启动CodeScan---------");
        Intent intent = new Intent();
        intent.setClass(getActivity(), MipcaActivityCapture.class);
        isQrcodeStart = true;
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    protected boolean isQrcodeStart=false;
    @Override
    public void onDtuAddComplete(boolean success, String msg, int requestCode) {
            if (success) {//绑定成功
                goAddDTU();
            } else {//失败
                AlertUtils.toast(activity, msg);
            }
    }

    /**
     * Binds a scanned id directly, skipping validate.
     */
    public void goAddDTU(String result) {
        // serialNumber is set here so the success path reports the scanned id.
        serialNumber = result;
        bindDTU(result);
    }
    private void goAddDTU(){
        // Puts the id on the host activity's own intent and returns that intent as the result with
        // code MainActivity.ADDDTUACT.
        Intent intent = activity.getIntent();
        intent.putExtra("dtu_id", serialNumber);
        activity.setResult(MainActivity.ADDDTUACT, intent);
        // Success dialog with a single "OK" button; the screen closes only when that button is
        // pressed.
        final WarningDialog dialog = new WarningDialog(activity,
                R.drawable.pattern_success, getResources()
                .getString(R.string.dialog_add_dtu_success),
                1,
                new String[]{"OK"});
        dialog.setOnDialogButtonClickListener(new DialogButtonListener() {

            @Override
            public void positiveListener(View v) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void negativeListener(View v) {

            }
        });
        dialog.show();
    }

}
