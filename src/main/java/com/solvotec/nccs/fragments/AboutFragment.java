/*
 * Shows the About screen: the app version, fixed rows for store rating and several policy pages,
 * and a list of help articles. The article list is filled first from the local cache under the key
 * "about" and then refreshed from the network. The network reply is cached again, parsed into
 * Help, and each article's thumbnail is appended to its HTML content. Tapping a row, or one of the
 * fixed policy rows matched by title, opens WebViewActivity through one shared Intent that carries
 * the selected New object.
 */
package com.solvotec.nccs.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.frame.util.LOG;
import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.activities.WebViewActivity;
import com.solvotec.nccs.bean.Help;
import com.solvotec.nccs.bean.New;
import com.solvotec.nccs.checkupdate.UpdateManager;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends BaseTitleFragment implements FarmHttpResponseListener {
    private static final String TAG = "AboutFragment";
    /**
     * Sent as the category argument of getNewsHelpCenterType, along with "1" and "10".
     */
    private static final String type = "3";
    @ViewInject(R.id.rate_nccs)
    private RelativeLayout rlRateNccs;
    @ViewInject(R.id.features)
    private RelativeLayout rlFeatures;
    @ViewInject(R.id.terms_of_service)
    private RelativeLayout rlTermsOfService;
    @ViewInject(R.id.privacy_policy)
    private RelativeLayout rlPrivacyPolicy;
    @ViewInject(R.id.copyright)
    private RelativeLayout rlCopyright;
    @ViewInject(R.id.version)
    private TextView version;
    private ArrayAdapter<New> adapter;
    private ArrayList<New> mData = new ArrayList<>();
    private Help help;
    @ViewInject(R.id.lv_about)
    private ListView listView;
    private Intent intent;
    /**
     * Each title constant must equal a New.title sent by the server exactly, or the matching row
     * click does nothing.
     */
    public static final String COPYRIGHT = "Copyright";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String TERMS_OF_SERVICE = "Terms of service";
    public static final String FEATURES = "Features";
    public static final String RATE_NCCS = "Rate NCCS";

    @OnClick(R.id.rate_nccs)
    public void rateNccs(View view){
        try{
            // Opens the app's store page by its package name. If no activity can handle the market
            // scheme, startActivity throws, and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            AlertUtils.toast(activity,"该手机未安装应用商店");
        }
    }
    @OnClick(R.id.features)
    public void features(View view){
        // Returns without doing anything until cache or network data holding this title has
        // loaded.
        New newList = getNewByTitle(FEATURES);
        if(newList != null){
            // The shared intent is reused, so each click overwrites the "title" and "newList"
            // extras set by earlier clicks.
            intent.putExtra("title", newList.title);
            intent.putExtra("newList", newList);
            startActivity(intent);
        }
    }
    @OnClick(R.id.terms_of_service)
    public void termsOfService(View view){
        New newList = getNewByTitle(TERMS_OF_SERVICE);
        if(newList != null){
            intent.putExtra("title", newList.title);
            intent.putExtra("newList", newList);
            startActivity(intent);
        }
    }
    @OnClick(R.id.privacy_policy)
    public void privacyPolicy(View view){
        New newList = getNewByTitle(PRIVACY_POLICY);
        if(newList != null){
            intent.putExtra("title", newList.title);
            intent.putExtra("newList", newList);
            startActivity(intent);
        }
    }
    @OnClick(R.id.copyright)
    public void copyright(View view){
        New newList = getNewByTitle(COPYRIGHT);
        if(newList != null){
            intent.putExtra("title", newList.title);
            intent.putExtra("newList", newList);
            startActivity(intent);
        }
    }
    /**
     * Scans mData in order and returns the first entry whose title equals the given one. Returns
     * null on an empty list or when nothing matches; TextUtils.equals also accepts a null title.
     */
    private New getNewByTitle(String title){
        if(mData != null&& !mData.isEmpty()){
            New newList ;
            for(int i = 0;i<mData.size();i++){
                newList = mData.get(i);
                if(TextUtils.equals(title,newList.title)){
                    return newList;
                }
            }
        }
        return null;
    }
    @Override
    protected void setAboutTitle() {
        setTitle(R.string.about);
        setTitleBarLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    private FarmAction mAction;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        ViewUtils.inject(this, root);
        // The version label is built from the string "NCCS V" plus the installed version name.
        version.setText("NCCS V" + UpdateManager.getLocalVersionName(activity));
        // Built once here and shared by every click handler, so onCreate must run before any
        // click.
        intent = new Intent(activity, WebViewActivity.class);
        mAction = new FarmAction(this);
        gson = new Gson();
        // Loads the cache before the network request, so cached rows show at once and the later
        // reply replaces them.
        getDataforCache();
        getDataforNet();
    }

    private void getDataforCache() {
        String result = InterfaceCacheUtils.get("about");
        if (TextUtils.isEmpty(result)) {
            // With no cache, a loading dialog covers the screen until response dismisses it.
            AlertUtils.showLoadingDialog(activity, "");
        } else {
            help = gson.fromJson(result, Help.class);
            // Adds without clearing because this runs only once, in onCreate, while mData is still
            // empty.
            mData.addAll(packageNewsList(help.newsList));
            showData();
        }
    }

    private void getDataforNet() {
        mAction.getNewsHelpCenterType(type, "1", "10");
    }

    /**
     * The first call creates the adapter over mData and sets the click handler. Later calls only
     * notify it, which works because mData is changed in place and never replaced.
     */
    private void showData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Passing 0 as the layout resource is allowed because getView is overridden and
            // inflates item_about itself.
            adapter = new ArrayAdapter<New>(activity, 0, mData) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    HolderView holder;
                    if (convertView == null) {
                        convertView = View.inflate(activity, R.layout.item_about, null);
                        holder = new HolderView(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (HolderView) convertView.getTag();
                    }
                    holder.title.setText(mData.get(position).title);
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    New newList = mData.get(position);
                    intent.putExtra("title", newList.title);
                    intent.putExtra("newList", newList);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void response(final int state, final Object data,
                         final int urlId, final int connectionId) {
        // The reply may arrive off the main thread, so all view and data changes are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Other URL ids are ignored, so their loading dialogs are not dismissed here.
                if (urlId == R.string.url_getNewsHelpCentry) {
                    AlertUtils.dismissLoadingDialog();
                    if (state == 0) {
                        // The raw reply string is stored before parsing, so the next onCreate can
                        // show it from the cache.
                        InterfaceCacheUtils.put("about", data.toString());
                        help = gson.fromJson(data.toString(), Help.class);
                        // Clears and refills the same list object the adapter holds, replacing the
                        // cached rows instead of adding to them.
                        mData.clear();
                        List<New> mData1 = packageNewsList(help.newsList);
                        mData.addAll(mData1);
                        showData();
                    } else {
                        Utils.getErrorMsg(data);
                    }
                }

            }
        });
    }

    /**
     * Changes the items in place and returns the same list; null or empty input is returned as it
     * is. Example: thumbnail "a.png" and content "<p>x</p>" become "<p>x</p><p><img src= 'a.png'
     * height= '200' width=\"100%\"></p>". Items with an empty thumbnail keep their content.
     */
    protected List<New> packageNewsList(List<New> list) {
        if (list != null&& !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String imagurl = list.get(i).thumbnail;
                if (!TextUtils.isEmpty(imagurl)) {
                    int height = 200;
                    String content = list.get(i).content;
                    // append the thumbnail as an image at the end of the HTML content
                    String str = "<p><img src= '" + imagurl
                            + "' height= '" + height + "' width=\"100%\"></p>";
                    list.get(i).content = content + str;
                    LOG.i(TAG, "content：" + list.get(i).content);
                }
            }
            return list;
        }
        return list;

    }

    @Override
    public FarmAction getAction() {
        return mAction;
    }

    /**
     * Row holder whose TextView is injected by annotation from the inflated item view.
     */
    class HolderView {
        @ViewInject(R.id.title)
        TextView title;
        public HolderView(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
