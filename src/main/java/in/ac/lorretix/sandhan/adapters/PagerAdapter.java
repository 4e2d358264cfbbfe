/*
 * Supplies the result tabs for the search pager: the source language, English, and Hindi unless
 * the source language already is Hindi. Each position maps to one fragment type, and every
 * fragment receives the same Bundle carrying the source language code. The number of titles
 * decides whether the Hindi fragment can ever be created.
 */
package in.ac.lorretix.sandhan.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import in.ac.lorretix.sandhan.EnglishResultsFragment;
import in.ac.lorretix.sandhan.HindiResultsFragment;
import in.ac.lorretix.sandhan.R;
import in.ac.lorretix.sandhan.SearchResultsActivity;
import in.ac.lorretix.sandhan.SourceLanguageResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private List<String> tabTitles;

    /**
     * One Bundle instance is passed to setArguments for every tab's fragment.
     */
    private Bundle bundle;

    /**
     * sourceLanguage is a display name. It is compared with the localized hindi string, not with a
     * language code.
     */
    public PagerAdapter(FragmentManager fm, SearchResultsActivity searchResults, String sourceLanguage, String sourceLanguageCode) {
        super(fm);

        tabTitles = new ArrayList<>(3);

        tabTitles.add(sourceLanguage);  // Primary language tab

        tabTitles.add(searchResults.getString(R.string.english));   // English tab

        //Create Hindi tab, if the source language is not Hindi
        if (!(sourceLanguage.equals(searchResults.getString(R.string.hindi))))
            tabTitles.add(searchResults.getString(R.string.hindi));

        bundle = new Bundle();
        bundle.putString("sourceLanguageCode", sourceLanguageCode);
    }



    @Override
    public Fragment getItem(int position) {
        // Positions beyond 2 fall to the default branch and return null. getCount keeps the pager
        // below that position.
        Fragment fragment = null;

        switch (position) {
            case 0: // Source language tab
                fragment = new SourceLanguageResultsFragment();

                fragment.setArguments(bundle);
                break;
            case 1: // English tab
                fragment = new EnglishResultsFragment();

                fragment.setArguments(bundle);
                break;
            case 2: // Hindi tab
                fragment = new HindiResultsFragment();

                fragment.setArguments(bundle);
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // When Hindi is the source language this returns 2, so getItem is only asked for positions
        // 0 and 1.
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are stored in position order, so index 0 is always the source language.
        return tabTitles.get(position);
    }
}
