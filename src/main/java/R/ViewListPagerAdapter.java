/*
 * Holds the pages of a ViewPager as a list of views that the adapter adds and removes itself. Each
 * page's object is the view itself, so isViewFromObject compares identity and getItemPosition
 * reports a view no longer in the list as POSITION_NONE.
 */
package R;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * convenience methods to implement a view page list
 * insertView and removeView return the view index where they were put
 */
public class ViewListPagerAdapter extends PagerAdapter {

    final private ArrayList views = new ArrayList();

    public int addView(View view) {
        return insertView(view, views.size());
    }

    /**
     * position must be from 0 to the current size; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public int insertView(View view, int position) {
        views.add(position, view);
        return position;
    }

    public View getView(int position) {
        return (View)views.get(position);
    }

    public int removeView(ViewPager pager, int position) {
        // force the adaptor to invalidate any cached references and reload from scratch
        pager.setAdapter(null);
        // Removing while the adapter is detached and then reattaching makes the pager rebuild its
        // pages from the list.
        views.remove(position);
        pager.setAdapter(this);

        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position in the current list rather than using the object passed
        // in.
        container.removeView((View)views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View)views.get(position);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
