/*
 * Reports each fragment's resume and pause to MobclickAgent for its host activity, so subclasses
 * get this without extra calls.
 */
package com.zalveren.miaopai.base;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class CommonFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

}
