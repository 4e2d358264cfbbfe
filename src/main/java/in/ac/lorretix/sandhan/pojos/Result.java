/*
 * Holds one search result as mutable strings plus an integer rank, all filled one by one through
 * setters. Only title, URL, snippet and translated snippet have getters, and these are exactly
 * what ResultsAdapter displays.
 */
package in.ac.lorretix.sandhan.pojos;

/**
 * One search result row, filled field by field from the XML reply in ResultFetcher.parseXML.
 */
public class Result {
    /**
     * Each field stays null until its setter runs. A reply that lacks a field therefore leaves
     * null here, and TextView.setText shows null as empty text.
     */
    private String content, keywords, longSummary, shortSummary, snippet, title, translatedSnippet, url;
    /**
     * Stays 0 unless setRank is called; it has no getter.
     */
    private int rank;

    public void setContent(String content) {
        this.content = content;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLongSummary(String longSummary) {
        this.longSummary = longSummary;
    }

    public void setShortSummary(String shortSummary) {
        this.shortSummary = shortSummary;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranslatedSnippet() {
        return translatedSnippet;
    }

    public void setTranslatedSnippet(String translatedSnippet) {
        this.translatedSnippet = translatedSnippet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
