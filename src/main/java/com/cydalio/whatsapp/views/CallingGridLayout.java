package com.cydalio.whatsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote participants' videos, one equal cell per uid: one column for a single video, two for
 * more.
 */
public class CallingGridLayout extends GridLayout {
    private final Map<Integer, View> views = new LinkedHashMap<>();

    public CallingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addView(int uid, View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        views.put(uid, view);
        layOutCells();
    }

    public void removeView(int uid) {
        views.remove(uid);
        layOutCells();
    }

    /**
     * Lays every video out again in fresh cells, since GridLayout keeps the cell it gave a child in
     * that child's LayoutParams.
     */
    private void layOutCells() {
        removeAllViews();
        setColumnCount(views.size() > 1 ? 2 : 1);
        for (View view : views.values()) {
            // no natural size: the weights share the grid out equally
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            params.height = 0;
            addView(view, params);
        }
    }
}
