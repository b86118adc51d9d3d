/*
 * Runs a ViewPager of TableOrderFragment pages and keeps a TabLayout in step with it. Each page is
 * a PageInfo holding the fragment class name, the tab title and an argument Bundle, and getItem
 * builds a fragment from it. The constructor adds two listeners, so picking a tab moves the pager
 * and swiping selects the matching tab; each one checks the current position first. addPage,
 * replacePage and removePage change the page list and the tabs together. A search string reaches
 * every page fragment that currently exists through onSearchIsSelected.
 */
package com.ixlaren.thanima.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlaren.thanima.fragment.TableOrderFragment;
import com.ixlaren.thanima.model.Hotel;
import com.ixlaren.thanima.model.HotelMenu;

import java.util.LinkedList;
import java.util.List;

public class TableOrderViewPagerAdapter extends FragmentStatePagerAdapter implements TableOrderFragment.OnSearchDataListener {

    private final FragmentManager fragmentManager;
    private final List<PageInfo> pages;
    private final Context context;
    private final ViewPager pager;
    private final TabLayout tabLayout;

    public TableOrderViewPagerAdapter(Context context, FragmentManager fm,
                                      ViewPager pager, TabLayout tabLayout) {
        super(fm);

        this.context = context;
        this.fragmentManager = fm;
        this.pages = new LinkedList<>();
        this.pager = pager;
        this.tabLayout = tabLayout;

        this.tabLayout.addOnTabSelectedListener(createTabListener());
        this.pager.addOnPageChangeListener(createPageChangeListener());
        this.pager.setAdapter(this);
    }

