/*
 * Checks ResultFetcher.parseXML on hand-written replies. It must append to the list it is given
 * and return that same list. It must map each doc's fields by their position, not their element
 * names, and ignore indentation whitespace. On malformed input it must throw SAXException without
 * having added anything.
 */
package in.ac.lorretix.sandhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import in.ac.lorretix.sandhan.pojos.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ResultFetcherTest {
    /**
     * Only parseXML is called in these tests, so the constructor arguments just need to build an
     * instance.
     */
    private final ResultFetcher fetcher = new ResultFetcher(null, "q", "hi", "en", 0);

    @Test
    public void parseXmlAppendsOneResultPerDocWithFieldsTakenByElementPositionInIndentedXml() throws Exception {
        List<Result> results = new ArrayList<>();
        // A result already in the list must stay at index 0, which shows that parsing appends
        // rather than replacing.
        results.add(new Result());
        // The elements are named a to i, so a match can only come from their order. For example,
        // the seventh element must land in the translated snippet. Six header elements come before
        // result.
        String xml = "<response>\n <q/><s/><t/><start/><rows/><found/>\n <result>\n  <doc>\n"
                + "   <a>content</a><b>keywords</b><c>long</c><d>short</d><e>snippet</e><f>title</f>\n"
                + "   <g>translated</g><h>http://x.example/1</h><i>1</i>\n  </doc>\n"
                + "  <doc><a/><b/><c/><d/><e/><f>second</f><g/><h/><i>2</i></doc>\n"
                + " </result>\n</response>";

        assertSame(results, fetcher.parseXML(results, xml));

        // 1 existing result + 2 docs = 3.
        assertEquals(3, results.size());
        Result first = results.get(1);
        assertEquals("title", first.getTitle());
        assertEquals("snippet", first.getSnippet());
        assertEquals("translated", first.getTranslatedSnippet());
        assertEquals("http://x.example/1", first.getUrl());
        assertEquals("second", results.get(2).getTitle());
    }

    @Test
    public void malformedXmlThrowsAndAddsNothing() throws Exception {
        List<Result> results = new ArrayList<>();
        try {
            fetcher.parseXML(results, "<response><result><doc>");
            fail("malformed XML was accepted");
        } catch (SAXException expected) {
            // The error must be raised before any result is added.
            assertEquals(0, results.size());
        }
    }
}
