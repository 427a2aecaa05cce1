/*
 * Base for the app's screens. onCreate locks portrait, inflates the subclass layout, colors the
 * status bar, clears the hardware menu key flag, then calls initView last. Subclasses supply
 * getLayoutId and initView and may override getStatusBarColor. enableHomeUp, setCustomView and
 * findView are helpers for use inside initView, and a toolbar home click is turned into
 * onBackPressed.
 */
package com.cn.zenlenix.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.cn.zenlenix.utils.StatusBarUtils;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {
    static {
        // 开启 AppCompat 的 Vector Drawable 支持, 5.0以前的手机也支持
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏设置
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Returning 0 or a negative id skips inflation, leaving the subclass to set its own
        // content in initView.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        StatusBarUtils.setColor(this, getStatusBarColor());
        disablePermanentMenuKey();
        // Runs after setContentView, so findView calls inside initView can already reach the
        // inflated views.
        initView(savedInstanceState);
    }


    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    /**
     * The cast target is inferred from the assignment, so a wrong view type fails with
     * ClassCastException at the caller.
     */
    protected <T extends View> T findView(@IdRes int resId) {
        return (T) findViewById(resId);
    }

    /**
     * This is the default color handed to StatusBarUtils.setColor in onCreate, and subclasses
     * override it to change that color.
     */
    public int getStatusBarColor() {
        return 0;
    }

    public final void enableHomeUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void setCustomView(View view) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(view);
        }
    }

    // 通过反射将 ViewConfiguration 的 sHasPermanentMenuKey 置为 false
    private void disablePermanentMenuKey() {
        ViewConfiguration config = ViewConfiguration.get(this);
        try {
            // A missing field is caught as NoSuchFieldException and only logged, so onCreate still
            // goes on to initView.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * ToolBar back click callback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
