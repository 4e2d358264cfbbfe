/*
 * Sends one search request per getResults call as a Volley form POST and turns the XML reply into
 * Result objects. Query, source and target language codes and row offset are fixed when a fetcher
 * is built, so each new offset needs a new instance; the endpoint URL is chosen per call. Replies
 * and failures go to a VolleyCallback, and the caller then hands the reply text to parseXML.
 * parseXML appends to a list the caller owns and reads no state of the fetcher.
 */
package in.ac.lorretix.sandhan;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.ac.lorretix.sandhan.pojos.Result;
import in.ac.lorretix.sandhan.util.Configuration;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResultFetcher {
    /**
     * Timeout per attempt, 25 seconds, handed to the retry policy below.
     */
    private final int MY_SOCKET_TIMEOUT_MS = 25000;

    private Context mContext;
    private String query, sourceLanguageCode, targetLanguageCode;
    /**
     * Zero-based offset of the first row requested; sent as the start parameter.
     */
    private final int start;

    public ResultFetcher(Context mContext, String query, String sourceLanguageCode, String targetLanguageCode, int start) {
        this.mContext = mContext;
        this.query = query;
        this.sourceLanguageCode = sourceLanguageCode;
        this.targetLanguageCode = targetLanguageCode;
        this.start = start;
    }

    public void getResults(final VolleyCallback callback, String URL) {
        // A new request queue is created for every call and stopped once its request finishes,
        // so that its dispatcher threads end.
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                // Runs once the request completes, whether it succeeded or failed.
                queue.stop();
            }
        });
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley's standard queue delivers to these listeners on the main thread,
                        // so callbacks may update views directly.
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("indent","on");
                params.put("version",Configuration.VERSION);
                params.put("fl","url");
                // Language filters ride inside the query text. For example, query "water" with
                // source "hi" and target "en" sends "water slang:hi tlang:en".
                params.put("q",query + " slang:" + sourceLanguageCode + " tlang:" + targetLanguageCode);
                params.put("start",String.valueOf(start));
                // Together with start this selects one page. With start 20, the reply should hold
                // rows 20 up to 20 plus ROWS minus one.
                params.put("rows",String.valueOf(Configuration.ROWS));
                return params;
            }
        };
        // Uses the longer socket timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        MY_SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Appends one Result per result document to resultList and returns that same list. Malformed
     * XML throws SAXException.
     */
    public List<Result> parseXML(List<Result> resultList, String xmlResponse)
            throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Whitespace between elements is ignored only when a DTD is present, so the indentation
        // that the request asks for is removed below before child positions are counted.
        factory.setIgnoringElementContentWhitespace(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xmlResponse));
        Document doc = builder.parse(is);
        removeWhitespace(doc.getDocumentElement());
        // Each child of the root is now an element, since whitespace text nodes have been
        // stripped.
        NodeList response = doc.getDocumentElement().getChildNodes();
        // The result element is expected as the seventh child of the response root
        NodeList docs = response.item(6).getChildNodes();
        for(int i=0;i<docs.getLength();i++) {
            NodeList fields = docs.item(i).getChildNodes();
            // A Result is added even if its document has no children, leaving every field unset.
            Result resultItem = new Result();
            // Fields are mapped by their position inside each result document
            for(int j=0;j<fields.getLength();j++) {
                String content = fields.item(j).getTextContent();
                // Children beyond the ninth are ignored. A document with fewer children leaves the
                // later fields unset.
                switch(j) {
                    case 0: {
                        resultItem.setContent(content);
                        break;
                    }
                    case 1: {
                        resultItem.setKeywords(content);
                        break;
                    }
                    case 2: {
                        resultItem.setLongSummary(content);
                        break;
                    }
                    case 3: {
                        resultItem.setShortSummary(content);
                        break;
                    }
                    case 4: {
                        resultItem.setSnippet(content);
                        break;
                    }
                    case 5: {
                        resultItem.setTitle(content);
                        break;
                    }
                    case 6: {
                        resultItem.setTranslatedSnippet(content);
                        break;
                    }
                    case 7: {
                        resultItem.setUrl(content);
                        break;
                    }
                    case 8: {
                        // A rank that is not an integer throws NumberFormatException, which is
                        // unchecked.
                        resultItem.setRank(Integer.parseInt(content));
                        break;
                    }
                }
            }
            resultList.add(resultItem);
        }
        return resultList;
       }

    /** Drops the whitespace-only text nodes under the given node, so positions count elements. */
    private static void removeWhitespace(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            // The next sibling is read before removal, because a removed node is detached and its
            // own getNextSibling would return null, ending the loop early.
            Node next = child.getNextSibling();
            // Only text made entirely of whitespace is dropped. Text with any other characters is
            // kept whole, including its surrounding spaces.
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                removeWhitespace(child);
            }
            child = next;
        }
    }

    /**
     * Implemented by callers of getResults. Exactly one of the two methods runs per request.
     */
    public interface VolleyCallback {
        void onSuccess(String result);
        void onError(VolleyError volleyError);
    }
}
