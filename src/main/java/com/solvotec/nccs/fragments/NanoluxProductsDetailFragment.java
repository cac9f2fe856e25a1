/*
 * Shows one product's detail page: the title and HTML body come from the launching intent, and a
 * photo carousel is loaded from the server. onCreate sets up a Volley request queue, binds the
 * views, reads the intent extras and renders the HTML, then shows a loading dialog and requests
 * the detail by "news_id" through FarmAction. response() parses the reply into
 * NanoluxProductsDetail, collects the photo URLs and hands them to ConvenientBanner, which
 * auto-turns every 2000 ms. Each banner page fetches its own bitmap with a Volley ImageRequest on
 * requestQueue, which is started in onResume and stopped in onStop.
 */
package com.solvotec.nccs.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.NanoluxProductsDetail;
import com.solvotec.nccs.bean.Photo;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.Utils;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NanoluxProductsDetailFragment extends BaseTitleFragment implements  FarmHttpResponseListener {
    private RequestQueue requestQueue;
    private ImageLoader loader;
    private LruCache<String, Bitmap> lruCache;
    private ImageLoader.ImageCache imageCache;
    NanoluxProductsDetail npd;
    TextView tv_title;
    WebView webView;
    ViewPager ad_viewpager;
    ViewGroup group;
    private ImageView imageView = null;
    private FarmAction mAction;
    private ArrayList<View> mView;
    private String id;
    private String content;
    private ConvenientBanner<String> convenientBanner;
    private List<String> imgURL=new ArrayList<String>();
    private boolean isContinue =true;
    private AtomicInteger what = new AtomicInteger(0);

    @Override
    protected void setAboutTitle() {
        setTitle(R.string.nanolux_products);
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public static NanoluxProductsDetailFragment newInstance() {
        NanoluxProductsDetailFragment nanoluxProductsDetailFragment=new NanoluxProductsDetailFragment();
        return nanoluxProductsDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before onResume starts it and before banner pages add requests to
        // it.
        initVolly();
        setContentView(R.layout.fragment_nanolux_products_detail);
        bindViews();
        // The extras come from the launching activity; content is rendered by initSetting below.
        id=activity.getIntent().getStringExtra("news_id");
        content = activity.getIntent().getStringExtra("content");
        setTitle(activity.getIntent().getStringExtra("title"));
        // Must come after bindViews, because initSetting loads into the webView field.
        initSetting(webView);
        getNanoluxProductsDetailData();
    }

    private void initVolly() {
        requestQueue = Volley.newRequestQueue(activity);
        // With the default sizeOf each entry counts as 1, so this holds up to 20 bitmaps.
        lruCache=new LruCache<String,Bitmap>(20);
        imageCache=new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String key, Bitmap bmp) {
                lruCache.put(key, bmp);
            }
            @Override
            public Bitmap getBitmap(String key) {
                return lruCache.get(key);
            }
        };
        loader=new ImageLoader(requestQueue,imageCache);
    }

    private void getNanoluxProductsDetailData() {
        AlertUtils.showLoadingDialog(activity, "loading....");
        // mAction is only created here, so getAction returns null until onCreate reaches this
        // point.
        mAction=new FarmAction(this);
        getNanoluxProductsDetali();
    }

    private void getNanoluxProductsDetali() {
        mAction.getNanoluxProductsDetali("2",id);
    }

    private void initSetting(WebView appview) {
        appview.setVerticalScrollBarEnabled(true);
        WebSettings settings = appview.getSettings();
        settings.setLoadWithOverviewMode(true);
        String cacheDir = getActivity().getApplicationContext().getDir(
                "cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cacheDir);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheMaxSize(1024 * 1024 * 8L);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(false);
        // The HTML passed in the intent is rendered with no base URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

    }


    private void bindViews() {
        convenientBanner= (ConvenientBanner) findViewById(R.id.convenbaner);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView=(WebView) findViewById(R.id.webview);
        group = (ViewGroup) findViewById(R.id.viewgroup);

    }

    @Override
    public void response(final int state, final Object data, final int urlId, int connectionId) {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Replies for other requests fall through, but the dialog is still dismissed
                // below.
                if (urlId == R.string.url_getNanoluxProductsDetali) {
                    if(state==0){
                        // The payload is cast to JSONObject and then re-serialised so Gson can map
                        // it.
                        JSONObject text=(JSONObject) data;
                        Gson gson=new Gson();
                        npd=gson.fromJson(text.toString(),NanoluxProductsDetail.class);
                        // The banner is configured only when there is at least one photo;
                        // otherwise it is left without pages.
                        if(npd.photoList.size()>0){
                            for (Photo p:npd.photoList) {
                                imgURL.add(p.photo);
                            }
                            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();
                                }
                            }, imgURL)
                                    .setPageIndicator(new int[]{R.drawable.slide_icon, R.drawable.slide_icon_selected})
                                    .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                            // start turning
                            convenientBanner.startTurning(2000);
                        }
                    } else {
                        // On failure only a toast is shown, and the carousel stays empty.
                        AlertUtils.toast(activity, Utils.getErrorMsg(data));
                    }
                }
                // Runs for every reply, outside the urlId check, so the loading dialog never stays
                // open after a response.
                AlertUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * One holder per banner page: createView stores the ImageView in img, and UpdateUI later fills
     * that same view.
     */
    class NetworkImageHolderView implements CBPageAdapter.Holder<String>{

        private ImageView img=null;

        @Override
        public View createView(Context context) {
            img=new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder stays visible if the download fails, since the error listener does
            // nothing.
            img.setImageResource(R.drawable.ic_default_nanulox_product);
            return img;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // 500 and 400 are the maximum width and height, so Volley decodes the image scaled
            // down to fit within them.
            ImageRequest request=new ImageRequest(data, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bm) {
                    img.setImageBitmap(bm);
                }
            }, 500, 400, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request only runs while the queue is started, which is between onResume and
            // onStop.
            requestQueue.add(request);
        }
    }

    @Override
    public void onResume() {
        requestQueue.start();
        super.onResume();
    }

    @Override
    public void onStop() {
        requestQueue.stop();
        super.onStop();
    }

    @Override
    public FarmAction getAction() {
        return mAction;
    }


}
