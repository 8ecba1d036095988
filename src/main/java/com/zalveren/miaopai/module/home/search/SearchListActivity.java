/*
 * Shows a paged list in one of three modes taken from the hybrid_type intent extra: user search,
 * follows or fans. getType reads the mode and sets the title before the adapter and the first
 * initData call use it. initData picks an endpoint for the mode and fetches 20 entries from offset
 * begin (1, 21, 41 and so on) into mVideoList, which the SearchListAdapter displays.
 * Pull-to-refresh resets the offset to 1. Scrolling to the end asks for the next page while the
 * isRoll flag blocks overlapping requests. Clicks on rows open a user screen or send a follow
 * request.
 */
package com.zalveren.miaopai.module.home.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.listener.OnLoadMoreListener;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.LoadVideoRecyclerView;
import com.zalveren.miaopai.module.VideoUserActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends CustomToolBarActivity implements View.OnClickListener{


    /**
     * Made visible only when a request fails while the list is still empty.
     */
    private TextView tipsText;
    /**
     * One of hybrid_user, hybrid_follow or hybrid_fans; it selects the title, the request
     * endpoint, the empty-list text and how a follow click updates the button.
     */
    private String type;
    /**
     * Only set in hybrid_user mode, where it becomes the skey request parameter.
     */
    private String skey;
    /**
     * Offset of the most recently requested page. It starts at 1 and moves in steps of 20 to match
     * the num parameter.
     */
    private int begin = 1;
    /**
     * True when no further-page request is pending; onLoadMore clears it and both initData
     * callbacks set it again.
     */
    private boolean isRoll = true;
    private boolean isNullData = false;
    private SearchListAdapter mSearchListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<VideoInfo> mVideoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_activity);
        // Must run before the adapter is built and before initData, since both depend on type.
        getType();
        LoadVideoRecyclerView mRecyclerView = (LoadVideoRecyclerView) findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tipsText = (TextView) findViewById(R.id.no_follow_fans_tips);
        mVideoList = new ArrayList<>();
        mSearchListAdapter = new SearchListAdapter(this, mVideoList, type);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSearchListAdapter);
        mSearchListAdapter.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                // Going back to offset 1 makes onSuccess clear the list before adding the fresh
                // page.
                begin = 1;
                initData(begin, true);
            }
        });
        //加载更多
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This branch runs only when online.
                if (!isNetworkUnavailable()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // While a page is loading isRoll is false, so repeated load-more events don't
                    // send duplicate requests.
                    if (isRoll) {
                        isRoll = false;
                        // Advances to the next page, for example from 1 to 21.
                        begin += 20;
                        initData(begin, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

            }
        });
        // Loads the first page as a refresh, so the adapter gets a full notifyDataSetChanged.
        initData(1, true);
    }

    /**
     * The parameter begin hides the field of the same name, and the callbacks use the parameter's
     * value from when the request was sent.
     */
    private void initData(final int begin, final boolean isRefresh) {
        RequestParam params = null;
        // A type matching no case leaves params null, and the method returns without sending a
        // request.
        switch (type){
            case "hybrid_user":
                params = new RequestParam(Url.getFullLink("/works/getSearchKeyTopFive"));
                try {
                    // The search key is URL-encoded as UTF-8 before it is added.
                    params.put("skey", URLEncoder.encode(skey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "hybrid_follow":
                params = new RequestParam(Url.getFullLink("/user/getFollowUserByTa"));
                // In follow and fans modes buidx is the logged-in user's own index.
                params.put("buidx",LoginSession.getLoginSession().getIdx());
                break;
            case "hybrid_fans":
                params = new RequestParam(Url.getFullLink("/user/getFansListByTa"));
                params.put("buidx",LoginSession.getLoginSession().getIdx());
                break;
        }
        if(params==null) return;
        // The paging parameters are shared by all three modes: the caller, the offset and a page
        // size of 20.
        params.put("uidx", LoginSession.getLoginSession().getIdx());
        params.put("begin", begin);
        params.put("num", 20);

        HttpUtil.doGet(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Only the first page replaces the list; later pages are appended.
                if (begin == 1) {
                    mVideoList.clear();
                }
                List<VideoInfo> mList = GsonUtil.getObjects(response, VideoInfo[].class);
                mVideoList.addAll(mList);
                tipsText.setVisibility(View.GONE);
                // Releases the load-more guard so the next scroll to the end can fetch again.
                isRoll = true;
                if (isRefresh) {
                    mSearchListAdapter.notifyDataSetChanged();
                } else {
                    // Only the new rows are announced. For example, with 20 rows already present
                    // and 20 arriving, the insert starts at 20 with a count of 20.
                    mSearchListAdapter.notifyItemRangeInserted(mVideoList.size() - mList.size(), mList.size());
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(IOException e) {
                if (mVideoList.size() == 0) {
                    tipsText.setVisibility(View.VISIBLE);
                    // hybrid_user mode sets no text here, so the view keeps whatever text it
                    // already has.
                    if (type.equals("hybrid_follow")) {
                        tipsText.setText(getString(R.string.no_follow_tips));
                    } else if (type.equals("hybrid_fans")) {
                        tipsText.setText(getString(R.string.no_fans_tips));
                    }
                }
                // A failed or empty further page puts the offset back, so the next scroll asks again.
                if (!isRefresh) {
                    // The qualified field is needed because the parameter hides it; a failed
                    // request for offset 41, for example, sets the field back to 21.
                    SearchListActivity.this.begin = begin - 20;
                }
                isRoll = true;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * When offline, also stops the refresh spinner and shows a network error tip before returning
     * true.
     */
    public boolean isNetworkUnavailable(){
        if (!NetworkUtil.isConnected(this)) {
            mSwipeRefreshLayout.setRefreshing(false);
            Tip.show(R.string.network_error);
            return true;
        }
        return false;
    }
    /**
     * Reads the mode extra, sets the screen title, and in user-search mode also reads the search
     * key.
     */
    public void getType(){
        type = getIntent().getStringExtra("hybrid_type");
        switch (type){
            case "hybrid_user":
                skey = getIntent().getStringExtra("search_stype");
                setTitle(R.string.search_user);
                break;
            case "hybrid_follow":
                setTitle(R.string.follow);
                break;
            case "hybrid_fans":
                setTitle(R.string.fans);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is an index into mVideoList; -1 means the view carried no integer tag.
        Object tag = v.getTag();
        int index = -1;
        if (tag instanceof Integer) {
            index = (Integer) tag;
        }
        // Head clicks open the user's screen for that entry; both follow button ids lead to
        // addFollowAnchor.
        switch (v.getId()) {
            case R.id.iv_searchlist_head:
                if (index != -1) {
                    startActivity(VideoUserActivity.getIntent(this, mVideoList.get(index)));
                }
                break;
            case R.id.btn_searchlist_followonly:
            case R.id.btn_searchlist_follow://添加关注
                if (index != -1) {
                    addFollowAnchor(v, index);
                }
                break;
        }
    }
    /**
     * Sends a follow or unfollow request for the entry at index, and only updates the view and the
     * session's follow count after the request succeeds.
     */
    private void addFollowAnchor(final View view, int index) {
        final VideoInfo info = mVideoList.get(index);
        User loginUser = LoginSession.getLoginSession().getLoginUser();
        RequestParam param = new RequestParam(Url.getMiaoBoLink("/Fans/SetFollowing"));
        // Request type 2 is sent when the entry is already followed (isFollow 1), and type 1
        // otherwise.
        param.put("type", info.getIsFollow() == 1 ? 2 : 1);
        param.put("fuserIdx", loginUser.getUseridx());
        param.put("userIdx", info.getUidx());
        HttpUtil.doPostJson(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Casts the clicked view to Button, so this path relies on both follow ids
                // belonging to Button views.
                Button btFollow = (Button) view;
                if(type.equals("hybrid_follow")){
                    // In follow mode the state toggles each time: the text, the background and the
                    // session's follow count all follow the new isFollow value.
                    info.setIsFollow(info.getIsFollow() == 1 ? 0 : 1);
                    btFollow.setText(info.getIsFollow() == 1 ? R.string.followed : R.string.addfollow);
                    btFollow.setBackgroundResource(info.getIsFollow() == 1 ? R.drawable.selector_button_only_sel : R.drawable.selector_button_only);
                    if(info.getIsFollow() == 1){
                        LoginSession.getLoginSession().addFollowNum(info.getUidx());
                    }else{
                        LoginSession.getLoginSession().cancelFollowNum(info.getUidx());
                    }
                }else {
                    // In the other modes a success always marks the entry as followed, disables
                    // the button and adds to the session's follow count.
                    btFollow.setEnabled(false);
                    btFollow.setText(R.string.followed);
                    info.setIsFollow(1);
                    LoginSession.getLoginSession().addFollowNum(info.getUidx());
                }
            }
        });
    }


}
