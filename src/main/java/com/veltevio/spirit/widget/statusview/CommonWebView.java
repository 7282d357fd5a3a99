/*
 * Hosts a web page inside a FrameLayout and swaps it with a status view (StatusView) for error and
 * reload states. It also swaps it with a full-screen custom view when the page asks for one.
 * initWidget builds the view tree and then initWebView, which installs the page clients, a file
 * chooser and two JS bridges: the "tengin" interface methods below and a WebViewJsHandler
 * subclass. Those hooks pass titles, close requests and rotation requests to an optional
 * WebEventListener. The hooks also post delayed refreshes of user and script info. The host must
 * forward the pause, resume, destroy, back and file-chooser results.
 */
package com.veltevio.spirit.widget.statusview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.ipc.BinderContentProvider;
import com.veltevio.router.Router;
import com.veltevio.script.model.event.ScriptStateChangedEvent;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.WebViewJsHandler;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.widget.ProductBanner;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserStateListener;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ClipboardUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.widget.webview.FileChooserCallback;
import com.xxlib.widget.webview.WebChromeClientCompat;
import com.xxlib.widget.webview.WebViewNotifier;
import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The page's title reports arrive through the WebViewNotifier hook, notifyWebViewSetTitle.
 */
public class CommonWebView extends FrameLayout implements WebViewNotifier {

  private static final String TAG = "CommonWebView";
  /**
   * The URL that refreshPage reloads, whereas mCurrentUrl follows each finished page.
   */
  protected String mFirstUrl = "";
  protected String mCurrentUrl = "";
  protected ProductBanner mWebView;
  @BindView(R.id.root)
  protected LinearLayout mRoot;
  /**
   * Takes turns with mWebView as the child of mRoot, so that only one of them is attached at a
   * time.
   */
  protected StatusView mStateView;
  @BindView(R.id.progress_bar)
  protected ProgressBar mProgressBar;
  /**
   * This is non-null only while onShowCustomView has a custom view on screen; tryGoBack uses it to
   * leave full screen.
   */
  public View mFullScreenView;
  Unbinder mUnbinder;

  private WebChromeClient mChromeClient;
  /**
   * Set when a "weixin" URL fails, and it keeps onPageFinished from replacing the status view with
   * content; refreshPage and tryGoBack clear it.
   */
  private boolean mIsReceivedError = false;
  /**
   * Set by notifyWebViewSetTitle and cleared on each shouldOverrideUrlLoading; while it is true,
   * onPageFinished does not push the document title.
   */
  protected boolean mIsSetTitleByWebView = false;
  private boolean mHasInstalledWX = true;
  /**
   * Set by either jumpToLogin path; nothing in this class resets it, so after one login jump every
   * later user state change reloads mFirstUrl.
   */
  private boolean mNeedRefreshWhenUserInfoChange = false;
  /**
   * Registered in initWidget and removed in onDestroy.
   */
  private UserStateListener mUserStateObserver = new UserStateListener() {
    @Override
    public void onUserStateChanged(int state) {
      if (mNeedRefreshWhenUserInfoChange) {
        refreshPage();
      }
    }
  };

  private WebEventListener mWebEventListener;

  public CommonWebView(Context context) {
    super(context);
    initWidget();
  }

