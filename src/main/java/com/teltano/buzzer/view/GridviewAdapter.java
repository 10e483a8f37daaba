/*
 * Adapts a list of drawable ids for a grid: each cell is an ImageView of fixed height showing one
 * drawable, tagged with its position, with the clickability and background given at construction.
 */
package com.teltano.buzzer.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltano.buzzer.R;

import java.util.ArrayList;

/**
 * One image a drawable id. Each item's tag is its position.
 */
public class GridviewAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Integer> drawableIds;
    /**
     * Cell height in pixels, as AbsListView.LayoutParams takes it.
     */
    private final int itemHeight;
    private final boolean clickable;
    private final Drawable background;

    /**
     * clickable is the items' state when made: a clickable item takes its own click, and the
     * grid's item click does not fire.
     */
    public GridviewAdapter(LayoutInflater inflater, ArrayList<Integer> drawableIds, int itemHeight, boolean clickable, Drawable background) {
        this.inflater = inflater;
        this.drawableIds = drawableIds;
        this.itemHeight = itemHeight;
        this.clickable = clickable;
        this.background = background;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because gridview_item inflates to an ImageView, and a recycled view is
        // one of these cells.
        ImageView item = (ImageView) convertView;
        if (item == null) {
            item = (ImageView) inflater.inflate(R.layout.gridview_item, parent, false);
        }
        // Every property is set on each bind, since a recycled cell may come from another
        // position.
        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        item.setImageResource(getItem(position));
        // The tag lets a click handler on the cell find its position without the grid's item
        // callback.
        item.setTag(position);
        item.setClickable(clickable);
        item.setBackground(background);
        return item;
    }
}
