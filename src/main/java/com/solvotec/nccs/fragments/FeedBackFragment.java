/*
 * A feedback screen where the user types a message and may pick gallery images, which appear as a
 * row of thumbnails. Each pick is turned into a file path through MediaStore and decoded in the
 * background into listbitmap. On submit, the bitmaps are compressed to JPEG, hex-encoded into
 * HexImage and sent with the text through FarmAction; without images, null is sent instead of a
 * list. response() closes the loading dialog and finishes the activity on success.
 */
package com.solvotec.nccs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.dialog.Interface.DialogButtonListener;
import com.solvotec.nccs.dialog.WarningDialog;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.ImageUtils;
import com.solvotec.nccs.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

public class FeedBackFragment extends BaseTitleFragment implements
		View.OnClickListener, FarmHttpResponseListener {
	/**
	 * Filled by ViewUtils.inject in onCreate; clicking this image opens the gallery picker.
	 */
	@ViewInject(R.id.iv)
	private ImageView iv;
	@ViewInject(R.id.et_message)
	private TextView et_message;
	/**
	 * Built at field initialisation with this fragment as listener, so sendFeedback results come
	 * back through response().
	 */
	private FarmAction mAction = new FarmAction(this);
	/**
	 * One hex string per picked image, rebuilt by addphoto on each submit that has images and
	 * handed to sendFeedback.
	 */
	private List<String> HexImage = new ArrayList<String>();
	/**
	 * Decoded bitmaps in pick order; LoadingImage appends to it from a background thread and
	 * addphoto reads it.
	 */
	private List<Bitmap> listbitmap= new ArrayList<Bitmap>();
	@ViewInject(R.id.linear_image_group)
	private LinearLayout linear_image_group;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment FeedBackFragment.
	 */
	public static FeedBackFragment newInstance() {
		FeedBackFragment fragment = new FeedBackFragment();

		return fragment;
	}

	public FeedBackFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feedback);

		// inject fills the @ViewInject fields and binds the @OnClick submit method. It must come
		// after setContentView and before bindViews, which dereferences iv.
		ViewUtils.inject(this, root);
		bindViews();
	}

	public void bindViews() {
		iv.setOnClickListener(this);
	}

	@Override
	protected void setAboutTitle() {
		setTitle(R.string.title_fragment_feed_back);
		setTitleBarLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar's left button closes the whole host activity.
				finish();
			}
		});
	}

	private void finish() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			getImage();
			break;
		default:
			break;
		}

	}

	private void getImage() {
		// Request code 1 is passed through startActivityFromFragment, so the result is delivered
		// to this fragment's onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getActivity().startActivityFromFragment(this, intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		File mFileTemp = null;
		// A pick that returns no Intent is ignored, as is any result other than RESULT_OK;
		// requestCode is not checked.
		if(data!=null){
		switch (resultCode) {
		case Activity.RESULT_OK:
			Uri selectedImage = data.getData();
			// The DATA column turns the content Uri into a file path. A null cursor, an empty
			// cursor or a null path each ends handling without adding an image.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				break;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				break;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			final String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null) {
				break;
			}
			mFileTemp = new File(picturePath);
			LoadingImage(picturePath);

			break;

		default:
			break;
		}
		}
	}

	private void LoadingImage(final String path) {
		new AsyncTask<String, Void, Bitmap>() {
			protected Bitmap doInBackground(final String... params) {
				// Decoding runs off the main thread with 480 and 800 passed to ImageUtils. The
				// bitmap joins listbitmap here, before its thumbnail is added in onPostExecute.
				Bitmap resule = ImageUtils.decodeSampledBitmapFromFile(
						params[0], 480, 800);
				listbitmap.add(resule);
				return resule;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Thumbnails are 70dp square, converted with Utils.dp2px, while setMargins takes
				// raw pixels (10 on each side).
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dp2px(activity, 70), Utils.dp2px(activity, 70));
				params.setMargins(10, 10, 10, 10);
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(result);
				linear_image_group.addView(imageView);
				// Once the row holds three child views, the picker icon is hidden, so no further
				// images can be picked.
				if (linear_image_group.getChildCount() >= 3) {
					iv.setVisibility(View.GONE);
				}
			}
		}.execute(new String[] { path });
	}
	@OnClick(R.id.btn_submit)
	public void  submit( View v){
		final String msg = et_message.getText().toString().trim();
		// The message is trimmed first, so a whitespace-only entry is rejected with a toast and no
		// request is made.
		if (TextUtils.isEmpty(msg)) {
			AlertUtils.toast(activity,getResources().getString(R.string.Your_feedback_cannot_be_empty));
		} else {
			// The loading dialog stays up until response() dismisses it.
			AlertUtils.showLoadingDialog(activity, "");
			// With images, encoding runs in the background and sendFeedback is called from
			// onPostExecute on the UI thread, after HexImage is filled.
			if (listbitmap != null && listbitmap.size() > 0) {

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Called with no values, and onProgressUpdate is empty, so this step has
						// no visible effect.
						publishProgress();
						addphoto();
						return null;

					}

					/**
					 * 在publishProgress()被调用以后执行，publishProgress()用于更新进度
					 */
					@Override
					protected void onProgressUpdate(Void... values) {

					}

					/**
					 * 后台逻辑执行完毕后，在该方法中执行后续操作，例如更新UI
					 */
					@Override
					protected void onPostExecute(Void result) {
						
						mAction.sendFeedback(msg, HexImage);
					}
				}.execute();
			} else {
				mAction.sendFeedback(msg, null);
			}
		}
	}
	

	/**
	 * Each bitmap is written as JPEG at quality 30 to the same cache file a.jpg, read back,
	 * hex-encoded and appended, so HexImage keeps listbitmap's order. An exception on one image is
	 * printed and that image is skipped, so HexImage can end up shorter than listbitmap.
	 */
	private void addphoto() {
		
		File cacheDir = activity.getCacheDir();
		File file = new File(cacheDir, "a.jpg");
		// Clearing first keeps repeated submits from piling up earlier encodings.
		HexImage.clear();
		FileOutputStream fos = null;
		FileInputStream fis =null;
		for (int i = 0; i < listbitmap.size(); i++) {
			Bitmap bitmap = listbitmap.get(i);
			try {
				if (!file.exists()) {
					file.createNewFile();

				}
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				// Two lowercase hex characters per byte; for example, bytes 0xFF 0xD8 become
				// "ffd8", so the string is twice the file length.
				char[] encodeHex = Hex.encodeHex(buffer);
				String string = new String(encodeHex);
				HexImage.add(string);

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				 // Both streams are closed at the end of every iteration, before the file is
				 // reopened for the next bitmap.
				 try {
	                    if(fos!=null){
	                        fos.close();
	                    }
	                    if(fis!=null){
	                        fis.close();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
			}
		}

	}

	@Override
	public void response(final int state, final Object data, final int urlId,
			int connectionId) {
		// The body runs on the UI thread through the activity, because it touches dialogs, toasts
		// and the activity.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtils.dismissLoadingDialog();
				// Only the feedback URL is handled. Success shows a toast and finishes the
				// activity; failure shows an error toast and leaves the screen open.
				if (urlId == R.string.url_feedback) {
					if (state == 0) {
						AlertUtils.toast(activity,getResources().getString(R.string.Submit_successful));
						activity.finish();
					} else {
						AlertUtils.toast(activity,getResources().getString(R.string.submit_error));
					}
				}
			}
		});
	}

	private void showWarningDialog(){
		// A one-button warning dialog whose positive action opens LoginActivity and then dismisses
		// itself.
		final WarningDialog dialog=new WarningDialog(activity, R.drawable.warning_icon, getResources().getString(R.string.submit_error), 1,
				new String[] { "OK"});
		dialog.setOnDialogButtonClickListener(new DialogButtonListener() {
			
			@Override
			public void positiveListener(View v) {
				Intent intent=new Intent(activity,LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
			
			@Override
			public void negativeListener(View v) {
				
			}
		});
		dialog.show();
	}
	@Override
	public FarmAction getAction() {
		return mAction;
	}

}