  public CommonWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWidget();
  }

  /**
   * Inflation must come before ButterKnife.bind so that root and progress_bar exist; mRoot must be
   * bound before the web view is added to it.
   */
  private void initWidget() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_web, this, true);
    LoginManager.getInstance().addListener(mUserStateObserver);
    mUnbinder = ButterKnife.bind(this, this);
    // When isShadowReady reports true, the web view is built on AppUtils' context instead of this
    // view's context.
    if (VirtualBootstrap.isShadowReady()) {
      mWebView = new ProductBanner(AppUtils.getContext());
    } else {
      mWebView = new ProductBanner(getContext());
    }
    mWebView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    mRoot.addView(mWebView);
    mStateView = new StatusView();
    mStateView.bind(mRoot, mWebView);
    mStateView.setStateListener(new CommonStateView.StateListener() {
      @Override
      public void onStateChanged(int state) {
        // 3: refresh button of the no-network state
        if (state == 3) {
          refreshPage();
        }
      }
    });

    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    mProgressBar.setMax(100);
    // This runs last, because the page clients it installs use mProgressBar and mStateView.
    initWebView();
  }

  /**
   * This only records the URL and does not load it; a page load starts only with refreshPage.
   */
  public void setUrl(String url) {
    mFirstUrl = url;
    mCurrentUrl = mFirstUrl;
  }

  /**
   * This clears both error flags first, so that the coming onPageFinished shows content again,
   * then drops the cache and reloads mFirstUrl from scratch.
   */
  public void refreshPage() {
    mIsReceivedError = false;
    mHasInstalledWX = true;
    mStateView.showState(1);
    mWebView.clearCache(true);
    mWebView.loadUrl(mFirstUrl);
  }

  /**
   * Page history goes first, then leaving full screen; false tells the caller that nothing was
   * consumed, so it can handle back itself.
   */
  public boolean tryGoBack() {
    if (mWebView.canGoBackInPage()) {
      mWebView.goBackInPage();
      mIsReceivedError = false;
      mHasInstalledWX = true;
      return true;
    } else if (mFullScreenView != null && mChromeClient != null) {
      mChromeClient.onHideCustomView();
      return true;
    } else {
      return false;
    }
  }

  public String getTitle() {
    return mWebView.getTitle();
  }

  @SuppressLint("AddJavascriptInterface")
  protected void initWebView() {
    try {
      //js回调java
      try {
        // This exposes the @JavascriptInterface methods of this class to page scripts under the
        // name "tengin".
        mWebView.addJavascriptInterface(this, "tengin");
      } catch (Exception e) {
        e.printStackTrace();
      }

      WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          // Only failures of "weixin" URLs change the UI: state 2 shows the no-wx tips, and the
          // flags keep that state over the following onPageFinished. Other errors leave the state
          // as it is.
          if (failingUrl.startsWith("weixin")) {
            mHasInstalledWX = false;
            mStateView.setNoDataText(R.string.webview_no_wx_tips);
            mStateView.showState(2);
            mIsReceivedError = true;
          }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // That data URL is skipped, so mCurrentUrl keeps the last other URL that finished
          // loading.
          if (!url.equals("data:text/html,chromewebdata")) {
            mCurrentUrl = url;
          }

          if (!mIsReceivedError) {
            mStateView.showContent();

            if (mWebEventListener != null && !mIsSetTitleByWebView) {
              mWebEventListener.onSetTitle(mWebView.getTitle());
            }
          }

          // This runs after the document title, so the fixed title wins whenever a weixin failure
          // was recorded.
          if (!mHasInstalledWX && mWebEventListener != null) {
            mWebEventListener.onSetTitle("微信支付");
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          mIsSetTitleByWebView = false;
          mHasInstalledWX = true;
          return mWebView.handleOverrideUrl(url) ||
              super.shouldOverrideUrlLoading(view, url);
        }
      };
      mWebView.setWebViewClient(webViewClient);

      mChromeClient = new WebChromeClientCompat() {
        // This is non-null while a custom view is shown, and it blocks a second show request.
        private CustomViewCallback customViewCallback;

        @Override
        public void onReceivedTitle(WebView view, String title) {
          super.onReceivedTitle(view, title);
          if (mWebEventListener != null) {
            mWebEventListener.onSetTitle(title);
          }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          if (null != mProgressBar) {
            // A value of 100 or more hides the bar; for example, 40 shows it at 40 of the max of
            // 100 set in initWidget.
            if (newProgress >= 100) {
              mProgressBar.setVisibility(GONE);
            } else {
              mProgressBar.setVisibility(VISIBLE);
              mProgressBar.setProgress(newProgress);
            }
          }
          super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

          // A second show request while one is active is refused at once by telling its callback
          // that the view is already hidden.
          if (this.customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
          }

          if (mWebEventListener != null) {
            mWebEventListener.onRequestScreenRotate(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }

          mFullScreenView = view;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mFullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
          }
          // The custom view takes the web view's place in the same parent, so that
          // onHideCustomView can reverse the swap there.
          ViewGroup parent = ((ViewGroup) mWebView.getParent());
          parent.removeView(mWebView);
          parent.addView(view);

          this.customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
          // This acts only while a custom view is attached. The callback is cleared last, so that
          // later show requests are accepted again.
          if (mFullScreenView != null) {
            if (mWebEventListener != null) {
              mWebEventListener.onRequestScreenRotate(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            ViewGroup parent = ((ViewGroup) mFullScreenView.getParent());
            parent.removeView(mFullScreenView);
            parent.addView(mWebView);
            mFullScreenView = null;

            if (customViewCallback != null) {
              customViewCallback.onCustomViewHidden();
              customViewCallback = null;
            }
          }
        }

        @Override
        public View getVideoLoadingProgressView() {
          FrameLayout frameLayout = new FrameLayout(CommonWebView.this.getContext());
          frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
          return frameLayout;
        }
      };
      mWebView.setWebChromeClient(mChromeClient);
      mWebView.setWebViewClient(webViewClient);
      // The chooser is started with request code 1; the host activity must pass its result to
      // onResultForOpenFileChooser. A context that is not an Activity gets an immediate failure
      // result.
      mWebView.setFileChooser(true, new FileChooserCallback() {
        @Override
        public void onOpenFileChooser(String acceptType) {
          Logger.log(TAG, "onOpenFileChooser, acceptType = " + acceptType);
          try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (getContext() instanceof Activity) {
              ((Activity) getContext()).startActivityForResult(i, 1);
            } else {
              onResultForOpenFileChooser(false, null);
            }
          } catch (Exception ignored) {

          }
        }
      });
      // The second JS bridge; forJsCallback attaches these overrides to mWebView.
      new WebViewJsHandler(this, "") {
        @Override
        protected void jsCallback_jumpToLoginByWebview(String params, String callbackId, WebView webView) {
          super.jsCallback_jumpToLoginByWebview(params, callbackId, webView);
          mNeedRefreshWhenUserInfoChange = true;
        }

        @Override
        protected void jsCallback_closeWebView() {
          if (mWebEventListener != null) {
            mWebEventListener.onClose();
          }
        }

        @Override
        protected void jsCallback_onPayFinish(String args) {
          try {
            JSONObject jsonObject = new JSONObject(args);
            int payType = jsonObject.getInt("type");
            if (payType == 1 || payType == 2 || payType == 3) {
              Logger.log(TAG, "onPayCoolStoreFinish");
              CommonWebView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                  try {
                    //刷新我们app内用户信息
                    BinderContentProvider.getBinderClient().refreshCoolplayUserInfo();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }, 1000);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          Logger.log(TAG, "onPayFinish");
          TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              EventBus.getDefault().post(new ScriptStateChangedEvent());
              try {
                //刷新我们app内用户信息
                BinderContentProvider.getBinderClient().refreshCoolplayUserInfo();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }, 2000);
        }

        @Override
        protected void jsCallback_onNotifyScriptState(String args) {
          try {
            JSONObject jsonObject = new JSONObject(args);
            int state = jsonObject.getInt("state");
            if (state == 1) {
              EventBus.getDefault().post(new ScriptStateChangedEvent());
            } else if (state == 2) {
              EventBus.getDefault().post(new ScriptStateChangedEvent());
              jsCallback_showToastFromWebview("该脚本为任玩脚本，请直接运行。");
              jsCallback_closeWebView();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }.forJsCallback(mWebView);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This forwards the result of the request started with code 1 in the file chooser callback.
   */
  public void onResultForOpenFileChooser(boolean result, String filePath) {
    mWebView.onFileChooserResult(result, filePath);
  }


  public void onPause() {
    mWebView.onPause();
  }

  public void onResume() {
    mWebView.onResume();
  }

  /**
   * Listeners go before unbind, so no refreshPage runs on a destroyed view. Call this once: a
   * second call throws from unbind, after the bound fields have been nulled.
   */
  public void onDestroy() {
    mWebView.removeAllViews();
    mWebView.destroy();
    LoginManager.getInstance().removeListener(mUserStateObserver);
    mUnbinder.unbind();
    try {
      //刷新我们app内用户信息
      BinderContentProvider.getBinderClient().refreshCoolplayUserInfo();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setWebEventListener(WebEventListener webEventListener) {
    mWebEventListener = webEventListener;
  }

  @Override
  public void notifyWebViewSetTitle(String title) {
    // The flag is set even for an empty title, so an empty report still suppresses the document
    // title until the next navigation.
    mIsSetTitleByWebView = true;
    if (!TextUtils.isEmpty(title)) {
      if (mWebEventListener != null) {
        mWebEventListener.onSetTitle(title);
      }
    }
  }

  @JavascriptInterface
  public void onPayFinish() {
    Logger.log(TAG, "onPayFinish");
    TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ScriptInfoRepository.getInstance().refreshScriptInfo();
      }
    }, 2000);
  }

  @JavascriptInterface
  public void onClose() {
    if (mWebEventListener != null) {
      mWebEventListener.onClose();
    }
  }

  @JavascriptInterface
  public void onCopyText(String text) {
    ClipboardUtils.copy(getContext(), text, null, false);
  }

  @JavascriptInterface
  public void jumpToLogin() {
    Router.build("login_single_instance").navigate(getContext());
    mNeedRefreshWhenUserInfoChange = true;
  }

  @JavascriptInterface
  public void onNotifyScriptState(int scriptState) {
    if (scriptState == 1) {
      ScriptInfoRepository.getInstance().refreshScriptInfo();
      ActionReporter.getInstance().show(100001,
          ScriptConfig.getInstance().buildInvalidDialog(getContext(),
              "非常抱歉，该脚本已停止运营，不支持继续续费，您可以使用完剩余时间后，到云帆中心寻找相似脚本。", ""));
    } else if (scriptState == 2) {
      //免费
      ScriptInfoRepository.getInstance().refreshScriptInfo();
      showToast("该脚本为免费脚本，请直接运行。");
      onClose();
    }
  }

  @JavascriptInterface
  public void showToast(String text) {
    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
  }

  @JavascriptInterface
  public void onPayCoolStoreFinish() {
    Logger.log(TAG, "onPayCoolStoreFinish");
    // View.postDelayed queues the user-info refresh on this view's UI thread after 1 s.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          //刷新我们app内用户信息
          BinderContentProvider.getBinderClient().refreshCoolplayUserInfo();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 1000);
  }

  /**
   * Host callbacks, all optional since every call is null-checked. Rotation is requested as
   * landscape when a custom view is shown and as portrait when it is hidden.
   */
  public interface WebEventListener {
    void onSetTitle(String title);

    void onClose();

    /**
     * @param targetOrientation
     * @see ActivityInfo#SCREEN_ORIENTATION_PORTRAIT
     * @see ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE
     */
    void onRequestScreenRotate(int targetOrientation);
  }
}
