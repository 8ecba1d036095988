/*
 * Shows one home tab's videos in a two-column staggered grid under an ad banner header, loading
 * pages of 40 from a tab-specific endpoint. Pull-to-refresh resets the paging cursors and reloads
 * from the start. When scrolling stops on the last item, the next page is requested, and isRoll
 * blocks overlapping requests until a response or failure arrives. The fragment owns mVideoList
 * and shares that same object with the adapter, appending results and sending the matching
 * notification. It registers with EventBus to update follow flags, and syncData lets callers copy
 * counters from an updated video into matching entries.
 */
package com.zalveren.miaopai.module.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonFragment;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.AdData;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.event.EventFollow;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.Tip;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频列表
 */
public class VideoListFragment extends CommonFragment {
    /**
     * Cached root view, returned again when the view is recreated so the list and its state
     * survive.
     */
    private View mConvertView;
    private List<VideoInfo> mVideoList;
    private VideoLatestAdapter videoListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Search key from the arguments, URL-encoded into the skey parameter of every list request.
     */
    private String selType;
    private int typeFragment;
    /**
     * Start offset for the next page request (1, 41, 81 and so on), moved in steps of 40 to match
     * num.
     */
    private int begin = 1;
    /**
     * True when no load-more request is in flight; cleared before one is sent and set again in
     * both callbacks.
     */
    private boolean isRoll = true;
    /**
     * True only when onCreateView inflated a new view, so onViewCreated wires up the list only
     * once.
     */
    private boolean isPerformOnViewCreate = true;
    /**
     * Once non-empty, initTabData skips the ad request, so later refreshes do not reload the
     * banner.
     */
    private List<AdData> mListAd = new ArrayList<>();
    /**
     * Smallest vid loaded so far, sent by the hot and latest tabs; it is 0 before the first
     * non-empty page and after a refresh.
     */
    private int minVid = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mConvertView == null) {
            mConvertView = inflater.inflate(R.layout.lastest_fragment, container, false);
            isPerformOnViewCreate = true;
        } else {
            isPerformOnViewCreate = false;
        }
        return mConvertView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation; a missing bundle would fail here.
        selType = (String) getArguments().getSerializable("type");
        typeFragment = getArguments().getInt("typeFragment");
        mVideoList = new ArrayList<>();
        // The adapter gets this same list object, so later clears and additions show up after each
        // notify.
        videoListAdapter = new VideoLatestAdapter(mVideoList, getActivity(), typeFragment);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isPerformOnViewCreate) {

            RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerView);

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (recyclerView != null) {
                        // An empty list skips the end check, so no further page is requested
                        // before data has loaded.
                        if (mVideoList.size() == 0) {
                            return;
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // One slot per column; findLastVisibleItemPositions fills each slot
                            // with that column's last visible adapter position.
                            int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                            int lastPosition = findMax(lastPositions);

                            // Reaching the last adapter item, which counts the header, triggers
                            // the next page.
                            if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                                swipeRefreshLayout.setRefreshing(false);

                                if (isRoll) {
                                    isRoll = false;
                                    // Advances by the page size; initData's failure callback moves
                                    // it back by 40.
                                    begin += 40;
                                    initData(begin, false);
                                }
                            }
                        }
                    }
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting both cursors makes the next request fetch the first page, which
                    // replaces the list on success.
                    begin = 1;
                    minVid = 0;
                    swipeRefreshLayout.setRefreshing(true);
                    initTabData();
                    initData(begin, true);
                }
            });

            recyclerview.setHasFixedSize(true);
            recyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerview.setAdapter(videoListAdapter);
            recyclerview.setNestedScrollingEnabled(false);
            // The initial loads run only on the first view creation; a reused view keeps its data.
            initData(begin, true);
            initTabData();

        }

    }

    private void initTabData() {
        if (mListAd.size() <= 0) {
            RequestParam params = new RequestParam(Url.getFullLink("/profit/loadAdvertisement"));
            params.put("stype", 1);
            HttpUtil.doGet(params, new SimpleHttpListener() {
                @Override
                public void onSuccess(String info) {
                    mListAd = GsonUtil.getObjects(info, AdData[].class);
                    videoListAdapter.initAd(mListAd);
                    // Rebinds only the header at position 0, so the banner rebuilds from the new
                    // ads.
                    videoListAdapter.notifyItemChanged(0);
                }

                @Override
                public void onFailure(IOException e) {

                }
            });

        }

    }


    private void initData(final int page, final boolean isRefresh) {
        RequestParam params;
        // The endpoint depends on typeFragment: the hot and latest tabs use the ranking list with a
        // vid cursor, the follow tab uses the follow list, and any other value uses the VR list
        // with vrtype.
        if (typeFragment == HomeFragment.TAB_HOT_ID || typeFragment == HomeFragment.TAB_LATEST_ID) {
            params = new RequestParam(Url.getFullLink("/works/getIndexRankVideo"));
            params.put("type", typeFragment);
            params.put("vid", minVid);
        } else if (typeFragment == HomeFragment.TAB_FOLLOW_ID) {
            params = new RequestParam(Url.getFullLink("/works/getIndexRankGuanZhu"));
            params.put("type", typeFragment);
        } else {
            params = new RequestParam(Url.getFullLink("/works/getVRVideoInfo"));
            params.put("vrtype", typeFragment);
        }
        params.put("uidx", LoginSession.getLoginSession().getIdx());
        try {
            // If encoding throws, skey is left out and the request still goes ahead.
            params.put("skey", URLEncoder.encode(selType, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("begin", page);
        // Page size 40 must match the step used for begin when loading more.
        params.put("num", 40);
        HttpUtil.doGet(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String data) {
                // The first page replaces the list instead of appending to it.
                if (page == 1) {
                    mVideoList.clear();
                }
                List<VideoInfo> mList = GsonUtil.getObjects(data, VideoInfo[].class);
                if (!mList.isEmpty()) {
                    // minVid keeps the smallest vid seen across all pages and is sent as "vid" for
                    // the hot and latest tabs. Pages with minimums 500 and then 420 leave 420.
                    // Zero means nothing has loaded yet.
                    if (minVid != 0) {
                        minVid = getVidMin(mList) < minVid ? getVidMin(mList) : minVid;
                    } else {
                        minVid = getVidMin(mList);
                    }
                }

                mVideoList.addAll(mList);
                if (isRefresh) {
                    videoListAdapter.notifyDataSetChanged();
                } else {
                    // The + 1 skips the header. With 40 items already present and 40 new ones,
                    // insertion starts at adapter position 41 and covers 40 items.
                    videoListAdapter.notifyItemRangeInserted(mVideoList.size() - mList.size() + 1, mList.size());
                }
                swipeRefreshLayout.setRefreshing(false);
                isRoll = true;
            }


            @Override
            public void onFailure(IOException e) {
                // Restores begin to its value before a failed load-more, so a failed request for
                // 41 puts it back to 1; the message is shown only for load-more failures.
                begin = isRefresh ? page : page - 40;
                isRoll = true;
                swipeRefreshLayout.setRefreshing(false);
                if (!isRefresh) {
                    Tip.show(R.string.select_bottom);
                }
            }
        });
    }

    /**
     * This runs on the main thread. It flips isFollow in place without notifying the adapter,
     * so visible rows change only on their next bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFollow eventFollow) {
        if (mVideoList != null) {
            for (int i = 0; i < mVideoList.size(); i++) {
                if (mVideoList.get(i).getUidx() == eventFollow.getUidx()) {
                    // Any event type other than 1 sets the flag to 0, and every entry with that
                    // uidx is changed.
                    mVideoList.get(i).setIsFollow(eventFollow.getType() == 1 ? 1 : 0);
                }
            }
        }
    }

    private int findMax(int[] lastPositions) {
        // Returns the largest per-column position, so [12, 13] gives 13; the array must not be
        // empty.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    //同步点赞数评论数播放数
    public void syncData(VideoInfo tempVideo) {
        if (mVideoList == null || mVideoList.size() == 0) {
            return;
        }
        // Every entry with the same vid is updated, and the adapter is not notified here.
        for (VideoInfo videoInfo : mVideoList) {
            if (videoInfo.getVid() == tempVideo.getVid()) {
                videoInfo.setGoodNum(tempVideo.getGoodNum());
                videoInfo.setPraiseCount(tempVideo.getPraiseCount());
                videoInfo.setPlayNum(tempVideo.getPlayNum());
                videoInfo.setIsFollow(tempVideo.getIsFollow());
                videoInfo.setCNum(tempVideo.getCNum());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 获取列表中最小的vid
     */
    public int getVidMin(List<VideoInfo> mList) {
        // Needs a non-empty list, and initData checks isEmpty before calling. The loop compares
        // elements 1 onward with the start value, so vids [500, 430, 470] give 430.
        int min = mList.get(0).getVid();
        for (int i = 0; i < mList.size() - 1; i++) {
            if (min > mList.get(i + 1).getVid()) {
                min = mList.get(i + 1).getVid();
            }
        }
        return min;
    }


}
