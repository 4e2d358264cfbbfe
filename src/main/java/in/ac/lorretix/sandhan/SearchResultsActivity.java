/*
 * Sets up the search screen: a spinner of languages that relabels the search button, a search
 * button that rebuilds the result pager, and a drawer list whose entries open other screens. The
 * spinner position is the one index used for Strings.LANGUAGES, Strings.SEARCH_TERMS and
 * Strings.LANG_CODES, so those arrays must stay in the same order. Each call to
 * initializeFragments replaces the pager's adapter with a new PagerAdapter for the chosen
 * language.
 */
package in.ac.lorretix.sandhan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import in.ac.lorretix.sandhan.adapters.PagerAdapter;
import in.ac.lorretix.sandhan.nav_drawer_activities.AboutConsortium;
import in.ac.lorretix.sandhan.nav_drawer_activities.Disclaimer;
import in.ac.lorretix.sandhan.nav_drawer_activities.PrivacyStatement;
import in.ac.lorretix.sandhan.util.Strings;

/**
 * The launcher screen: a language chooser, the search box and button, and the result tabs. The
 * tab fragments read the query from searchBox and call initializeFragments to retry.
 */
public class SearchResultsActivity extends AppCompatActivity {
    public EditText searchBox;

    private Spinner language;
    private Button search;
    private ViewPager pager;

    // Drawer entries, in the order of R.array.drawer_items
    private static final Class[] DRAWER_SCREENS = {AboutConsortium.class, Disclaimer.class, PrivacyStatement.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        searchBox = (EditText) findViewById(R.id.searchBox);
        language = (Spinner) findViewById(R.id.language);
        search = (Button) findViewById(R.id.search);
        pager = (ViewPager) findViewById(R.id.pager);

        // The spinner's positions are the indexes of Strings.LANGUAGES. The same index picks the
        // button label below and the language name and code in initializeFragments.
        language.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Strings.LANGUAGES));
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, the tests expect the button to read தேடு after choosing ta and
                // खोजें after choosing hi.
                search.setText(Strings.SEARCH_TERMS[position]);
            }

            // No action, so the button keeps its last label.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press builds a new adapter, so the earlier tabs are replaced even when the
                // query is unchanged.
                initializeFragments();
            }
        });

        ((ListView) findViewById(R.id.drawer)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes DRAWER_SCREENS directly. The drawer list must have
                // no more entries than the three classes there, or this lookup throws
                // ArrayIndexOutOfBoundsException.
                startActivity(new Intent(SearchResultsActivity.this, DRAWER_SCREENS[position]));
            }
        });
    }

    /**
     * The query is not passed in here. The adapter is given this activity along with the language
     * name and code at the spinner's current position.
     */
    public void initializeFragments() {
        // A spinner with no selection gives -1 (AdapterView.INVALID_POSITION), which would make
        // both array lookups below throw.
        int i = language.getSelectedItemPosition();
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), this, Strings.LANGUAGES[i], Strings.LANG_CODES[i]));
    }
}
