/*
 * Runs the result tabs end to end under Robolectric against the search server that SearchScreen
 * starts on port 8765 with stubs/documents.tsv. Each test searches through SearchScreen, then
 * polls a tab's rendered lines until enough appear. Together they cover row order and content per
 * tab, a re-created tab view, paging on scroll, empty results and the three error displays. Tests
 * that stop the server start it again with the normal data.
 */
package in.ac.lorretix.sandhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The result tabs against the search stand-in (stubs/SearchStub.java with stubs/documents.tsv). */
@RunWith(RobolectricTestRunner.class)
public class ResultTabsTest {
    private static final String DATA = "stubs/documents.tsv";
    /**
     * Reassigned whenever a test starts a new server process, so stopStub stops the most recent
     * one.
     */
    private static Process stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the whole class, because every test here sends its searches to port
        // 8765.
        stub = SearchScreen.startStub(DATA);
    }

    @AfterClass
    public static void stopStub() throws Exception {
        SearchScreen.stop(stub);
    }

    private static List<String> waitForRows(View tab, int count) throws InterruptedException {
        // This waits for at least count lines, not exactly count, so the callers' size asserts
        // still catch extra rows. The lines are then read afresh after the wait.
        SearchScreen.waitUntil(() -> SearchScreen.shown(tab).size() >= count);
        return SearchScreen.shown(tab);
    }

    @Test
    public void sourceTabShowsGovRowsThenGeneralRows() throws Exception {
        SearchScreen screen = new SearchScreen();
        screen.search("hi", "पानी");

        // With hi, the language tab shows 5 rows.
        List<String> rows = waitForRows(screen.tab(0), 5);

        assertEquals(5, rows.size());
        // The first two URLs are under gov.in and the third is not, which fits the order in the
        // test name: gov rows first, then general rows.
        assertTrue(rows.get(0), rows.get(0).startsWith("जल जीवन मिशन | http://jal.example.gov.in/hi/mission | नल से"));
        assertTrue(rows.get(1), rows.get(1).startsWith("केंद्रीय भूजल बोर्ड | http://bhujal.example.gov.in/hi"));
        assertTrue(rows.get(2), rows.get(2).startsWith("वर्षा जल संचयन | http://water.example.in/hi/varsha-jal"));
    }

    @Test
    public void englishAndHindiTabsShowTheirLanguagesRowsWithTheQuerysLanguageSnippet() throws Exception {
        SearchScreen screen = new SearchScreen();
        screen.search("ta", "தண்ணீர்");

        // Tab 1 is English and tab 2 is Hindi whatever the query language. For this Tamil query
        // they show 12 and 5 rows.
        List<String> english = waitForRows(screen.tab(1), 12);
        assertEquals(12, english.size());
        // Row 0 keeps its English snippet while row 2 shows Tamil. The snippet column therefore
        // follows each document's own translations, and falls back to the document's snippet where
        // it has none in the query language.
        assertEquals("Rural drinking water mission | http://jal.example.gov.in/mission | Tap water for every rural home.",
                english.get(0));
        assertEquals("Rainwater harvesting at home | http://water.example.in/rainwater-harvesting | "
                + "கூரையில் இருந்து மழை தண்ணீர் சேகரித்து வையுங்கள்.", english.get(2));

        List<String> hindi = waitForRows(screen.tab(2), 5);
        assertEquals(5, hindi.size());
        assertEquals("जल जीवन मिशन | http://jal.example.gov.in/hi/mission | ஒவ்வொரு வீட்டுக்கும் குழாய் தண்ணீர்.",
                hindi.get(0));
    }

    @Test
    public void tabWhoseViewIsCreatedAgainShowsItsRowsOnce() throws Exception {
        SearchScreen screen = new SearchScreen();
        screen.search("hi", "पानी");
        waitForRows(screen.tab(0), 5);
        Fragment tab = (Fragment) screen.pager().getAdapter().instantiateItem(screen.pager(), 0);

        FragmentManager fragments = screen.activity.getSupportFragmentManager();
        // Detaching destroys the fragment's view and attaching creates it again, which runs
        // onCreateView a second time on the same fragment instance.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();

        // The count must still be 5, not 10: rows from the first load must not be added again when
        // the view is rebuilt. getView is read again because attach made a new view.
        assertEquals(5, waitForRows(tab.getView(), 5).size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        SearchScreen screen = new SearchScreen();
        screen.search("hi", "पानी");
        View tab = screen.tab(1);
        waitForRows(tab, 12);

        ((RecyclerView) tab.findViewById(R.id.recycler_view)).scrollBy(0, 100000);

        // 14 = the 12 rows already shown + 2 more loaded after scrolling to the end.
        List<String> rows = waitForRows(tab, 14);
        assertEquals(14, rows.size());
        // The new row comes last, so the next page is appended after the rows already there.
        assertTrue(rows.get(13), rows.get(13).startsWith("Traditional step wells | http://heritage.example.in/step-wells"));
    }

    @Test
    public void queryWithNoMatchShowsZeroResults() throws Exception {
        SearchScreen screen = new SearchScreen();
        // This word is expected to match nothing in the data file.
        screen.search("hi", "क्रिकेट");
        View tab = screen.tab(0);

        List<String> shown = waitForRows(tab, 1);

        // The resource holds HTML, so it is compared in the form the screen renders it.
        String zero = Html.fromHtml(screen.activity.getString(R.string.zero_results_found)).toString();
        assertEquals(Collections.singletonList(zero), shown);
    }

    @Test
    public void zeroRowsArrivingForTabsThatANewSearchReplacedAreDropped() throws Exception {
        SearchScreen screen = new SearchScreen();
        screen.search("ta", "கிரிக்கெட்");
        // ViewPager keeps one page on each side by default, so showing tab 1 brings all three tabs
        // into being and each sends the first query.
        screen.pager().setCurrentItem(1);
        // searches again before the three tabs' replies are in
        screen.activity.searchBox.setText("தண்ணீர்");
        screen.activity.findViewById(R.id.search).performClick();

        // Each tab must show the second search's rows, not the late zero-result replies from the
        // first search.
        assertEquals(3, waitForRows(screen.tab(0), 3).size());
        assertEquals(5, waitForRows(screen.tab(2), 5).size());
    }

    @Test
    public void serviceDownShowsOfflineAndRetryBringsRows() throws Exception {
        // The server is stopped before the activity exists, so every request in this test fails to
        // connect.
        SearchScreen.stop(stub);
        SearchScreen screen = new SearchScreen();
        screen.search("hi", "पानी");
        String offline = "Offline: " + screen.activity.getString(R.string.no_internet);
        // A Hindi search has only two tabs, because the language tab is already Hindi.
        for (int i = 0; i < 2; i++) {
            assertEquals(Collections.singletonList(offline), waitForRows(screen.tab(i), 1));
        }

        stub = SearchScreen.startStub(DATA);
        // Retrying on one tab alone must bring that tab's rows once the server is up again.
        screen.tab(0).findViewById(R.id.retry).performClick();

        assertEquals(5, waitForRows(screen.tab(0), 5).size());
    }

    @Test
    public void replyThatIsNotXmlShowsTheParseErrorInEveryTab() throws Exception {
        SearchScreen.stop(stub);
        // Taking the same port sends the app's requests here instead. This server answers every
        // path with 200 and a body that is not valid XML.
        HttpServer notXml = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        notXml.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        notXml.start();
        try {
            SearchScreen screen = new SearchScreen();
            screen.search("ta", "தண்ணீர்");

            // The test expects a parse failure to show the same Offline text as a failed
            // connection.
            String parseError = "Offline: " + screen.activity.getString(R.string.no_internet);
            for (int i = 0; i < 3; i++) {
                assertEquals(Collections.singletonList(parseError), waitForRows(screen.tab(i), 1));
            }
        } finally {
            notXml.stop(0);
            // Restarting in finally means a failed assert still leaves the normal server running
            // for later tests.
            stub = SearchScreen.startStub(DATA);
        }
    }

    @Test
    public void serviceAnsweringWithAnErrorShowsServerError() throws Exception {
        SearchScreen.stop(stub);
        // A missing data file makes the server's handler catch the read error and answer every
        // search with status 500, which the tab must show as a server error.
        stub = SearchScreen.startStub("stubs/no-such-file.tsv");
        try {
            SearchScreen screen = new SearchScreen();
            screen.search("hi", "पानी");

            String serverError = "Server Error: " + screen.activity.getString(R.string.server_error);
            assertEquals(Collections.singletonList(serverError), waitForRows(screen.tab(0), 1));
        } finally {
            SearchScreen.stop(stub);
            stub = SearchScreen.startStub(DATA);
        }
    }
}