    private final TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position check stops a feedback loop: setCurrentItem fires onPageSelected,
                // which would otherwise select this tab again.
                if (pager.getCurrentItem() != tab.getPosition()) {
                    pager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This mirrors the tab listener: the tab is selected only when it differs, so the
                // pager isn't moved back to where it already is.
                if (tabLayout.getSelectedTabPosition() != position) {
                    tabLayout.getTabAt(position).select();
                }
            }
        };
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public void onSearchIsSelected(String findWhat) {
        // Only pages whose fragment the manager currently holds get the filter. For the others,
        // getFragmentInstance returns null and the page is skipped.
        for (int x = 0; x < getCount(); x++) {
            TableOrderFragment fragment = getFragmentInstance(x);
            if (fragment != null) {
                fragment.filterSubMenus(findWhat);
            }
        }
    }

    public void removeAllPage() {
        pages.clear();
        // Setting the adapter again makes the pager rebuild from the now-empty page list before
        // the tabs are removed.
        pager.setAdapter(this);
        notifyDataSetChanged();
        tabLayout.removeAllTabs();
    }

    public void removePage(int position) {
        // Positions out of range are ignored, and so is a request that would remove the only page,
        // so at least one page always stays.
        if ((position >= 0) && (position < pages.size()) && (pages.size() > 1)) {
            pages.remove(position);
            pager.setAdapter(this);
            notifyDataSetChanged();
            tabLayout.removeTab(tabLayout.getTabAt(position));
        }
    }

    public void selectPage(int position) {
        // Nothing happens when there is only one page or the position is out of range.
        // setScrollPosition brings the chosen tab into view, and for position 0 setScrollX(0) puts
        // the tab strip back at its left edge.
        if ((position >= 0) && (position < pages.size()) && (pages.size() > 1)) {
            if (tabLayout.getSelectedTabPosition() != position) {
                tabLayout.getTabAt(position).select();
                tabLayout.setScrollPosition(position, 0.0f, true, true);
            }
            if (position == 0) {
                tabLayout.setScrollX(0);
            }
        }
    }

    /**
     * The page is always appended. position is only compared with the new page count, and when
     * they match, the offscreen limit is raised so every other page stays loaded. For example,
     * adding a third page with position 3 sets the limit to 2.
     */
    public void addPage(int position, String title, Hotel hotel, HotelMenu hotelmenu, String search, boolean orderEnabled) {
        Bundle data = new Bundle();
        data.putString("menuSearch", search);
        data.putString("menuId", hotelmenu.getMenuId());
        data.putString("menuName", hotelmenu.getMenuName());
        data.putString("hotelId", hotel.getHotelId());
        data.putString("hotelName", hotel.getHotelName());
        data.putString("tableUID", hotel.getTableUID());
        data.putString("tableroomId", hotel.getTableroomId());
        data.putString("custId", hotel.getCustomerId());
        data.putString("locationType", hotel.getLocationType());
        data.putBoolean("orderEnable", orderEnabled);
        pages.add(new PageInfo(TableOrderFragment.class, title, data));
        tabLayout.addTab(tabLayout.newTab().setText(title));
        notifyDataSetChanged();

        if (position == pages.size()) {
            pager.setOffscreenPageLimit(pages.size() - 1);
        }
    }

    public void replacePage(int position, String title, Hotel hotel, HotelMenu hotelmenu, String search, boolean orderEnabled) {
        // A new Bundle is built for the replacement. Since getFragmentInstance matches fragments
        // by Bundle identity, a fragment made from the old arguments is no longer found for this
        // position. Unlike removePage, this works when there is only one page.
        if ((position >= 0) && (position < pages.size())) {
            Bundle data = new Bundle();
            data.putString("menuSearch", search);
            data.putString("menuId", hotelmenu.getMenuId());
            data.putString("menuName", hotelmenu.getMenuName());
            data.putString("hotelId", hotel.getHotelId());
            data.putString("hotelName", hotel.getHotelName());
            data.putString("tableUID", hotel.getTableUID());
            data.putString("tableroomId", hotel.getTableroomId());
            data.putString("custId", hotel.getCustomerId());
            data.putString("locationType", hotel.getLocationType());
            data.putBoolean("orderEnable", orderEnabled);
            pages.remove(position);
            pages.add(position, new PageInfo(TableOrderFragment.class, title, data));
            tabLayout.getTabAt(position).setText(title);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if (!pages.contains((TableOrderFragment) object))
            return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions out of range return null. Otherwise a new fragment is made from the stored
        // class name and arguments.
        if ((position < 0) || (position >= pages.size()))
            return null;
        PageInfo pi = pages.get(position);
        return Fragment.instantiate(context, pi.pageClass, pi.arguments);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class removes the page, the fragment is also removed in a separate
        // transaction whenever pages does not contain it.
        super.destroyItem(container, position, object);
        if (!pages.contains((TableOrderFragment) object))
            fragmentManager.beginTransaction().remove((TableOrderFragment) object).commit();

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Looks the page's fragment up among the manager's fragments by the arguments it was built
     * with, since this adapter adds its fragments without a tag. It returns null while the page
     * has no fragment, and onSearchIsSelected skips those.
     */
    public TableOrderFragment getFragmentInstance(int position) {
        for (Fragment f : fragmentManager.getFragments()) {
            if (f.getArguments() == pages.get(position).arguments)
                return (TableOrderFragment) f;
        }
        return null;
    }

    public long getItemId(int position) {
        return pages.get(position).id;
    }

    /**
     * Stores the fragment class by name because Fragment.instantiate takes a class name.
     */
    public class PageInfo {
        public final long id;
        public final Bundle arguments;
        public final String pageClass;
        public final String title;

        public PageInfo(Class<? extends TableOrderFragment> pageClass,
                        String title, Bundle args) {
            this.pageClass = pageClass.getName();
            this.title = title;
            this.arguments = args;
            // Bundle does not override hashCode, so two pages with equal contents still usually
            // get different ids. title must not be null, because its hashCode is taken.
            this.id = this.pageClass.hashCode() ^ title.hashCode()
                    ^ arguments.hashCode();
        }

    }
}
