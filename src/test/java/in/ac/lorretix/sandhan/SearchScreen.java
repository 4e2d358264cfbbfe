/*
 * Wraps one Robolectric-built SearchResultsActivity with helpers that act as a user would: choose
 * a language, type a query, press search, turn tabs and read back a tab's content as plain lines.
 * Robolectric runs main-looper work only when told to, so every action is followed by idle().
 * waitUntil alternates idling with short sleeps so that replies from other threads get posted and
 * run. The static helpers also start and stop the search server process on port 8765.
 */
package in.ac.lorretix.sandhan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import in.ac.lorretix.sandhan.util.Strings;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives SearchResultsActivity under Robolectric the way a user does, for the tests and SearchRunner. */
class SearchScreen {
    /**
     * setupActivity takes the activity through create, start and resume, once per SearchScreen, so
     * each test gets a fresh activity.
     */
    final SearchResultsActivity activity = Robolectric.setupActivity(SearchResultsActivity.class);

    /**
     * languageCode should be one of Strings.LANG_CODES, because its index there becomes the
     * spinner position.
     */
    void search(String languageCode, String query) {
        ((Spinner) activity.findViewById(R.id.language)).setSelection(Arrays.asList(Strings.LANG_CODES).indexOf(languageCode));
        // Lets the selection callback run and relabel the button before the query is typed.
        idle();
        activity.searchBox.setText(query);
        activity.findViewById(R.id.search).performClick();
        // Runs what the click posted to the main looper before returning.
        idle();
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** Turns to tab i and returns its view. */
    View tab(int i) {
        pager().setCurrentItem(i);
        idle();
        // getView is null until the fragment's view exists, which is why the looper is idled after
        // turning the page.
        return ((Fragment) pager().getAdapter().instantiateItem(pager(), i)).getView();
    }

    /** A line per row (title | url | snippet), or the no-results text, or the error type and message. */
    static List<String> shown(View tab) {
        // The checks run in order: zero-results view, then error view, then list. The first one
        // found decides, so a tab showing an error returns only that line.
        TextView zero = tab.findViewById(R.id.zero_results_found);
        if (zero != null) {
            return Collections.singletonList(zero.getText().toString());
        }
        TextView errorType = tab.findViewById(R.id.errorType);
        if (errorType != null) {
            return Collections.singletonList(errorType.getText() + ": " + text(tab, R.id.errorMessage));
        }
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result, which callers treat as not loaded.
        for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
            // Rows are built and bound straight from the adapter, so rows that are off screen or
            // not laid out are still counted.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            rows.add(text(holder.itemView, R.id.title) + " | " + text(holder.itemView, R.id.url) + " | "
                    + text(holder.itemView, R.id.snippet));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        // idle runs before every check, including the first, so work already posted is seen
        // without a sleep.
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The pause gives background threads time to post their replies.
            Thread.sleep(20);
        }
    }

    /** Starts stubs/SearchStub.java on the endpoints' port with the given data file. */
    static Process startStub(String dataFile) throws Exception {
        // Runs the source file with the java launcher of the JDK running the tests. Its stdout is
        // dropped and its stderr appears in the test output.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/SearchStub.java", "8765", dataFile).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // A successful connection means the server is listening. try-with-resources closes the
            // probe socket at once.
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return stub;
            } catch (java.io.IOException notYet) {
                // Fails early if the process has exited, rather than waiting out the full
                // deadline.
                if (!stub.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new AssertionError("search stand-in did not start");
                }
                Thread.sleep(100);
            }
        }
    }

    static void stop(Process stub) throws InterruptedException {
        stub.destroy();
        // Waiting for the exit frees the port before another server is started on it.
        stub.waitFor();
    }
}
