/*
 * Stand-in for the Sandhan search service behind R.string.sandhan_gov_endpoint (/gov) and
 * R.string.sandhan_endpoint (/general), which cannot be had here. It answers the POST form that
 * ResultFetcher sends with XML in the layout that ResultFetcher.parseXML reads, searching the
 * documents in stubs/documents.tsv (read again for every request).
 *
 * Start: java stubs/SearchStub.java [port, default 8765] [data file, default stubs/documents.tsv]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SearchStub {
    // columns of documents.tsv
    private static final int KIND = 0, LANG = 1, URL = 2, TITLE = 3, KEYWORDS = 4, CONTENT = 5, SNIPPET = 6,
            TRANSLATIONS = 7;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/documents.tsv"));
        System.out.println("Search stand-in listening on http://127.0.0.1:" + port + "/gov and /general");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gov", exchange -> answer(exchange, data, "gov"));
        server.createContext("/general", exchange -> answer(exchange, data, "general"));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data, String kind) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
                }
            }
            body = search(Files.readAllLines(data, UTF_8), kind, form).getBytes(UTF_8);
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * q holds the query words and the slang: and tlang: terms; start and rows choose the page;
     * indent=on asks for the reply one element a line.
     */
    static String search(List<String> lines, String kind, Map<String, String> form) throws Exception {
        StringBuilder query = new StringBuilder();
        String slang = "", tlang = "";
        for (String term : form.getOrDefault("q", "").trim().split("\\s+")) {
            if (term.startsWith("slang:")) {
                slang = term.substring(6);
            } else if (term.startsWith("tlang:")) {
                tlang = term.substring(6);
            } else {
                query.append(query.length() > 0 ? " " : "").append(term);
            }
        }
        int start = Integer.parseInt(form.getOrDefault("start", "0"));
        int rows = Integer.parseInt(form.getOrDefault("rows", "10"));

        Set<String> queryWords = words(query.toString());
        List<String[]> matches = new ArrayList<>();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] doc = line.split("\t", -1);
            if (doc[KIND].equals(kind) && doc[LANG].equals(tlang)
                    && !Collections.disjoint(queryWords, words(doc[TITLE] + " " + doc[KEYWORDS] + " " + doc[CONTENT]))) {
                matches.add(doc);
            }
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        xml.append(element("query", query)).append(element("slang", slang)).append(element("tlang", tlang))
                .append(element("start", start)).append(element("rows", rows))
                .append(element("numFound", matches.size())).append("<result>");
        for (int i = start; i < Math.min(matches.size(), start + rows); i++) {
            String[] doc = matches.get(i);
            xml.append("<doc>")
                    .append(element("content", doc[CONTENT]))
                    .append(element("keywords", doc[KEYWORDS]))
                    .append(element("longSummary", summary(doc[CONTENT], 120)))
                    .append(element("shortSummary", summary(doc[CONTENT], 40)))
                    .append(element("snippet", doc[SNIPPET]))
                    .append(element("title", doc[TITLE]))
                    .append(element("translatedSnippet", translation(doc, slang)))
                    .append(element("url", doc[URL]))
                    .append(element("rank", i + 1))
                    .append("</doc>");
        }
        xml.append("</result></response>");
        if (!"on".equals(form.get("indent"))) {
            return xml.toString();
        }
        Transformer indenter = TransformerFactory.newInstance().newTransformer();
        indenter.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter indented = new StringWriter();
        indenter.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(indented));
        return indented.toString();
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{M}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** The document's snippet in the given language where the data has one, else its own. */
    private static String translation(String[] doc, String language) {
        for (String entry : doc[TRANSLATIONS].split("\\|")) {
            if (entry.startsWith(language + "=")) {
                return entry.substring(language.length() + 1);
            }
        }
        return doc[SNIPPET];
    }

    private static String summary(String content, int length) {
        return content.length() <= length ? content : content.substring(0, length) + "…";
    }

    private static String element(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
