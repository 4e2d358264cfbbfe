package in.ac.lorretix.sandhan;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does here (README › Run): chooses -Dlang (a code of Strings.LANG_CODES),
 * types -Dquery, presses search and prints what each tab shows once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRunner {
    @Test
    public void run() throws Exception {
        SearchScreen screen = new SearchScreen();
        // Defaults are Hindi and an empty query.
        screen.search(System.getProperty("lang", "hi"), System.getProperty("query", ""));
        for (int i = 0; i < screen.pager().getAdapter().getCount(); i++) {
            View tab = screen.tab(i);
            // This fails after 30 s if the tab shows nothing at all.
            SearchScreen.waitUntil(() -> !SearchScreen.shown(tab).isEmpty());
            // the second endpoint may still be answering: wait until the tab stays the same
            List<String> shown;
            // There is no deadline here; the loop ends only when two reads 500 ms apart agree.
            do {
                shown = SearchScreen.shown(tab);
                Thread.sleep(500);
                SearchScreen.idle();
            } while (!shown.equals(SearchScreen.shown(tab)));
            System.out.println("== " + screen.pager().getAdapter().getPageTitle(i));
            for (String line : shown) {
                System.out.println("   " + line);
            }
        }
    }
}
