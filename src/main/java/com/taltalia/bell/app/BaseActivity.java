/*
 * Shared base for screens: onCreate starts the device SDK and registers the activity with the
 * counter. When a subclass returns a positive layout id, it inflates that layout, binds views,
 * restores saved state and then calls initView, initData and initListener in that order. onResume
 * builds the system-bar styling once, onConfigurationChanged restyles it on rotation when enabled,
 * and onDestroy releases the counter entry, dialog, bar and bindings. One Toast and one lazily
 * built ProgressDialog are reused by all the helper methods.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selrivel.philipswelcomeeye.R;
import com.gyf.barlibrary.ImmersionBar;
import com.taltalia.core.app.ActivityCounter;
import com.taltalia.core.util.Logger;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.taltalia.bell.device.SdkManager;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Defaults to false, so onConfigurationChanged does nothing until setImmersionEnabled(true) is
     * called.
     */
    private boolean immersionEnabled;
    protected Activity activity;
    private Unbinder unbinder;
    protected ProgressDialog progressDialog;
    /**
     * Shared by all four toast helpers, so a new message replaces the text of the current toast
     * instead of stacking another one.
     */
    private Toast toast = null;
    protected ImmersionBar immersionBar;
    /**
     * Read only when immersionBar is first built in onResume (fitsSystemWindows is also read in
     * onConfigurationChanged), so the setters must run before the first onResume to affect the
     * initial style.
     */
    private boolean fitsSystemWindows = true;
    private boolean statusBarDarkFont = false;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * The default of 0 makes onCreate skip setContentView, binding, restoreState and all three
     * init hooks.
     */
    protected int getLayoutId() { return 0;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Logger.debug("Activity - " + this.getClass().getSimpleName() + ": onCreate");
        // Runs for every subclass, including those that return no layout id.
        SdkManager.getInstance().init(getApplication());
        ActivityCounter.addActivity(this);

        int layoutId = getLayoutId();
        if (layoutId > 0){
            setContentView(getLayoutId());
            // Binding has to follow setContentView so the views it looks up already exist.
            unbinder = ButterKnife.bind(this);
            if (savedInstanceState != null) {
                // Runs before initView, so restored fields are available while views are set up.
                restoreState(savedInstanceState);
            }
            initView();
            initData();
            initListener();
        }
    }

    protected void restoreState(Bundle savedInstanceState){}

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("Activity - " + this.getClass().getSimpleName() + ": onResume");
        // The null check builds the bar only on the first resume of each instance (API 18 and up);
        // later resumes keep that style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && immersionBar == null) {
            // Landscape draws content under transparent bars; portrait uses fitsSystemWindows with
            // a black navigation bar, and sets the title colour only when fitting.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                immersionBar = ImmersionBar.with(this)
                        .fitsSystemWindows(false)
                        .transparentBar()
                ;
            } else {
                immersionBar = ImmersionBar.with(this)
                        .fitsSystemWindows(fitsSystemWindows)
                        .navigationBarColor(android.R.color.black);
                if (fitsSystemWindows){
                    immersionBar.statusBarColor(R.color.app_title_bg);
                }
            }
            // Applied in both orientations; init() is what actually applies the configured style.
            immersionBar
                    .statusBarDarkFont(statusBarDarkFont, 0.2f)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("Activity - " + this.getClass().getSimpleName() + ": onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("Activity - " + this.getClass().getSimpleName() + ": onDestroy");
        ActivityCounter.removeActivity(this);
        // Dismissing here keeps a showing dialog from outliving its window.
        dismissProgressDialog();
        activity = null;
        if (immersionBar != null) immersionBar.destroy();
        // Unbinds only a real binder, not ButterKnife's EMPTY placeholder or null, and clears the
        // field so it is unbound at most once.
        if (unbinder != null && unbinder != Unbinder.EMPTY){
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity handles itself. It returns unless
        // immersion is enabled, the bar exists and the screen fits system windows.
        if (!immersionEnabled || immersionBar == null || !fitsSystemWindows) return;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            immersionBar.fitsSystemWindows(false)
                    .transparentBar()
                    .init();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            immersionBar.fitsSystemWindows(true)
                    .statusBarColor(R.color.app_title_bg)
                    .navigationBarColor(android.R.color.black)
                    .init();

        }

    }

    public void setImmersionEnabled(boolean immersionEnabled){
        this.immersionEnabled = immersionEnabled;
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows){
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void setStatusBarDarkFont(boolean statusBarDarkFont){
        this.statusBarDarkFont = statusBarDarkFont;
    }

    public void handleMessage2(String msg, int msgType) {}

    public void showToast(String message){
        if (message == null) return;
        if (toast == null){
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public void showToast(int resId){
        if (resId == 0) return;
        if (toast == null){
            toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * The bottom gravity stays on the shared toast, so later showToast calls keep that position.
     */
    public void showToastAtBottom(String message, int y){
        if (message == null) return;
        if (toast == null){
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.setGravity(Gravity.BOTTOM, 0, y);
        toast.show();
    }

    /**
     * LENGTH_LONG takes effect only when this call creates the toast; an existing toast keeps its
     * original duration.
     */
    public void showLongToast(int resId){
        if (resId == 0) return;
        if (toast == null){
            toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public void showProgress() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean cancelable) {
        initProgressDialog();
        // Does nothing if the dialog is already showing. The custom layout is set after show() so
        // that it replaces the view the dialog installs when it is first shown.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dlg);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CustomDialogTheme);
            progressDialog.setCanceledOnTouchOutside(false);
            // Each show call overrides this cancelable flag.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

    }

    protected void navigateToMain(){
        startActivity(new Intent(this, MainTabActivity.class));
        // Finishing removes the current screen, so Back from the main screen does not return to
        // it.
        finish();
    }

    protected void hideSoftInput(){
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null){
            // Uses the decor view's token, so the keyboard hides whichever view has focus.
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
