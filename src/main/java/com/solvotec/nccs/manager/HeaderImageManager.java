/*
 * Shows the user's avatar in a CircleImageView and uploads a new one, as a shared singleton.
 * getHeaderImg reads a cached JPEG whose file name is the MD5 of the given update time, and asks
 * the server through FarmAction when that file is missing. Server replies reach response(), which
 * runs on the UI thread, decodes the hex photo string, shows it, notifies listeners and writes the
 * cache file. setContext must be given an Activity first, because response() casts the context to
 * Activity and both read and write paths take the cache directory from it. updatetime, img, heximg
 * and uploadbitmap carry state from one request to its reply.
 */
package com.solvotec.nccs.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.MessageDigestUtils;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.Account;
import com.solvotec.nccs.bean.AccountInfo;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.solvotec.nccs.widget.CircleImageView;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class HeaderImageManager extends NccsHttpManager implements FarmHttpResponseListener {
	/**
	 * Single shared instance, created by getInstance on its first call.
	 */
	public static HeaderImageManager instance;

    /**
     * Drawable shown when the server returns no photo; being public and static, other code can
     * swap it before a reply arrives.
     */
    public static  int defaultHeaderimg = R.drawable.myaccount;//默认头像myaccount
	
	private final static String TAG = HeaderImageManager.class.getSimpleName();

	private FarmAction mAction;
	private Context context;
	/**
	 * View stored only on a cache miss, so the network reply draws into the view of the latest
	 * getHeaderImg that had to go to the server.
	 */
	private CircleImageView img;
	private byte[] buffer;
	/**
	 * Update time from the last getHeaderImg call; saveHeaderImgToCache hashes it to name the
	 * file, so uploads are cached under this same name.
	 */
	private String updatetime;
	/**
	 * Called after a real photo is shown, from cache or from the network, but not when the default
	 * drawable is shown.
	 */
	private List<HeaderOnsucess> sucessListener = new ArrayList<HeaderOnsucess>();
	
	
	private Gson gson;
	private AccountInfo user;
	/**
	 * Hex text of the last uploaded JPEG, stored as the account photo once the upload succeeds.
	 */
	private String heximg;
	/**
	 * Single callback for the case where the server has no photo; replaced by setNoSetHeaderImg
	 * and cleared by removeNoSetHeaderimg.
	 */
	private NoSetHeaderImg listener;
	public void addOnHeaderOnsucess(HeaderOnsucess onsucess){
		sucessListener.add(onsucess);
	}
	public interface HeaderOnsucess{
		public void onSucess();
	}
	private HeaderOnsucess onsucess;
	public interface NoSetHeaderImg {
		public void onNoSetHeaderimg();
	}
	private HeaderImageManager() {
		// Passing this makes FarmAction deliver its replies to response().
		mAction = new FarmAction(this);
	}

	public static HeaderImageManager getInstance() {
		if (instance == null)
			instance = new HeaderImageManager();
		return instance;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	public void setContext(Context activity) {
		this.context = activity;
	}
	
	/**
	 * 获取头像
	 * 以更新时间命名的本地缓存文件存在则读本地，否则读服务器
	 */
	public void getHeaderImg(CircleImageView img, String updatetime) {
		System.out.println("上次更新时间："+updatetime);
		this.updatetime = updatetime;
		Context context = getContext();
        File path = getContext().getCacheDir();
        // A changed update time gives a new file name, so an older cached file is not read and the
        // photo is fetched again.
        File file = new File(path, MessageDigestUtils.MD5(updatetime)+".jpg");//用名字+.jpg重新命名

        if (file.exists()) {
        	try {
        		//把图片文件转换成字符串，然后缓存到内存 
        		FileInputStream fis = new FileInputStream(file); 
        		byte[] imgbuf = new byte[(int) file.length()]; 
        		try {
        			fis.read(imgbuf); 
        		} finally {
        			fis.close();
        		}
        		// Each byte becomes two hex chars, so a 3-byte file gives a 6-char string, the
        		// same form the server uses for the photo field.
        		char[] hexChars = Hex.encodeHex(imgbuf); 
        		String headerimg = new String(hexChars); 
        		InterfaceCacheUtils.put("headerimg", headerimg); 
        	} catch (IOException e) {
        		e.printStackTrace();
        	} 
        	// The view is set by decoding the file again, not from the bytes read above.
        	img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        	img.isDefaultHeaderImg(false);
            if (!sucessListener.isEmpty()) {
				for (HeaderOnsucess onsucess : sucessListener) {
					onsucess.onSucess();
				}
			}
            System.out.println("通过缓存设置头像");
        } else {
        	this.img = img;//此时的img已经绑定了数据，只有在下次请求网络的时候才可以改变这个值
        	// The reply arrives later in response() under url_getHeaderImg.
        	mAction.getHeaderImg();
        	System.out.println("正在获取网络头像");
        }
	}
	//保存图片文件的char数组形式 - heximg
	//如果上传失败，不应该显示上传的图片;
	public void uploadHeaderImg(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Quality 100 JPEG; these bytes are what is hex encoded and sent.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		buffer = os.toByteArray();
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		char[] chars = Hex.encodeHex(buffer);
		heximg = new String(chars);
		// Kept because the success reply does not carry the image, and response() must cache it.
		uploadbitmap = bitmap;
		mAction.uploadHeaderImg(heximg);
	}
	
	public void setNoSetHeaderImg(NoSetHeaderImg listener){
		this.listener = listener;
	}
	
	public void removeNoSetHeaderimg(){
		this.listener = null;
	}

	private List<OnHeaderImageUpdataCompleteListener> onHeaderImageUpdataCompleteListeners = new ArrayList<OnHeaderImageUpdataCompleteListener>();

	public void addOnHeaderImageUpdataCompleteListener(
			OnHeaderImageUpdataCompleteListener onHeaderImageUpdataCompleteListener) {
		onHeaderImageUpdataCompleteListeners
				.add(onHeaderImageUpdataCompleteListener);
	}

	public void removeOnUserInfoLoadCompleteListener(
			OnHeaderImageUpdataCompleteListener onUserInfoLoadCompleteListener) {
		onHeaderImageUpdataCompleteListeners.remove(onUserInfoLoadCompleteListener);
	}

	public interface OnHeaderImageUpdataCompleteListener {
		public void onHeaderImageUpdataComplete();
	}
	private Bitmap uploadbitmap;
	@Override
	public void response(final int state, final Object data,final int urlId, int connectionId) {
		// The cast needs the context to be an Activity; running on its UI thread lets the view be
		// changed safely.
		Activity activity = (Activity)this.context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (urlId == R.string.url_updateHeaderImg) {
					if (state == 0) {
						// Only state 0 is handled; other states leave the view and cache
						// unchanged.
						saveHeaderImgToCache(uploadbitmap);
						
						for (int i = 0; i < onHeaderImageUpdataCompleteListeners.size(); i++) {
							onHeaderImageUpdataCompleteListeners.get(i).onHeaderImageUpdataComplete();
						}
						 
						//如果上传成功则获取到一份缓存
						Account tempaccount = new Account();
                        UserInfoManager instance = UserInfoManager.getInstance();
                        AccountInfo userInfo = instance.getAccountInfo();
                        tempaccount.email = userInfo.email;
						
						AccountManager accountManager = AccountManager.getInstance();
						// addAccount returns the stored account for this email, whose photo is
						// then set to the uploaded hex and saved.
						Account account = accountManager.addAccount(tempaccount);//先设置email，然后修改更新设置photo
						account.photo = heximg;
						accountManager.saveOrUpdate(account);
					}
					
				}
				if (urlId == R.string.url_getHeaderImg) {
					if (state == 0) {
						JSONObject jsonObject = (JSONObject) data;
						LOG.i(TAG,"获取头像：jsonObject" + jsonObject.toString());
						gson = new Gson();
						user = gson.fromJson(jsonObject.toString(),
								AccountInfo.class);
						String photo = user.photo;
						LOG.i(TAG,"获取到的头像：photo" + photo);
						// The raw photo field is cached as is, including null or empty.
						InterfaceCacheUtils.put("headerimg", photo);
						System.out.println("photo: " + photo);
						
						// Null and empty both mean the user has no photo and lead to the default
						// drawable.
						if (photo != null && !"".equals(photo)) {//有用户头像数据
							byte[] input = null;
							try {
								// Every two hex chars become one byte, reversing the encoding used
								// on upload.
								input = Hex.decodeHex(photo.toCharArray());
							} catch (DecoderException e) {
								e.printStackTrace();
							}
							Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
                            System.out.println("设置网络头像");
                            img.isDefaultHeaderImg(false);
                            img.setImageBitmap(bitmap);
                            
                            if (!sucessListener.isEmpty()) {
								for (HeaderOnsucess onsucess : sucessListener) {
									onsucess.onSucess();
								}
							}
							// Listeners run before this write; the bitmap is compressed again to
							// JPEG for the file.
							saveHeaderImgToCache(bitmap);
						} else {//没有用户头像数据，自定义默认头像
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            BitmapFactory.decodeResource(context.getResources(), defaultHeaderimg, opts);

                            // A sample size of 2 halves width and height, so a 200x200 drawable
                            // decodes as 100x100, a quarter of the pixels.
                            opts.inSampleSize = 2;
// 设为false，真正解码出bitmap
                            opts.inJustDecodeBounds = false;
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultHeaderimg,opts);
                            img.setImageBitmap(bitmap);
                            img.isDefaultHeaderImg(true);
                            // 15dp on each side, converted to pixels for the screen density.
                            img.setPadding(Utils.dp2px(context,  15),Utils.dp2px(context ,15), Utils.dp2px(context ,15), Utils.dp2px(context ,15));
                            System.out.println("通过网络访问后发现用户没有设置头像，设置默认头像");
							// Clears the cached photo so readers of "headerimg" see no photo.
							InterfaceCacheUtils.put("headerimg", null);
							if (listener != null) {
								listener.onNoSetHeaderimg();
							}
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

	
	//缓存图片
	private void saveHeaderImgToCache(Bitmap bitmap){
		// Same naming as getHeaderImg, so a later call with the same update time finds this file.
		File path = getContext().getCacheDir();
		System.out.println("缓存图片文件名："+MessageDigestUtils.MD5(updatetime)+".jpg");
		File file = new File(path, MessageDigestUtils.MD5(updatetime)+".jpg");//用名字+.jpg重新命名
		try {  
			if (!file.exists())    
				file.createNewFile(); 
			FileOutputStream fos;  
			fos = new FileOutputStream(file); 
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os); 
			buffer =os.toByteArray();
			fos.write(buffer);  
			fos.close();
			os.close();
			LOG.i(TAG,"图片缓存成功：" + file.getAbsolutePath());
			
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
}
