package com.welvelio.adsplugin.views;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A link span that hands the tap to a listener instead of opening the URL: the listener opens it
 * itself, so opening it here too would open it twice.
 */
public class ClickableUrlSpan extends URLSpan {
    private final View.OnClickListener listener;

    public ClickableUrlSpan(String url, View.OnClickListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
