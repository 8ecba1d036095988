/*
 * Base activity that puts each screen's layout inside a shared custom_toolbar_activity frame with
 * a title text, a menu text and a back button. The title comes from initTitle() when content is
 * set. Taps go to onBack(), which finishes the activity by default, and to onMenu(), which does
 * nothing by default. Subclasses override initTitle, onBack and onMenu.
 */
package com.zalveren.miaopai.base;

import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.utils.StatusBarUtil;

public class CustomToolBarActivity extends CommonActivity {
    private TextView mTvTitle;
    private TextView mTvMenu;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The wrapper layout is set first. The caller's layout is then inflated into its
        // container, so findViewById finds views from both.
        super.setContentView(R.layout.custom_toolbar_activity);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        View view = getLayoutInflater().inflate(layoutResID, null);
        frameLayout.addView(view);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvMenu = (TextView) findViewById(R.id.tv_menu);
        // Called only after mTvTitle is looked up, because the setTitle overrides drop the text
        // while it is null.
        setTitle(initTitle());
        View topLayout=findViewById(R.id.rl_top_layout);
		/*透明状态栏*/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topLayout.setBackgroundColor(0xffffffff);
            topLayout.setPadding(0, 0, 0, 0);
        } else {
            boolean miui = StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            boolean flyme = StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
            if (flyme || miui || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                topLayout.setBackgroundColor(0xffffffff);
            }
        }
        mTvMenu.setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_back).setOnClickListener(mOnClickListener);
    }

    protected Title initTitle() {
        return new Title(R.string.app_name);
    }

    /**
     * A null Title leaves the title text unchanged.
     */
    private void setTitle(Title title) {
        if (title != null) {
            setTitle(title.getTitle(this));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Until setContentView has run, mTvTitle is null and any title set is ignored.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setMenuText(String text) {
        if (mTvMenu != null) {
            mTvMenu.setText(text);
            // Null or empty text hides the menu entirely. Any other text shows it.
            mTvMenu.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    protected TextView getMenuTextView() {
        return mTvMenu;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBack();
                    break;
                case R.id.tv_menu:
                    onMenu();
                    break;
            }
        }
    };

    public void onBack() {
        finish();
    }

    public void onMenu() {

    }

	@Override
	protected boolean isStatusBarColorTheme(){
		return false;
	}
}
