/*
 * Builds a dialog that holds a JavaScript-enabled web view and a top-right close button, shows it
 * sized to most of the screen, and tears it down through returnCallBack. show and LoadWebView do
 * the same setup; they differ only in the context parameter type and the inline network-error
 * text. The view, dialog, button, spinner and context live in static fields, so only one dialog is
 * tracked at a time. Subclasses use the public isFirst flag to refuse a second open until
 * returnCallBack clears it.
 */
package com.android.m6.guestlogin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.utils.FileUtils;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

public abstract class AbstractWebView {

    /**
     * These static references are set by show or LoadWebView and cleared by returnCallBack.
     * returnCallBack dereferences m_dialog and m_webView without a null check, so it must run at
     * most once per open.
     */
    private static WebView m_webView = null;
    private static Context m_context = null;
    private static Dialog m_dialog = null;
    private static ImageView m_btnClose = null;
    private static LoadingDialog loading = null;
    /**
     * Open guard shared by every subclass, because it is one static field. Subclasses set it
     * before opening and returnCallBack resets it, so while any dialog is up, further
     * CustomerSupport or GrossPromotion opens do nothing.
     */
    public static boolean isFirst = false;

    /**
     * Stores the listener, builds a web view whose back key closes the dialog, and starts loading
     * url. It then attaches the client that drives the spinner, wraps the view and the close
     * button in a dialog and shows it. isLogin is captured by every closing path and handed to
     * returnCallBack.
     */
    public static void show(Activity context, String url, final boolean isLogin, IFWebviewListener ifWebviewListener) {
        // Each open replaces the listener held in this shared static field, so only the latest
        // caller's listener is kept.
        GlobalData.mIfWebviewListener = ifWebviewListener;
        m_context = context;
        m_btnClose = new ImageView(m_context);
        m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
        m_webView = new WebView(context) {
            // Back key closes the dialog
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    returnCallBack(isLogin);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setWebChromeClient(new WebChromeClient());
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setHorizontalScrollBarEnabled(false);
        // The spinner is cancelable; it is shown on the first page start and dismissed when a page
        // finishes or an error arrives.
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);
        // Standard HTTP caching rules decide whether pages come from cache or the network.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        m_webView.loadUrl(url);
        m_webView.setWebViewClient(new WebViewClient() {
            // Counts page starts for this dialog, and only the first one, when count is 0, shows
            // the spinner. Start 1 sees 0 and shows it; start 2 sees 1 and skips it. Later link
            // navigations and the inline error page therefore load without a spinner.
            int count = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this web view rather than
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view,
                                      String url, Bitmap favicon) {
                if (count++ == 0) {
                    loading.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error code serves as the log tag and the description as the message.
                Log.e(String.valueOf(errorCode), description);
                // An inline message replaces the page, and the spinner is left for that page's
                // onPageFinished to dismiss.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    String summary = "<html><body style='background: #fff;'><h1>Network is not stable. Please check" +
                            " your network connection Wifi/3g</h1></body></html>";
                    view.loadData(summary, "text/html; charset=UTF-8", null);
                } else {
                    if (null != loading) {
                        loading.dismiss();
                    }
                    // For any other error, the spinner is dismissed here and the base
                    // WebViewClient handling runs.
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // loading is a static field that returnCallBack sets to null, so this check covers
                // callbacks that arrive after the dialog closes.
                if (null != loading) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (null != loading) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                // The spinner is dismissed first and the handler is then cancelled, so a page with
                // a certificate error does not load.
                handler.cancel();
            }
        });

        // The display size in pixels is the basis for the dialog size computed below.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        final RelativeLayout.LayoutParams freeLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view fills the RelativeLayout, which the dialog then sizes.
        m_webView.setLayoutParams(freeLayoutParam);
        m_webView.requestLayout();
        RelativeLayout mContent = new RelativeLayout(context);
        mContent.addView(m_webView);
        final ImageView mCloseButton = m_btnClose;
        mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnCallBack(isLogin);
            }
        });


        // The size is 64 by 64 raw pixels, not density-independent units, and the button is pinned
        // to the top-right corner.
        RelativeLayout.LayoutParams close_btn_layout = new RelativeLayout.LayoutParams(64, 64);
        close_btn_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close_btn_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseButton.setLayoutParams(close_btn_layout);
        // It is added after the web view, so the close button draws on top of the page.
        mContent.addView(mCloseButton);

        float w, h;
        // The dialog content takes 95% of the screen width and 93% of its height, truncated to
        // int. For a 1080x1920 screen, the result is 1026 by 1785, since 1785.6 is truncated.
        w = width * 0.95f;
        h = height * 0.93f;

        // This theme gives a dialog without an action bar.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) w, (int) h));
        // Back while the web view lacks focus, or a tap outside, cancels the dialog; that closing
        // goes through returnCallBack too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                returnCallBack(isLogin);
            }
        });
        dialog.show();
        // m_dialog is assigned only after show(), and returnCallBack dismisses the dialog through
        // this field.
        m_dialog = dialog;

    }

    /**
     * Same setup as show, but it accepts any Context and shows different inline network-error
     * text. The annotation silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void LoadWebView(Context context, String url, final boolean isLogin, IFWebviewListener ifWebviewListener) {
        GlobalData.mIfWebviewListener = ifWebviewListener;
        m_context = context;
        m_btnClose = new ImageView(m_context);
        m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
        m_webView = new WebView(context) {
            // Back key closes the dialog
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    returnCallBack(isLogin);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setWebChromeClient(new WebChromeClient());
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.getSettings().setJavaScriptEnabled(true);
        loading = new LoadingDialog(m_context, true, true);
        loading.setCancelable(true);
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        String accType = "";
        String token = "";
        String userId = "";
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "accType"))) {
            accType = FileUtils.getLastestSupport(context, "accType");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "token"))) {
            token = FileUtils.getLastestSupport(context, "token");
        }
        if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "userId"))) {
            userId = FileUtils.getLastestSupport(context, "userId");
        }
        m_webView.loadUrl(url);
        m_webView.setWebViewClient(new WebViewClient() {
            int count = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view,
                                      String url, Bitmap favicon) {
                // As in show, only the first page start shows the spinner.
                if (count++ == 0) {
                    loading.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.e(String.valueOf(errorCode), description);
                // The spinner is left for the inline page's onPageFinished to dismiss.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    String summary = "<html><body style='background: #fff;'>" +
                            "<h1>Lỗi kết nối mạng. " +
                            "Vui lòng kiểm tra lại kết nối Wifi/3g</h1></body></html>";
                    view.loadData(summary, "text/html; charset=UTF-8", null);
                } else {
                    if (null != loading) {
                        loading.dismiss();
                    }
                    // For any other error, the spinner is dismissed here and the base
                    // WebViewClient handling runs.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (null != loading) {
                    loading.dismiss();
                }
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (null != loading) {
                    loading.dismiss();
                }
                super.onReceivedSslError(view, handler, error);
                // As in show, the handler is cancelled after the spinner is dismissed, so the page
                // does not load.
                handler.cancel();
            }
        });

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        final RelativeLayout.LayoutParams freeLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(freeLayoutParam);
        m_webView.requestLayout();
        RelativeLayout mContent = new RelativeLayout(context);
        mContent.addView(m_webView);
        final ImageView mCloseButton = m_btnClose;
        mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnCallBack(isLogin);
            }
        });


        RelativeLayout.LayoutParams close_btn_layout = new RelativeLayout.LayoutParams(64, 64);
        close_btn_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close_btn_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseButton.setLayoutParams(close_btn_layout);
        mContent.addView(mCloseButton);

        float w, h;
        // The same 95% by 93% sizing as in show.
        w = width * 0.95f;
        h = height * 0.93f;

        Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) w, (int) h));
        // Back while the web view lacks focus, or a tap outside, cancels the dialog; that closing
        // goes through returnCallBack too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                returnCallBack(isLogin);
            }
        });
        dialog.show();
        m_dialog = dialog;

    }

    /**
     * The single exit path shared by the back key, the close button and a cancel. It dismisses the
     * dialog, destroys the web view and lets go of the static fields, re-arms isFirst, and then
     * notifies; the promotion cancel fires only for dialogs opened with isLogin set.
     */
    private static void returnCallBack(final boolean isLogin) {
        m_dialog.dismiss();
        // Each open builds a new WebView, so the destroyed one is never reused.
        m_webView.destroy();
        m_webView = null;
        m_context = null;
        m_dialog = null;
        m_btnClose = null;
        loading = null;
        isFirst = false;
        // The notification runs after the fields are cleared and isFirst is reset, so a listener
        // that reopens a dialog from here passes the subclass guard.
        GlobalData.callback();
        if (isLogin && BaseSeaLogin.promotionListener != null) {
            BaseSeaLogin.promotionListener.onCancel();
        }
    }

}
