/*
 * For each call, download starts a LocalServer with the given status and body, calls
 * HttpUtils.download with a 5000 timeout, checks the method and body when posting, and decodes the
 * bytes as UTF-8.
 */
package com.dalrozo.what;


import com.dalrozo.what.util.HttpUtils;

import org.junit.Test;

import static org.junit.Assert.*;

/** HttpUtils.download against a local server on 127.0.0.1. */
public class HttpUtilsTest {

    private static String download(int status, String body, boolean post, String data) throws Exception {
        try (LocalServer server = new LocalServer(status, body)) {
            byte[] bytes = HttpUtils.download(server.url("/x"), post, 5000, data, true);
            if (post) {
                assertEquals("POST", server.lastMethod);
                assertEquals(data, server.lastBody);
            }
            // A null result from download stays null, so tests can assert null for statuses other
            // than 200 and 206.
            return bytes == null ? null : new String(bytes, "UTF-8");
        }
    }

    @Test
    public void okAndPartialGiveTheBodyOtherStatusesNull() throws Exception {
        assertEquals("whole", download(200, "whole", false, null));
        assertEquals("part", download(206, "part", false, null));
        // A 404 gives null even though the server sends a body.
        assertNull(download(404, "missing", false, null));
    }

    @Test
    public void postSendsTheBody() throws Exception {
        assertEquals("ok", download(200, "ok", true, "a=1&b=2"));
    }
}
