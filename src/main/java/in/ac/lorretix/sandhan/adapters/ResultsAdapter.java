/*
 * Binds a list of Result objects to RecyclerView rows that show the title, the URL and one
 * snippet, and opens a row's URL with an ACTION_VIEW intent when the row is tapped. The type
 * string given at construction decides which snippet every row shows: exactly "SOURCE" gives the
 * result's own snippet, and any other value gives the translated one. The list is kept by
 * reference, so whatever its owner adds appears once the adapter is notified.
 */
package in.ac.lorretix.sandhan.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.ac.lorretix.sandhan.R;
import in.ac.lorretix.sandhan.pojos.Result;

import java.util.List;

/**
 * Shows the rows of the list the fragment fills. The "SOURCE" tab shows each result's own
 * snippet; the "ENGLISH" and "HINDI" tabs show the snippet translated into the query's language.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {
    private Context mContext;
    private List<Result> resultList;
    private String type;

    public ResultsAdapter(Context mContext, List<Result> resultList, String type) {
        this.mContext = mContext;
        this.resultList = resultList;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout parameters apply.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.result_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Result result = resultList.get(position);
        holder.title.setText(result.getTitle());
        holder.url.setText(result.getUrl());
        // equals is case-sensitive, so "source" or null-free variants other than "SOURCE" show the
        // translated snippet.
        holder.snippet.setText(type.equals("SOURCE") ? result.getSnippet() : result.getTranslatedSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse accepts any string. If no app can handle the URL, startActivity throws
                // ActivityNotFoundException.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Holds the three TextViews of result_row so binding a recycled row does not look them up
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, url, snippet;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            url = (TextView) itemView.findViewById(R.id.url);
            snippet = (TextView) itemView.findViewById(R.id.snippet);
        }
    }
}
