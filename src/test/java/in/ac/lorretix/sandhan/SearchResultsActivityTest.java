/*
 * Checks the activity's visible wiring under Robolectric. The tab titles and the search-button
 * label must follow the chosen language, and each drawer entry must start the matching screen
 * showing its text.
 */
package in.ac.lorretix.sandhan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {
    @Test
    public void searchShowsLanguageEnglishAndHindiTabsButNoSecondHindiTab() {
        SearchScreen screen = new SearchScreen();

        // For ta the tabs are Tamil, English and Hindi.
        screen.search("ta", "x");
        assertEquals(Arrays.asList("தமிழ்", "English", "हिन्दी"), titles(screen));
        assertEquals("தேடு", ((Button) screen.activity.findViewById(R.id.search)).getText().toString());

        // For hi the language tab is already Hindi, so only two tabs remain.
        screen.search("hi", "x");
        assertEquals(Arrays.asList("हिन्दी", "English"), titles(screen));
        assertEquals("खोजें", ((Button) screen.activity.findViewById(R.id.search)).getText().toString());
    }

    private static List<String> titles(SearchScreen screen) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter, so there is no need to turn to each tab.
        for (int i = 0; i < screen.pager().getAdapter().getCount(); i++) {
            titles.add(screen.pager().getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void eachDrawerEntryOpensItsScreenWithItsText() throws Exception {
        SearchScreen screen = new SearchScreen();
        ListView drawer = (ListView) screen.activity.findViewById(R.id.drawer);
        // texts and views follow the drawer order: entry i must open a screen whose views[i] shows
        // texts[i].
        int[] texts = {R.string.about_consortium, R.string.disclaimer, R.string.privacy_statement};
        int[] views = {R.id.about_consortium, R.id.disclaimer, R.id.privacy_statement};
        for (int i = 0; i < texts.length; i++) {
            // performItemClick needs a row view. Building one from the adapter is enough to fire
            // the listener.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            // getNextStartedActivity removes the recorded intent, so each pass sees only the
            // intent from its own click.
            Intent started = shadowOf(screen.activity).getNextStartedActivity();
            // Robolectric only records the started intent, so the target activity is built from it
            // here.
            Activity opened = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            // The strings hold HTML, so they are compared in their rendered form.
            String expected = Html.fromHtml(opened.getString(texts[i])).toString();
            assertEquals(expected, ((TextView) opened.findViewById(views[i])).getText().toString());
        }
    }
}
