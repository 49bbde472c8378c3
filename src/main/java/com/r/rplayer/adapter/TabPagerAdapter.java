/*
 * Feeds a ViewPager from two parallel lists of fragments and tab titles, filled through
 * addFragment; page count and lookups all index these lists.
 */
package com.r.rplayer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Appends to both lists together so the title at index i always belongs to the fragment at
     * index i.
     */
    public void addFragment(Fragment fragment,String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
