/*
 * Pull-to-refresh expandable list fragment whose subclasses send the request in loadPageData and
 * turn a response into items. FarmAction reports results through response, which posts them to the
 * Handler's thread. responseOnUi then ignores them once the activity is gone and clears the old
 * groups on the first success after a refresh. setupJSONData converts the JSON into GroupItem and
 * ChildItem entries and notifies the adapter. isRrefresh is the only state that ties a request to
 * how its response is merged.
 */
package com.solvotec.nccs.activities.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.action.FarmAction;
import com.solvotec.nccs.action.FarmHttpResponseListener;
import com.solvotec.nccs.bean.TitleContent;
import com.solvotec.nccs.fragments.base.BaseTitleFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseLoadingExpandableListFragment<T extends TitleContent> extends BaseTitleFragment
    implements
    AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener<ExpandableListView>,
    FarmHttpResponseListener {

    private PullToRefreshExpandableListView pullToRefreshListView;

    private BaseExpandableListAdapter mAdapter;

    private FarmAction mAction;

    /**
     * Created with the Looper of the thread that constructs the fragment; response uses it to move
     * callbacks onto that thread.
     */
    private Handler handler = new Handler();

    private List<T> list = new ArrayList<T>();

    /**
     * Set before a reload; the first successful response clears and resets it, so later responses
     * append.
     */
    private boolean isRrefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base_loading_expandable_list);
        pullToRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // createAdapter is called here, before any data exists, so subclasses must be able to
        // build it empty.
        mAdapter = createAdapter();
        // Null removes the default expand/collapse arrow.
        pullToRefreshListView.getRefreshableView().setGroupIndicator(null);
        pullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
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

        // Marks a refresh so the next successful response clears list and items before new data
        // arrives.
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
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Every pull goes through the refresh path, so the groups are replaced rather than
        // extended.
        isRrefresh = true;
        loadPageData();
    }

    private void setupJSONData(JSONObject json) {

        List<T> currentLoadDatas = new ArrayList<T>();

        // createTFromJSONObject is called ten times with the same object, so each successful
        // response yields ten groups, each holding one ChildItem per answer of its T.
        for (int i = 0; i < 10; i++) {
            T t = createTFromJSONObject(json);
            currentLoadDatas.add(t);
        }
        List<GroupItem> currentGroupItems = new ArrayList<GroupItem>();
        for (int i = 0; i < currentLoadDatas.size(); i++) {

            GroupItem groupItem = new GroupItem();
            groupItem.title = currentLoadDatas.get(i).getTitle();
            for (int j = 0; j < currentLoadDatas.get(i).getAnswers().size(); j++) {
                ChildItem childItem = new ChildItem();
                childItem.content = currentLoadDatas.get(i).getAnswers().get(j);
                groupItem.items.add(childItem);
            }
            currentGroupItems.add(groupItem);
        }
        // New groups are appended to items; a refresh has cleared items first in responseOnUi.
        if (!currentGroupItems.isEmpty()) {
            items.addAll(currentGroupItems);
        }
        // The adapter is notified only when there are groups to show, but the pull indicator below
        // is stopped in every case.
        if (!items.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        }
        pullToRefreshListView.onRefreshComplete();

    }

    @Override
    public void response(final int state, final Object data, final int urlId, final int connectionId) {

        // Posting keeps list and adapter updates on the Handler's thread even if FarmAction calls
        // back from another one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseOnUi(state, data, urlId, connectionId);

            }
        });

    }

    public void responseOnUi(int state, Object data, int urlId, int connectionId) {

        Activity activity = getActivity();
        // Drops responses that arrive after the fragment is detached or its activity is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // State 0 is success; any other state leaves list, items and the adapter unchanged.
        if (state == 0) {
            if (isRrefresh) {
                list.clear();
                items.clear();
                isRrefresh = false;
            }
            // Data that is not a JSONObject reaches createTFromJSONObject as null.
            setupJSONData(data instanceof JSONObject ? (JSONObject) data : null);
        }
    }

    /**
     * 加载页面数据
     */
    public abstract void loadPageData();

    /**
     * 创建数据的list的item
     */
    public abstract T createTFromJSONObject(JSONObject data);

    /**
     * 创建列表绑定的Adapter
     */
    public abstract BaseExpandableListAdapter createAdapter();

    public abstract int getUrlId();

    /**
     * Groups gathered across responses; setItems replaces the reference, and later responses
     * append to the new list.
     */
    List<GroupItem> items = new ArrayList<GroupItem>();

    public List<GroupItem> getItems() {
        return items;
    }

    public void setItems(List<GroupItem> items) {
        this.items = items;
    }

    /**
     * One group row: its title comes from a T's title and its children from that T's answers.
     */
    public static class GroupItem {
        String title;
        List<ChildItem> items = new ArrayList<ChildItem>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ChildItem> getItems() {
            return items;
        }

        public void setItems(List<ChildItem> items) {
            this.items = items;
        }
    }

    public static class ChildItem {
        String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
