/*
 * Displays the URL passed in the "webview_url" extra in a CommonWebView under a TitleBar. The
 * title comes from the "webview_title" extra or from the page through onSetTitle. onCreate binds
 * views, reads the extras (finishing on a missing or empty URL), builds the title bar, registers
 * itself as the web view's event listener, and loads the page. Lifecycle calls are forwarded to
 * the web view. The title bar differs for URLs containing ServerUrls.GAS_STATION_URL: those get a
 * records entry and a refresh entry as text items, while all other URLs get close and refresh
 * icons.
 */
package com.veltevio.spirit.module.common.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.config.ServerUrls;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.statusview.CommonWebView;
import com.veltevio.user.model.LoginCallback;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.keyboard.KeyboardUtils;
import com.xxlib.utils.system.UriUtils;

@SuppressLint("NewApi")
public class SimpleWebViewActivity extends BaseLoadingActivity implements CommonWebView.WebEventListener {

    @BindView(R.id.title_bar)
    protected TitleBar mActionBar;
    @BindView(R.id.view_web)
    protected CommonWebView mCommonWebView;

    /**
     * Set only from the intent extra. setupActionBar() relies on it being non-null.
     */
    private String              url;
    protected String            title;

    /**
     * Holds the ButterKnife binding created in onCreate and released in onDestroy.
     */
    Unbinder                    unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_webview);

        // Binding must happen before readIntentExtras(), because that method calls
        // mCommonWebView.setUrl().
        unbinder = ButterKnife.bind(this);

        readIntentExtras();
        // finish() does not stop onCreate, so without this return setupActionBar() would call
        // contains() on a null url.
        if (isFinishing()) {
            return;
        }
        setupActionBar();

        mCommonWebView.setWebEventListener(this);
        mCommonWebView.refreshPage();
    }

    /**
     * Protected so subclasses can override it. Any override must still call finish() when there is
     * no usable URL, because onCreate relies on isFinishing().
     */
    protected void readIntentExtras() {

        Intent intent = getIntent();

        // A missing extra and a present-but-empty URL both show the same toast and finish the
        // activity.
        if(!intent.hasExtra("webview_url")){
            ToastUtil.show(this, "链接为空");
            finish();
        }
        else {
            url     = intent.getStringExtra("webview_url");
            title   = intent.getStringExtra("webview_title");

            if(TextUtils.isEmpty(url)){
                ToastUtil.show(this, "链接为空");
                finish();
            }
            else {
                mCommonWebView.setUrl(url);
            }
        }
    }

    protected void setupActionBar() {
        mActionBar = (TitleBar) findViewById(R.id.title_bar);
        if(!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }
        // The back icon closes the activity outright. The system back key first steps back through
        // the web history in onBackPressed().
        mActionBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Matches by substring, so any URL containing GAS_STATION_URL gets the text-item variant
        // of the bar.
        if(!url.contains(ServerUrls.GAS_STATION_URL)) {
            mActionBar.setRightImage(R.drawable.title_bar_icon_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mActionBar.setRightImageTwo(R.drawable.title_bar_icon_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommonWebView.refreshPage();
                }
            });
        } else {
            mActionBar.addItem(TitleBar.ItemType.TEXT, new TitleBar.ItemConfig().setText("原力记录").setId(Menu.NONE).setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is not logged in, the login flow runs first, and the list
                    // opens only if login reports result code 0.
                    if (UserManager.isLoggedIn()) {
                        Router.build("income_outcome_list").navigate(SimpleWebViewActivity.this);
                    } else {
                        LoginManager.getInstance().loginWithCallback(SimpleWebViewActivity.this, new LoginCallback() {
                            @Override
                            public void onLoginResult(int resultCode) {
                                if (resultCode == 0) {
                                    Router.build("income_outcome_list").navigate(SimpleWebViewActivity.this);
                                }
                            }
                        });
                    }
                }
            }));

            mActionBar.addItem(TitleBar.ItemType.TEXT, new TitleBar.ItemConfig().setText(getString(R.string.common_refresh)).setId(Menu.NONE).setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommonWebView.refreshPage();
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // tryGoBack() is expected to return false when the page has no history to return to. Only
        // then is the keyboard hidden and the activity allowed to go back.
        if(!mCommonWebView.tryGoBack()){
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCommonWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCommonWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Errors from tearing down the web view are logged so that unbind() below still runs.
        try {
            mCommonWebView.onDestroy();
        }
        catch (Exception e){
            Logger.logException("SimpleWebViewActivity", e);
        }

        unbinder.unbind();
    }


    @Override
    public void onSetTitle(String title) {
        // Null, empty and whitespace-only titles are ignored, leaving the current bar title in
        // place.
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())){
            String t = title.trim();
            // a lone left-to-right mark is treated as an empty title
            if (t.length() == 1 && t.charAt(0) == '\u200e') {
                Logger.debug("SimpleWebViewActivity", "not expandMenu empty title");
                return;
            }
            if (mActionBar != null) {
                mActionBar.setTitle(t.trim());
            }
        }
    }

    @Override
    public void onRequestScreenRotate(int direction) {
        // The requested direction is passed straight through as the activity's orientation
        // constant.
        setRequestedOrientation(direction);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("SimpleWebViewActivity", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request code 1 is treated as a file-chooser result. Only RESULT_OK is handled, and the
        // chosen URI is converted to a file path for the web view.
        if ( requestCode == 1 && resultCode == RESULT_OK ) {
            Uri selectedFile = intent.getData();
            mCommonWebView.onResultForOpenFileChooser(true, UriUtils.getPath(this, selectedFile));
        }
    }
}
