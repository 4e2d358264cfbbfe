/*
 * Shows search results in English for the query typed in the hosting SearchResultsActivity, in a
 * RecyclerView fed from one list that is kept across views. When the view is created, a request
 * goes to one endpoint and, only after it succeeds, a second request goes to another endpoint.
 * Both use the same query and offset zero and are parsed into that list, so the second endpoint's
 * rows follow the first's. A failure on either step replaces the results area with an error view
 * whose retry button hands control back to the activity. Scrolling near the end asks only the
 * second endpoint for further pages and appends them.
 */
package in.ac.lorretix.sandhan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import in.ac.lorretix.sandhan.adapters.ResultsAdapter;
import in.ac.lorretix.sandhan.pojos.Result;
import in.ac.lorretix.sandhan.util.Configuration;
import in.ac.lorretix.sandhan.util.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class EnglishResultsFragment extends Fragment{
    /**
     * The one list that the adapter is built over and that every parseXML call below appends into.
     * It is created with the fragment, not with the view, so it keeps rows across view recreation.
     */
    private List<Result> resultList = new ArrayList<>();
    private ResultsAdapter adapter;
    /**
     * Replaced on each page load, and the callbacks read the field when they run, not when they
     * were made. parseXML works only from its arguments, so which fetcher the field holds does not
     * change how a response is parsed.
     */
    private ResultFetcher resultFetcher;
    private RecyclerView recyclerView;
    /**
     * Sent as the tlang part of the query in every request this fragment makes.
     */
    private final String TARGET_LANG_CODE = "en" ;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException under any other activity. The activity's searchBox
        // supplies the query, and its initializeFragments is the retry action.
        final SearchResultsActivity mContext = (SearchResultsActivity) getActivity();


        // Built once per view over resultList. Later appends are followed by notifyDataSetChanged
        // rather than by a new adapter.
        adapter = new ResultsAdapter(mContext, resultList, "ENGLISH");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Read once and captured by the scroll listener, so later pages keep searching the text
        // that started this view even if the box is edited afterwards.
        final String query = mContext.searchBox.getText().toString();
        // getArguments is null when the fragment was created without arguments, and this line then
        // throws NullPointerException.
        final String sourceLanguageCode = getArguments().getString("sourceLanguageCode");
        // Offset 0 requests the first page. This fetcher, with the same parameters, serves both
        // initial requests; only the URL differs.
        resultFetcher = new ResultFetcher(mContext, query, sourceLanguageCode, TARGET_LANG_CODE, 0);

        // The fragment can outlive its view, so rows kept from an earlier view are dropped
        // before the fetch starts again.
        resultList.clear();
        // Hidden again by the first success or by whichever error handler runs.
        progressBar.setVisibility(View.VISIBLE);
        // First step: the endpoint named last in this call. The second endpoint is queried only
        // from inside this onSuccess, so a failure here means it is never asked.
        resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Appends the rows from the first endpoint. A malformed response jumps to the
                    // catch blocks below before the adapter is attached.
                    resultFetcher.parseXML(resultList, result);
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d("en size: ", String.valueOf(resultList.size()));
                    adapter.notifyDataSetChanged();
                    // The adapter is attached only here, so the list shows nothing until the first
                    // endpoint has answered. After the second response the same adapter is set
                    // again.
                    recyclerView.setAdapter(adapter);
                    // Second step, reusing the same fetcher: same query, languages and offset
                    // zero, sent to the other endpoint. Its rows are appended after those already
                    // shown.
                    resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                resultFetcher.parseXML(resultList, result);
                                progressBar.setVisibility(View.INVISIBLE);
                                Log.d("en size: ", String.valueOf(resultList.size()));

                                // Checked only after both endpoints have answered, so the empty
                                // message appears only when neither returned a row; skipped once
                                // the fragment is detached, as getContext is then null.
                                if(resultList.size() == 0 && isAdded()) {
                                    // The results area, RecyclerView included, is replaced by the
                                    // zero-results layout, so nothing from this view can show rows
                                    // afterwards.
                                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);
                                    rl.removeAllViews();

                                    rl.addView(View.inflate(getContext(), R.layout.zero_results_found, null));
                                    TextView zeroResultsFound = (TextView) view.findViewById(R.id.zero_results_found);
                                    // The string is passed through Html.fromHtml, so markup in the
                                    // resource is rendered as styled text.
                                    zeroResultsFound.setText(Html.fromHtml(getContext().getString(R.string.zero_results_found)));
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setAdapter(adapter);
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                                // The ParseError goes to this callback's own onError below, so a
                                // bad second response shows the error view even though the first
                                // endpoint's rows were already listed.
                                onError(new ParseError(e));
                            } catch (IOException e) {
                                e.printStackTrace();
                                onError(new ParseError(e));
                            } catch (SAXException e) {
                                e.printStackTrace();
                                onError(new ParseError(e));
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            // Responses can arrive after the fragment has left its activity. The
                            // whole error view is then skipped.
                            if (isAdded()) {
                                String message = null;
                                String type = null;
                                progressBar.setVisibility(View.INVISIBLE);

                                // The first matching type picks the text. If the error matches
                                // none of these types, message and type stay null when set on the
                                // views below.
                                if (volleyError instanceof NetworkError) {
                                    message = mContext.getString(R.string.no_internet);
                                    type = "Offline";
                                } else if (volleyError instanceof ServerError) {
                                    message = mContext.getString(R.string.server_error);
                                    type = "Server Error";
                                } else if (volleyError instanceof AuthFailureError) {
                                    message = mContext.getString(R.string.no_internet);
                                    type = "Offline";
                                } else if (volleyError instanceof ParseError) {
                                    // Parse failures, including those wrapped from the XML parser
                                    // in the catch blocks above, are shown with the same offline
                                    // text as network failures.
                                    message = mContext.getString(R.string.no_internet);
                                    type = "Offline";
                                } else if (volleyError instanceof NoConnectionError) {
                                    message = mContext.getString(R.string.no_internet);
                                    type = "Offline";
                                } else if (volleyError instanceof TimeoutError) {
                                    message = mContext.getString(R.string.timeout_error);
                                    type = "Timeout Error";
                                }

                                // The error layout replaces everything in the results area,
                                // including any rows the first endpoint already supplied.
                                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);
                                rl.removeAllViews();
                                rl.addView(View.inflate(mContext, R.layout.content_no_internet, null));
                                TextView errorType = (TextView) view.findViewById(R.id.errorType);
                                errorType.setText(type);
                                TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                                errorMessage.setText(message);
                                LinearLayout retry = (LinearLayout) view.findViewById(R.id.retry);
                                retry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retrying is left to the activity's initializeFragments;
                                        // nothing is re-sent from here.
                                        mContext.initializeFragments();
                                    }
                                });
                            }
                        }
                    }, mContext.getString(R.string.sandhan_endpoint));
                }  catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    // This onError belongs to the outer callback, so a malformed first response
                    // shows its error view and the second request is never sent.
                    onError(new ParseError(e));
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(new ParseError(e));
                } catch (SAXException e) {
                    e.printStackTrace();
                    onError(new ParseError(e));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Handles a failure of the first request, or a parse failure passed on from its
                // onSuccess, with the same type-to-text mapping as the inner handler.
                if (isAdded()) {
                    String message = null;
                    String type = null;
                    progressBar.setVisibility(View.INVISIBLE);

                    if (volleyError instanceof NetworkError) {
                        message = mContext.getString(R.string.no_internet);
                        type = "Offline";
                    } else if (volleyError instanceof ServerError) {
                        message = mContext.getString(R.string.server_error);
                        type = "Server Error";
                    } else if (volleyError instanceof AuthFailureError) {
                        message = mContext.getString(R.string.no_internet);
                        type = "Offline";
                    } else if (volleyError instanceof ParseError) {
                        message = mContext.getString(R.string.no_internet);
                        type = "Offline";
                    } else if (volleyError instanceof NoConnectionError) {
                        message = mContext.getString(R.string.no_internet);
                        type = "Offline";
                    } else if (volleyError instanceof TimeoutError) {
                        message = mContext.getString(R.string.timeout_error);
                        type = "Timeout Error";
                    }

                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);
                    rl.removeAllViews();
                    rl.addView(View.inflate(mContext, R.layout.content_no_internet, null));
                    TextView errorType = (TextView) view.findViewById(R.id.errorType);
                    errorType.setText(type);
                    TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage.setText(message);
                    LinearLayout retry = (LinearLayout) view.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.initializeFragments();
                        }
                    });
                }
            }
        }, mContext.getString(R.string.sandhan_gov_endpoint));

        // Pages beyond the first are loaded only from the second endpoint and appended. The first
        // endpoint is asked only once per view.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Turns the listener's page number into a row offset. With ROWS of 10, page 2
                // gives (2-1)*10 = 10 and page 3 gives 20.
                final int start = (current_page-1)*Configuration.ROWS;
                // A new fetcher is needed because ResultFetcher fixes its offset at construction.
                resultFetcher = new ResultFetcher(mContext,query,sourceLanguageCode,TARGET_LANG_CODE,start);
                resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Appends the new page after the rows already shown. A parse failure
                            // only prints its stack trace and leaves the list unchanged.
                            resultFetcher.parseXML(resultList, result);
                            adapter.notifyDataSetChanged();
                        } catch(ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch(IOException e) {
                            e.printStackTrace();
                        } catch(SAXException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {}
                }, mContext.getString(R.string.sandhan_endpoint));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.results_list, container, false);
    }
}
