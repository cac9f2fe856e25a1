/*
 * Offers one button that sends a Wi-Fi configuration, through the Bluetooth client inherited from
 * the base class, to the device whose id arrives in the "dtuId" intent extra. When a reply comes
 * back, onMessageRecive logs it and toasts success or failure.
 */
package com.solvotec.nccs.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.base.BaseBluetoothFragment;
import com.solvotec.nccs.utils.AlertUtils;

public class WifiConfigFragment extends BaseBluetoothFragment implements View.OnClickListener {

    private Button btnWifiConfig;
    private String password;
    private String DHCPMode;
    private String netIP;
    private String netDNS;
    private String ssid;
    private String dtuId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_wifi_config);
        bindViews();
        // Read after the listener is attached; that still works because the click handler reads
        // the field only when the button is pressed.
        dtuId = activity.getIntent().getStringExtra("dtuId");
    }

    public void bindViews() {
        btnWifiConfig = (Button) findViewById(R.id.btnWifiConfig);
        btnWifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every argument except dtuId is a fixed literal written here, not user input; the
                // result arrives later in onMessageRecive.
                mBluetoothClient.wifiConfig(dtuId, "example-wifi", "YOUR_WIFI_PASSWORD", "1", "192.168.10.121", "202.96.134.133");
            }
        });
    }

    @Override
    public void onMessageRecive(int code, String message, Object object) {
        super.onMessageRecive(code, message, object);
        LOG.i("BaseBluetoothFragment", object.toString());
        // Only code 0 counts as success; every other code gets the same failure toast.
        if (code == 0) {
            AlertUtils.toast(activity, "wifi配置成功");
        } else {
            AlertUtils.toast(activity, "蓝牙处理失败");
        }
    }


    @Override
    protected void setAboutTitle() {
        setTitle("wifi配置");
    }


    @Override
    public void onClick(View v) {

    }
}
