/*
 * Base PagerAdapter that reuses page views. destroyItem removes a page's view from the container
 * and hands it to a ViewRecycler under its position and item type. instantiateItem asks that
 * recycler for a scrap view and passes it, possibly null, to the subclass's createView, which
 * builds or refills the page. The view itself is the pager's page object, so isViewFromObject
 * compares identity. An item type of -1 bypasses the recycler in both directions.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class CachingPagerAdapter extends PagerAdapter {

    private final ViewRecycler viewRecycler;

    public CachingPagerAdapter() {
        this(new ViewRecycler());
    }

    CachingPagerAdapter(ViewRecycler viewRecycler) {
        this.viewRecycler = viewRecycler;
        // getViewTypeCount is called here, before any subclass constructor body runs, so an
        // override must not depend on subclass fields.
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // The recycler is told before the superclass notifies the pager, so it has updated its
        // view lists by the time pages are rebuilt.
        viewRecycler.moveActiveToScrap();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final View recycledView;
        final int itemType = getItemViewType(position);
        if (itemType != -1) {
            recycledView = viewRecycler.getScrapView(position, itemType);
        } else {
            recycledView = null;
        }

        View view = createView(position, recycledView, container);
        container.addView(view);

        return view;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        final View view = (View) object;
        container.removeView(view);

        final int itemType = getItemViewType(position);
        if (itemType != -1) {
            viewRecycler.addScrapView(view, position, itemType);
        }
    }

    public abstract View createView(int position, View recycledView, ViewGroup container);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
