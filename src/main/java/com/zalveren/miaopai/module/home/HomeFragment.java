/*
 * Hosts the home feed as tabs in a ViewPager, one VideoListFragment per tab. Once the view exists,
 * three fixed tabs (hot, latest, follow) are installed, and a request for video types appends one
 * tab and fragment per returned type when it succeeds. The adapter reads mHomeTabs and
 * mVideoListFragment by the same position. From onCreate to onDestroy the fragment is on EventBus
 * and forwards each VideoInfo event to every list fragment.
 */
package com.zalveren.miaopai.module.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonFragment;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.HomeTab;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.TabData;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.StatusBarUtil;
import com.zalveren.miaopai.module.home.search.SearchActivity;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends CommonFragment implements View.OnClickListener {

    /**
     * Ids of the three fixed tabs, handed to each VideoListFragment as its typeFragment argument.
     */
    public static final int TAB_HOT_ID = 1;
    public static final int TAB_LATEST_ID = 2;
    public static final int TAB_FOLLOW_ID = 3;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The adapter reads entry i of both lists for page i, so each tab added here comes with one
     * fragment added to mVideoListFragment.
     */
    private List<HomeTab> mHomeTabs = new LinkedList<>();
    private List<VideoListFragment> mVideoListFragment = new LinkedList<VideoListFragment>();
    private HomePagerAdapter mPagerAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent keeps receiving events even
        // while the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        view.findViewById(R.id.tab_more).setOnClickListener(this);
        mPagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the third page, the follow tab in the fixed set; selecting it with
                // no logged-in user starts the login flow.
                if (position == 2 && LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(getActivity()).goToLogin();
                }
            }
        });
        // 适配4.4以下系统显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View topLayout = view.findViewById(R.id.rl_top_layout);
            topLayout.setPadding(0, 0, 0, 0);
        }
        //手机类型添加判断 miui flyme
        View topLayout = view.findViewById(R.id.rl_top_layout);
        // Below KitKat the top bar is white with no padding. From KitKat on, both vendor helpers
        // are called, each regardless of the other's result. The bar is made white only if either
        // returned true or the device runs Android 6.0 or later; otherwise it keeps its layout
        // background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topLayout.setBackgroundColor(Color.WHITE);
            topLayout.setPadding(0, 0, 0, 0);

        } else {
            Window window = getActivity().getWindow();
            boolean miui = StatusBarUtil.MIUISetStatusBarLightMode(window, true);
            boolean flyme = StatusBarUtil.FlymeSetStatusBarLightMode(window, true);
            if (flyme || miui || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                topLayout.setBackgroundColor(Color.WHITE);
            }
        }
        //加载数据
        initTabData();
        initTabLayout();
    }


    private void initTabData() {
        RequestParam param = new RequestParam(Url.getFullLink("/works/getVRVedioType"));
        HttpUtil.doGet(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String result) {
                // Each returned type appends one fragment and one tab, whose id is the vrid passed
                // through Integer.valueOf and whose name is vrname. The adapter is then set again
                // so the pager rebuilds with the new count; an empty result adds nothing.
                List<TabData> mList = GsonUtil.getObjects(result, TabData[].class);
                for (int i = 0; i < mList.size(); i++) {
                    mVideoListFragment.add(new VideoListFragment());
                    mHomeTabs.add(new HomeTab(Integer.valueOf(mList.get(i).getVrid()), mList.get(i).getVrname()));
                }
                viewPager.setAdapter(mPagerAdapter);
            }
        });
    }


    /**
     * 初始化TabLayout
     */
    private void initTabLayout() {
        // Adds no tabs when the view is gone or an adapter is already attached, for example when
        // the type request has already succeeded.
        if (viewPager == null || viewPager.getAdapter() != null) {
            return;
        }
        mHomeTabs.clear();
        mHomeTabs.add(new HomeTab(TAB_HOT_ID, getString(R.string.hot)));
        mHomeTabs.add(new HomeTab(TAB_LATEST_ID, getString(R.string.latest)));
        mHomeTabs.add(new HomeTab(TAB_FOLLOW_ID, getString(R.string.follow)));
        mVideoListFragment.add(new VideoListFragment());
        mVideoListFragment.add(new VideoListFragment());
        mVideoListFragment.add(new VideoListFragment());
        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_more:
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        private HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows mHomeTabs, so mVideoListFragment must hold at least as many
            // fragments or getItem fails on the later pages.
            return mHomeTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mHomeTabs.get(position).getTabName();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page's fragment is not already in the
            // fragment manager. It returns the prebuilt fragment after giving it the tab name
            // under "type" and the tab id under "typeFragment".
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", mHomeTabs.get(position).getTabName());
            bundle.putInt("typeFragment", mHomeTabs.get(position).getTabid());
            mVideoListFragment.get(position).setArguments(bundle);
            return mVideoListFragment.get(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoInfo videoInfo) {
        // With no fragments yet there is nothing to sync; otherwise every non-null list fragment
        // gets the same VideoInfo, on the main thread.
        if (mVideoListFragment == null || mVideoListFragment.size() == 0) {
            return;
        }
        for (VideoListFragment fragment : mVideoListFragment) {
            if (fragment != null) {
                fragment.syncData(videoInfo);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
