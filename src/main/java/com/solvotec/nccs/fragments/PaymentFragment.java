/*
 * Loads the product list for the signed-in account and lets the user pay for a product through
 * PayPal. onCreate requests the list from FarmAction, shows a loading dialog, and fills the header
 * with the account's image, email and expiry date from UserInfoManager. Answers come back through
 * response, which moves to the UI thread, dismisses the dialog and dispatches on urlId. A product
 * list is parsed with Gson and bound to the list view. A PayPal answer's "url" is opened in
 * WebViewActivity.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.WebViewActivity;
import com.solvotec.nccs.adapter.ProductAdapter;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.bean.Payment;
import com.solvotec.nccs.bean.Product;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.DataUtils;
import com.solvotec.nccs.widget.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseTitleFragment implements FarmHttpResponseListener {

	/**
	 * The action is created with this fragment as its listener, so the answer to each request it
	 * sends arrives in response.
	 */
	private FarmAction mAction;
	private Gson gson;
	/**
	 * Holds the parsed product-list reply. It is set only when the list request succeeds, and
	 * updataUI reads it.
	 */
	private Payment result;
	
	@ViewInject(R.id.lv_product)
	ListView lvProduct;
	@ViewInject(R.id.iv_header)
	CircleImageView ivHeader;
	AccountInfo userinfo;
	HeaderImageManager headerImageManager;
	UserInfoManager userInfoManager;
	@ViewInject(R.id.tv_username)
	TextView tvUserName;
	@ViewInject(R.id.tv_expire)
	TextView tvExpire;
	private String[] names = null;
	private Product product;

	@Override
	protected void setAboutTitle() {
		setTitle("Payment");
		setTitleBarLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public static PaymentFragment newInstance(){
		PaymentFragment fragment = new PaymentFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAction = new FarmAction(this);
		gson = new Gson();
		setContentView(R.layout.fragment_payment2);
		ViewUtils.inject(this, root);
		getNetData();
		userInfoManager = UserInfoManager.getInstance();
		userinfo = userInfoManager.getAccountInfo();
		headerImageManager = HeaderImageManager.getInstance();
		headerImageManager.getHeaderImg(ivHeader, userinfo.updateTime);
		tvUserName.setText(userinfo.email);
		tvExpire.setText("Expired Date:"+DataUtils.formatData(userinfo.expireTime));
	}

	private void getNetData() {
		// The request is sent before the dialog is shown. response dismisses the dialog on every
		// answer, whether it succeeded or not.
		mAction.getProductList();
		AlertUtils.showLoadingDialog(activity, "");
	}

	/**
	 * Builds a new adapter each time a list arrives. A pay click with a null or empty product id
	 * is ignored; any other id asks FarmAction for a PayPal URL, which comes back under
	 * url_paypal.
	 */
	private void updataUI(){
		ProductAdapter adapter = new ProductAdapter(getActivity());
		adapter.setData(result.productList);
		adapter.setOnPayClickListener(new ProductAdapter.OnPayClickListener() {

			@Override
			public void onPay(String productId) {
				if (!TextUtils.isEmpty(productId)){
					mAction.getPaypalUrl(productId);
				}
			}
		});
		lvProduct.setAdapter(adapter);
	}

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		// All view work inside the callback is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtils.dismissLoadingDialog();
				if (urlId == R.string.url_productList) {
					// State 0 means success. Any other state only dismisses the dialog and leaves
					// the list unchanged.
					if (state == 0) {
						result = gson.fromJson(data.toString(),Payment.class);
						updataUI();
					}
				} else if (urlId == R.string.url_paypal) {
					if (state == 0) {
						// The PayPal reply is cast to a JSONObject. If the "url" key is missing,
						// getString throws JSONException, which is only printed, and no page
						// opens.
						JSONObject obj = (JSONObject) data;
						try {
							String url = obj.getString("url");
							Intent intent = new Intent(activity,
									WebViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

	@Override
	public FarmAction getAction() {
		return mAction;
	}
}
