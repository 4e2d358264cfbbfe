/*
 * Shows the search results for the source-language tab of the results pager. When the view is
 * created, it reads the query from the host activity's search box and the language code from its
 * arguments. It then requests results from the sandhan_gov_endpoint resource and, only after that
 * response is parsed, from the sandhan_endpoint resource, parsing both responses into one
 * resultList that the adapter renders. A failed request or a parse failure in either step replaces
 * the results layout with an error view whose retry row asks the activity to rebuild its
 * fragments. Scrolling near the end fetches further pages from sandhan_endpoint alone into the
 * same list.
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

public class SourceLanguageResultsFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * Allocated once in the constructor and kept for the fragment's lifetime. The same list object
     * is handed to the adapter and to every parseXML call, so notifyDataSetChanged is what makes
     * newly parsed rows appear.
     */
    private List<Result> resultList;

    private ResultsAdapter adapter;

    /**
     * Reassigned by each onLoadMore call. The response callbacks read this field when they parse,
     * so they use whichever fetcher it holds at that moment, not necessarily the one that sent the
     * request.
     */
    private ResultFetcher resultFetcher;

    private ProgressBar progressBar;

    public SourceLanguageResultsFragment() {
        resultList = new ArrayList<>();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a SearchResultsActivity, or this cast throws. Its searchBox and
        // initializeFragments are used below.
        final SearchResultsActivity context = (SearchResultsActivity) getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The query is read once here, so later edits in the search box do not change this
        // fragment's requests, including the paged ones below.
        final String query = context.searchBox.getText().toString();
        // The arguments must carry sourceLanguageCode, as PagerAdapter supplies. Without
        // arguments, getArguments returns null and this line throws.
        final String sourceLanguageCode = getArguments().getString("sourceLanguageCode");

        adapter = new ResultsAdapter(context, resultList, "SOURCE");

        // Offset 0 requests the first page. The language code fills both of the two code
        // parameters.
        resultFetcher = new ResultFetcher(context, query, sourceLanguageCode, sourceLanguageCode, 0);

        // The fragment can outlive its view, so rows kept from an earlier view are dropped
        // before the fetch starts again.
        resultList.clear();
        // The spinner stays visible until the first response is parsed or an error view is shown.
        progressBar.setVisibility(View.VISIBLE);

        // The endpoint is the last argument, so this first request goes to sandhan_gov_endpoint.
        // The second request is sent only from inside this success callback, so the two never
        // overlap, and a failure here means the second endpoint is never queried.
        resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    resultFetcher.parseXML(resultList, result);
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d(sourceLanguageCode + " size: ", String.valueOf(resultList.size()));
                    adapter.notifyDataSetChanged();
                    // The adapter is attached only after the first response is parsed, and it is
                    // set again after the second.
                    recyclerView.setAdapter(adapter);

                    // The second request goes to sandhan_endpoint with the same query, code and
                    // offset 0. It is parsed into the same list that the first response filled.
                    resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                resultFetcher.parseXML(resultList, result);
                                progressBar.setVisibility(View.INVISIBLE);
                                Log.d(sourceLanguageCode + " size: ", String.valueOf(resultList.size()));

                                // An empty list here means neither endpoint returned anything, so
                                // the list layout is replaced by the zero-results view. The zero
                                // check is made only after the second request, not the first, and
                                // skipped once the fragment is detached, as getContext is then null.
                                if (resultList.size() == 0 && isAdded()) {
                                    // Everything inside results_list is removed, and the
                                    // zero-results layout is inflated in its place. Its text view
                                    // is looked up only after that layout has been added.
                                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);

                                    rl.removeAllViews();
                                    rl.addView(View.inflate(getContext(), R.layout.zero_results_found, null));

                                    TextView zeroResultsFound = (TextView) view.findViewById(R.id.zero_results_found);
                                    zeroResultsFound.setText(Html.fromHtml(getContext().getString(R.string.zero_results_found)));
                                }

                                adapter.notifyDataSetChanged();
                                recyclerView.setAdapter(adapter);
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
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
                            // The response may arrive after the fragment is no longer added, and
                            // this guard skips every view change in that case.
                            if (isAdded()) {
                                String errorMessage = null, errorType = null;

                                progressBar.setVisibility(View.INVISIBLE);

                                // Maps the error type to a label and a message. TimeoutError gives
                                // Timeout Error, ServerError gives Server Error, and the network,
                                // auth and parse errors give Offline. Any other VolleyError leaves
                                // both values null.
                                if (volleyError instanceof NetworkError) {
                                    errorMessage = context.getString(R.string.no_internet);
                                    errorType = "Offline";
                                } else if (volleyError instanceof ServerError) {
                                    errorMessage = context.getString(R.string.server_error);
                                    errorType = "Server Error";
                                } else if (volleyError instanceof AuthFailureError) {
                                    errorType = "Offline";
                                    errorMessage = context.getString(R.string.no_internet);
                                } else if (volleyError instanceof ParseError) {
                                    errorType = "Offline";
                                    errorMessage = context.getString(R.string.no_internet);
                                } else if (volleyError instanceof NoConnectionError) {
                                    errorType = "Offline";
                                    errorMessage = context.getString(R.string.no_internet);
                                } else if (volleyError instanceof TimeoutError) {
                                    errorType = "Timeout Error";
                                    errorMessage = context.getString(R.string.timeout_error);
                                }

                                // The error layout replaces whatever results_list holds. For that
                                // reason, errorType, errorMessage and retry can be found only
                                // after the layout is inflated and added.
                                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);

                                rl.removeAllViews();
                                rl.addView(View.inflate(context, R.layout.content_no_internet, null));

                                TextView errorType_textView = (TextView) view.findViewById(R.id.errorType);
                                errorType_textView.setText(errorType);

                                TextView errorMessage_textView = (TextView) view.findViewById(R.id.errorMessage);
                                errorMessage_textView.setText(errorMessage);

                                LinearLayout retry = (LinearLayout) view.findViewById(R.id.retry);
                                retry.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry sends no request here; it leaves rebuilding the
                                        // tabs to the activity.
                                        context.initializeFragments();
                                    }
                                });
                            }
                        }
                    }, context.getString(R.string.sandhan_endpoint));
                } catch (ParserConfigurationException e) {
                    // Reached when the first response cannot be parsed. The error view is shown
                    // and the second request is never sent.
                    e.printStackTrace();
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
                // Handles failures of the first request the same way the inner onError does,
                // replacing any rows with the error view.
                if (isAdded()) {
                    String errorMessage = null, errorType = null;

                    progressBar.setVisibility(View.INVISIBLE);

                    if (volleyError instanceof NetworkError) {
                        errorMessage = context.getString(R.string.no_internet);
                        errorType = "Offline";
                    } else if (volleyError instanceof ServerError) {
                        errorMessage = context.getString(R.string.server_error);
                        errorType = "Server Error";
                    } else if (volleyError instanceof AuthFailureError) {
                        errorType = "Offline";
                        errorMessage = context.getString(R.string.no_internet);
                    } else if (volleyError instanceof ParseError) {
                        errorType = "Offline";
                        errorMessage = context.getString(R.string.no_internet);
                    } else if (volleyError instanceof NoConnectionError) {
                        errorType = "Offline";
                        errorMessage = context.getString(R.string.no_internet);
                    } else if (volleyError instanceof TimeoutError) {
                        errorType = "Timeout Error";
                        errorMessage = context.getString(R.string.timeout_error);
                    }

                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);

                    rl.removeAllViews();
                    rl.addView(View.inflate(context, R.layout.content_no_internet, null));

                    TextView errorType_textView = (TextView) view.findViewById(R.id.errorType);
                    errorType_textView.setText(errorType);

                    TextView errorMessage_textView = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage_textView.setText(errorMessage);

                    LinearLayout retry = (LinearLayout) view.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.initializeFragments();
                        }
                    });
                }
            }
        }, context.getString(R.string.sandhan_gov_endpoint));

        // Page numbers map to offsets as (page − 1) × ROWS. For example, page 1 gives offset 0,
        // which the initial load already used; page 2 gives ROWS; and page 3 gives 2 × ROWS.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                int start = (current_page - 1) * Configuration.ROWS;

                // A new fetcher replaces the field for each page, so the initial callbacks, if
                // still pending, parse with this one.
                resultFetcher = new ResultFetcher(context, query, sourceLanguageCode, sourceLanguageCode, start);
                // Pages come from sandhan_endpoint only. A failed page request changes nothing on
                // screen, and a parse failure is only printed, leaving the list as it was.
                resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            resultFetcher.parseXML(resultList, result);

                            // Rows are parsed into the list the adapter already holds, so
                            // notifying it is enough and setAdapter is not called again.
                            adapter.notifyDataSetChanged();

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                }, context.getString(R.string.sandhan_endpoint));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the Fragment
        // framework adds it. onViewCreated then looks up recycler_view and progress inside it.
        return inflater.inflate(R.layout.results_list, container, false);
    }
}
