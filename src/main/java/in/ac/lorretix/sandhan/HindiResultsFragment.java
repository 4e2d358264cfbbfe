/*
 * Lists Hindi-target results for the query in the hosting SearchResultsActivity. It runs the same
 * two-step fetch as its English counterpart, but with tlang "hi" and an adapter labelled "HINDI".
 * On view creation, one endpoint is queried at offset zero; only on success is the second endpoint
 * queried with identical parameters, and both replies are parsed into one retained list. If the
 * list is still empty after both, a zero-results layout is shown. A failure at either step swaps
 * in an error layout whose retry goes back to the activity. Further pages come from the second
 * endpoint only, as the user scrolls.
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
import com.android.volley.toolbox.Volley;

import in.ac.lorretix.sandhan.adapters.ResultsAdapter;
import in.ac.lorretix.sandhan.pojos.Result;
import in.ac.lorretix.sandhan.util.Configuration;
import in.ac.lorretix.sandhan.util.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HindiResultsFragment extends Fragment {
    /**
     * Shared by the adapter and every parse below, and owned by the fragment rather than its view,
     * so it outlives a destroyed view until cleared.
     */
    private List<Result> resultList = new ArrayList<>();
    private ResultsAdapter adapter;
    /**
     * Reassigned for each scrolled page. parseXML uses only its parameters, so callbacks that read
     * the field later parse the same way whichever fetcher it holds.
     */
    private ResultFetcher resultFetcher;
    private RecyclerView recyclerView;
    /**
     * Becomes the tlang filter of every query string sent from this fragment.
     */
    private final String TARGET_LANG_CODE = "hi" ;
    private ProgressBar progressBar;


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any host other than SearchResultsActivity makes this cast throw. Its searchBox and
        // initializeFragments are used below.
        final SearchResultsActivity mContext = (SearchResultsActivity) getActivity();

        Volley.newRequestQueue(mContext);

        // Made over resultList for this view only. Rows added later are announced with
        // notifyDataSetChanged.
        adapter = new ResultsAdapter(mContext, resultList, "HINDI");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Captured once, so scrolled pages reuse this text even if the search box changes later.
        final String query = mContext.searchBox.getText().toString();
        // Throws NullPointerException when no arguments bundle was set on the fragment.
        final String sourceLanguageCode = getArguments().getString("sourceLanguageCode");
        // Starts at row 0. Both initial requests share this fetcher and so send identical form
        // parameters.
        resultFetcher = new ResultFetcher(mContext, query, sourceLanguageCode, TARGET_LANG_CODE,0);

        // The fragment can outlive its view, so rows kept from an earlier view are dropped
        // before the fetch starts again.
        resultList.clear();
        // Made invisible again on the first success or in either error handler.
        progressBar.setVisibility(View.VISIBLE);

       // The first request goes to the endpoint named at the end of this call. The second request
       // exists only inside its onSuccess, so a failure here stops the sequence.
       resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
           @Override
           public void onSuccess(String result) {
               try {
                   // Adds the first endpoint's rows to the list. A malformed reply goes to the
                   // catch blocks before the adapter is set.
                   resultFetcher.parseXML(resultList, result);
                   progressBar.setVisibility(View.INVISIBLE);
                   Log.d("hi size: ", String.valueOf(resultList.size()));
                   adapter.notifyDataSetChanged();
                   // Until this point the RecyclerView has no adapter and shows nothing. The same
                   // adapter is set once more after the second reply.
                   recyclerView.setAdapter(adapter);
                   // Reuses the fetcher, so only the URL changes. The second endpoint's rows land
                   // after the first endpoint's rows.
                   resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                       @Override
                       public void onSuccess(String result) {
                           try {
                               resultFetcher.parseXML(resultList, result);
                               progressBar.setVisibility(View.INVISIBLE);
                               Log.d("hi size: ", String.valueOf(resultList.size()));

                               // Zero means neither endpoint returned anything, since both have
                               // now been parsed into the same list. Skipped once the fragment is
                               // detached, as getContext is then null.
                               if(resultList.size() == 0 && isAdded()) {
                                   // Clearing the results area removes the RecyclerView as well,
                                   // leaving only the zero-results layout.
                                   RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.results_list);
                                   rl.removeAllViews();

                                   rl.addView(View.inflate(getContext(), R.layout.zero_results_found, null));
                                   TextView zeroResultsFound = (TextView) view.findViewById(R.id.zero_results_found);
                                   // Html.fromHtml renders any markup in the string resource as
                                   // styled text.
                                   zeroResultsFound.setText(Html.fromHtml(getContext().getString(R.string.zero_results_found)));
                               }
                               adapter.notifyDataSetChanged();
                               recyclerView.setAdapter(adapter);
                           } catch (ParserConfigurationException e) {
                               e.printStackTrace();
                               // Routed to this callback's onError, so a malformed second reply
                               // replaces the rows already listed from the first endpoint with the
                               // error layout.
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
                           // Skips the error view entirely when the reply arrives after the
                           // fragment was detached.
                           if (isAdded()) {
                               String message = null;
                               String type = null;
                               progressBar.setVisibility(View.INVISIBLE);

                               // Checked in order; the first matching type sets both texts. For
                               // any other error type, both stay null.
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
                                   // A ParseError, including one wrapped from the XML parser
                                   // above, is shown with the same no-internet text as connection
                                   // failures.
                                   message = mContext.getString(R.string.no_internet);
                                   type = "Offline";
                               } else if (volleyError instanceof NoConnectionError) {
                                   message = mContext.getString(R.string.no_internet);
                                   type = "Offline";
                               } else if (volleyError instanceof TimeoutError) {
                                   message = mContext.getString(R.string.timeout_error);
                                   type = "Timeout Error";
                               }

                               // The error layout takes the place of everything in the results
                               // area.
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
                                       // The retry button defers to the activity's
                                       // initializeFragments and sends nothing itself.
                                       mContext.initializeFragments();
                                   }
                               });
                           }
                       }
                   }, mContext.getString(R.string.sandhan_endpoint));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    // This is the outer callback's onError, so a malformed first reply shows the
                    // error layout and the second endpoint is never contacted.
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
               // Handles the first request's failure, or a parse failure forwarded from its
               // onSuccess, with the same mapping as the inner handler.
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

        // Only the second endpoint supplies later pages, and each one is appended to the list.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Converts a page number into a row offset: with ROWS of 20, page 2 becomes
                // (2-1)*20 = 20 and page 4 becomes 60.
                final int start = (current_page-1)*Configuration.ROWS;
                // The offset is fixed per ResultFetcher, so each page needs a new one.
                resultFetcher = new ResultFetcher(mContext,query,sourceLanguageCode,TARGET_LANG_CODE,start);
                resultFetcher.getResults(new ResultFetcher.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Appends the page after the current rows. On a parse failure the
                            // stack trace is printed and no row is added.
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
        // The returned view is added to the container by the fragment manager, hence attachToRoot
        // false.
        return inflater.inflate(R.layout.results_list, container, false);
    }
}
