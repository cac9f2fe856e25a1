/*
 * Lists products, each row showing the long description and a pay button labeled with the price in
 * dollars. Rows are recycled through a holder stored as the view's tag. The button carries the
 * product id as its own tag, so one click listener per holder can report whichever product the row
 * currently shows to the registered OnPayClickListener.
 */
package com.solvotec.nccs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.bean.Product;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ProductAdapter extends CustomBaseAdapter<Product> {

	public interface OnPayClickListener {
		public void onPay(String productId);
	}

	class ViewHolder {
		@ViewInject(R.id.productName)
		TextView tvProductName;
		@ViewInject(R.id.btnPay)
		TextView btnPay;

		ViewHolder(View rootView) {
			ViewUtils.inject(this, rootView);
			btnPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPayClickListener != null) {
						// The id is read at click time, so a recycled row reports the product
						// bound to it last, not the one it was built for.
						String productId = (String) btnPay.getTag();
						mOnPayClickListener.onPay(productId);
					}
				}
			});
		}
	}

	OnPayClickListener mOnPayClickListener;

	public ProductAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Product product = getItemData(position);
		if (null == convertView) {
			convertView = getItemView(R.layout.item_product, parent);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.tvProductName.setText(product.productLongDesc);
		holder.btnPay.setText("$" + product.productPrice);
		holder.btnPay.setTag(product.productId);
		return convertView;
	}

	public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
		mOnPayClickListener = onPayClickListener;
	}
}
