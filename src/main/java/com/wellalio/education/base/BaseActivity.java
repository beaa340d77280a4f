/*
 * Gives each screen a fixed start-up order, plus shared helpers for views, a loading dialog and
 * the shared HTTP client. Subclasses supply a layout id and a ToolBarConfig and do their work in
 * the three hooks. onCreate calls those hooks after setContentView, so findViewById works in all
 * of them. Each instance creates its own SchoolService proxy from the single Retrofit that
 * RetrofitHelper holds.
 */
package com.wellalio.education.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wellalio.education.api.SchoolService;
import com.wellalio.education.config.ToolBarConfig;
import com.wellalio.education.uitls.RetrofitHelper;

// Base of the screens: sets the layout and the title, then runs initView, viewLoaded and loadData.
public abstract class BaseActivity extends FragmentActivity {
    /**
     * This is built in the field initializer, before onCreate. getRetrofit reads base_url through
     * BaseApplication's instance, so the application's onCreate must have run first.
     */
    protected SchoolService schoolService = RetrofitHelper.getRetrofit().create(SchoolService.class);
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // getToolBarConfig must not return null, because its title is read at once.
        setToolTitle(getToolBarConfig(savedInstanceState).title);
        initView(savedInstanceState);
        viewLoaded(savedInstanceState);
        loadData(savedInstanceState);
    }

    protected abstract int getContentViewId();

    protected abstract ToolBarConfig getToolBarConfig(Bundle savedInstanceState);

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void viewLoaded(Bundle savedInstanceState);

    protected abstract void loadData(Bundle savedInstanceState);

    public Context getContext() {
        return this;
    }

    protected void setToolTitle(String title) {
        setTitle(title);
    }

    protected void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    protected void setTextColor(int id, int color) {
        ((TextView) findViewById(id)).setTextColor(color);
    }

    protected void setTextColorRes(int id, int colorRes) {
        setTextColor(id, BaseApplication.getResColor(colorRes));
    }

    protected void setVisibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    protected String getViewText(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    protected void showLoading() {
        loading = ProgressDialog.show(this, null, "加载中…");
    }

    protected void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    // Cancels the requests still pending; a cancelled request reports nothing.
    protected void cancelHttpRequest() {
        // cancelAll on the shared client's dispatcher stops every queued and running call,
        // including ScheduleApi's and those of other screens, not only this activity's.
        RetrofitHelper.getClient().dispatcher().cancelAll();
    }

    protected void baseFinish() {
        finish();
    }
}
