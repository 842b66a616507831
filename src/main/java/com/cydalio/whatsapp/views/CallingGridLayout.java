package com.cydalio.whatsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote participants' videos, one cell per uid: one column for a single video, two for more.
 */
public class CallingGridLayout extends GridLayout {
    private final Map<Integer, View> views = new LinkedHashMap<>();

    public CallingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addView(int uid, View view) {
        removeView(uid);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        views.put(uid, view);
        setColumnCount(views.size() > 1 ? 2 : 1);
        addView(view, new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)));
    }

    public void removeView(int uid) {
        View view = views.remove(uid);
        if (view != null) removeView(view);
        setColumnCount(views.size() > 1 ? 2 : 1);
    }
}
