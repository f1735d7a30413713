package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The base of every screen: it sets the content through the {@link #setContentView()} hook, shows
 * the title in the toolbar and takes Up (home) back to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen's parent can be reached: one of its parent class names is a class of
     * this app.
     */
    public static class ThemeChecker {
        public boolean check(Activity activity, String design) {
            return activity instanceof AndromoActivity
                    && findParentClass((AndromoActivity) activity) != null;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract void onToolbarSwatchReady(int toolbarColor, int textColor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // No palette is taken from an image: the screen keeps its own colours.
        onToolbarSwatchReady(-1, -1);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public void onDelayedAdLoad() {
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean inflateDefault) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = findParentClass(this);
            if (parent != null) {
                startActivity(new Intent(this, parent)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static Class<?> findParentClass(AndromoActivity activity) {
        for (String name : activity.getParentClassNamesArray()) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // the next name may be there
            }
        }
        return null;
    }
}
