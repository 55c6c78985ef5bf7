/*
 * A dialog whose whole content is a WebView built in code, which loads the stored url when the
 * dialog is first created. An instance gets a url only through refresh.
 */
package com.zalrolix.wrenda.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the web page of getUrl().
 */
public class UrlDialog extends Dialog {
    private String url;

    public UrlDialog(Context context) {
        super(context);
    }

    protected String getUrl() {
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    /**
     * After a configuration change, replaces a showing dialog with one built in the new
     * configuration and returns it; returns null when none was showing.
     */
    public static UrlDialog refresh(UrlDialog old, String url, Context context) {
        // The caller should keep the returned dialog for its next refresh; null means nothing is
        // shown now.
        if (old == null || !old.isShowing()) {
            return null;
        }
        old.dismiss();
        UrlDialog dialog = new UrlDialog(context);
        // Set before show, since show runs onCreate, which reads it.
        dialog.url = url;
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
