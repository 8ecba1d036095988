/*
 * Base activity that puts each screen's layout inside a toolbar_activity frame and installs its
 * Toolbar as the support action bar. The title comes from initTitle(). An up arrow is shown unless
 * setShowArrow(false) was called before setContentView, and tapping it finishes the activity. The
 * setTitle overrides write to the toolbar and do nothing before content is set.
 */
package com.zalveren.miaopai.base;

import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveren.miaopai.R;

public class ToolBarActivity extends CommonActivity {
    private Toolbar mToolbar;
    private boolean isShowArrow = true;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.toolbar_activity);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        View view = getLayoutInflater().inflate(layoutResID, null);
        frameLayout.addView(view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set on the toolbar itself before it becomes the support action bar.
        setTitle(initTitle());
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Read only here, so setShowArrow has no effect once content is set.
            if (isShowArrow) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // After finish(), the event is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Title initTitle() {
        return new Title(R.string.app_name);
    }

    private void setTitle(Title title) {
        if (title != null) {
            setTitle(title.getTitle(this));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }
    @Override
    protected boolean isTransparentStatus() {
        return false;
    }
}
