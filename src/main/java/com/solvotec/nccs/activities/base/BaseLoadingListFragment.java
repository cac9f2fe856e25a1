/*
 * Pull-to-refresh list fragment with both pull directions on: pulling down reloads from scratch
 * and pulling up appends another load. Subclasses send the request in loadPageData. response posts
 * the result to the Handler's thread, where responseOnUi accepts only successful results for
 * getUrlId. setupJSONData then appends the created items to list and notifies the adapter.
 */
package com.solvotec.nccs.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadingListFragment<T> extends BaseTitleFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        FarmHttpResponseListener {

    private PullToRefreshListView pullToRefreshListView;

    private ArrayAdapter<T> mAdapter;

    public FarmAction mAction;

    private Handler handler = new Handler();

    private List<T> list = new ArrayList<T>();

    private boolean isRrefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_loading_list);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // BOTH enables both onPullDownToRefresh and onPullUpToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = createAdapter();
        pullToRefreshListView.setAdapter(mAdapter);
        mAction = new FarmAction(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Do nothing
    }

    /**
     * @param isShowLoading 是否显示加载界面
     */
    public void getList(boolean isShowLoading) {

        // Marks the next accepted response to clear list before adding to it.
        isRrefresh = true;
        loadPageData();
    }

    @Override
    public final FarmAction getAction() {
        return mAction;
    }

    public final List<T> getList() {
        return list;
    }

    @Override
    protected void setAboutTitle() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getList(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No refresh flag, so the result is appended to what list already holds.
        loadPageData();
    }

    public void setupJSONData(Object json) {

        List<T> currentLoadDatas = new ArrayList<T>();

        // The same object is used ten times, so each accepted response adds ten entries; for
        // example, two pull-ups after a refresh leave thirty.
        for (int i = 0; i < 10; i++) {
            T t = createTFromJSONObject(json);
            currentLoadDatas.add(t);
        }
        if (!currentLoadDatas.isEmpty()) {
            list.addAll(currentLoadDatas);
        }
        // notifyDataSetChanged is skipped while list is empty, yet onRefreshComplete always runs
        // to stop the pull indicator.
        if (!list.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        }
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void response(final int state, final Object data, final int urlId, final int connectionId) {

        // Moves the callback onto the Handler's thread before list or views are touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseOnUi(state, data, urlId, connectionId);

            }
        });

    }

    public void responseOnUi(int state, Object data, int urlId, int connectionId) {

        Activity activity = getActivity();
        // Ignores results that arrive once the host activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Responses for other URL ids, or with a non-zero state, are dropped.
        if (urlId == getUrlId() && state == 0) {
            if (isRrefresh) {
                list.clear();
                isRrefresh = false;
            }
            setupJSONData(data);
        }

    }

    /**
     * 加载页面数据
     */
    public abstract void loadPageData();

    /**
     * 创建数据的list的item
     */
    public abstract T createTFromJSONObject(Object data);

    /**
     * 创建列表绑定的Adapter
     */
    public abstract ArrayAdapter<T> createAdapter();

    /**
     * Compared with each response's urlId to pick out the request this list made.
     */
    public abstract int getUrlId();

}
