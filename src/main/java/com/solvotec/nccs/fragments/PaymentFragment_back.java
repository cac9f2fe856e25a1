/*
 * Lets the user pick a product on a spinner wheel, shows its short description, long description
 * and price, and then requests a PayPal payment page for it. Tapping the product name or the arrow
 * shows or hides the wheel. Product names from the list reply fill the wheel, and wheel changes
 * update the selected product and the text fields. The next button sends the selected product's id
 * through FarmAction. response then opens the returned URL in WebViewActivity and finishes the
 * host activity. All answers arrive in response and are handled on the UI thread.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.WebViewActivity;
import com.solvotec.nccs.bean.Payment;
import com.solvotec.nccs.bean.Product;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment_back extends BaseTitleFragment implements FarmHttpResponseListener {

	private FarmAction mAction;
	private Gson gson;
	private Payment result;
	
	@ViewInject(R.id.name) 
	private AbstractWheel name;
	@ViewInject(R.id.iv_jiantou)
	private ImageView jiantou;
	@ViewInject(R.id.productName) 
	private TextView productName;
	@ViewInject(R.id.productEtx) 
	private TextView productEtx;
	@ViewInject(R.id.price) 
	private TextView price;
	
	/**
	 * Wheel labels in the same order as result.productList, so a wheel index is also a list index.
	 */
	private String[] names = null;
	/**
	 * The product currently shown on screen. It stays null until a wheel change event or the
	 * single-item fallback in updataUI sets it, and submit reads it.
	 */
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

	public static PaymentFragment_back newInstance(){
		PaymentFragment_back fragment = new PaymentFragment_back();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAction = new FarmAction(this);
		gson = new Gson();
		setContentView(R.layout.fragment_payment2);
		ViewUtils.inject(this, root);
		// Both tap handlers perform the same toggle. They flip the selected state of the name and
		// the arrow together, so the two stay in step. The wheel is VISIBLE while selected and
		// GONE otherwise: a first tap shows it and a second tap hides it.
		productName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				productName.setSelected(!productName.isSelected());
				jiantou.setSelected(!jiantou.isSelected());
				if (productName.isSelected()){
					name.setVisibility(View.VISIBLE);
				}else{
					name.setVisibility(View.GONE);
				}
			}
		});
		jiantou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				productName.setSelected(!productName.isSelected());
				jiantou.setSelected(!jiantou.isSelected());
				if (productName.isSelected()){
					name.setVisibility(View.VISIBLE);
				}else{
					name.setVisibility(View.GONE);
				}
			}
		});
		// The list request goes out only after both tap listeners are attached.
		getNetData();
	}

	private void getNetData() {
		mAction.getProductList();
		AlertUtils.showLoadingDialog(activity, "");
	}

	private void updataUI(){
		List<String> array = new ArrayList<String>();
		// Copies each product's name in list order. For example, three products give three labels,
		// and label 2 belongs to productList.get(2).
		for (int i = 0; i < result.productList.size(); i++) {
			array.add(result.productList.get(i).productName);
		}
		names = array.toArray(new String[array.size()]);
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(activity, names);
		wheelAdapter.setTextSize(18);
		name.setViewAdapter(wheelAdapter);
		name.setCyclic(false);
		// newValue indexes productList directly, which works because names keeps list order. The
		// price gets a "$" prefix, so a productPrice of 9.99 shows as "$9.99".
		name.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				product = result.productList.get(newValue);
				productName.setText(product.productShortDesc);
				productEtx.setText(product.productLongDesc);
				price.setText("$" + product.productPrice);
			}
		});
		// With two or more items, moving through item 1 and ending on 0 makes a change event land
		// on item 0. That fills the fields and sets product for submit.
		name.setCurrentItem(1);
		name.setCurrentItem(0);
		// With a single item no change event fires, so item 0 is filled here.
		if (product == null && !result.productList.isEmpty()) {
			product = result.productList.get(0);
			productName.setText(product.productShortDesc);
			productEtx.setText(product.productLongDesc);
			price.setText("$" + product.productPrice);
		}
	}

	@Override
	public void response(final int state, final Object data, final int urlId, final int connectionId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtils.dismissLoadingDialog();
				if (urlId == R.string.url_productList) {
					if (state == 0) {
						result = gson.fromJson(data.toString(),Payment.class);
						updataUI();
					}
				} else if (urlId == R.string.url_paypal) {
					if (state == 0) {
						JSONObject obj = (JSONObject) data;
						try {
							String url = obj.getString("url");
							Intent intent = new Intent(activity,
									WebViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							// The host is finished as well, so leaving the web page does not
							// return to this picker.
							activity.finish();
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

	@OnClick(R.id.btn_next)
	public void submit(View v){
		// Prints the current selection, which may be null, to standard output.
		System.out.println(product);
		// Nothing is sent until product is set.
		if (product != null)
		mAction.getPaypalUrl(product.productId);
	}
}
