/*
 * Drives StringMap through reading key : value text from a file and over HTTP, choosing where it
 * saves, and writing on flush or by autosave. A local HTTP server sets the content type that a
 * source names.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class StringMapTest {
    @TempDir
    Path dir;

    @Test
    void readsKeyValueLines() throws Exception {
        Path f = dir.resolve("map.txt");
        // Spaces around the colon are dropped and the value after the first colon is kept whole,
        // so the URL keeps its own colon. The line with no colon adds no entry.
        Files.write(f, "name : caf\u00e9\nurl: http://x/y\nno colon here\n".getBytes(StandardCharsets.UTF_8));
        StringMap map = new StringMap();
        assertTrue(map.read(StringMapTest.class, f.toString()));
        assertEquals("caf\u00e9", map.get("name"));
        assertEquals("http://x/y", map.get("url"));
        assertEquals(2, map.size());
    }

    @Test
    void readsHttpInTheCharsetItNames() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/latin1", "text/plain; charset=ISO-8859-1", "name : caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        serve(server, "/plain", "text/plain", "name : Zo\u00eb".getBytes(StandardCharsets.UTF_8));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            StringMap map = new StringMap();
            // The é arrives as one Latin-1 byte and reads correctly only when the charset that the
            // response names is honoured. The plain response names no charset and is read as
            // UTF-8.
            assertTrue(map.read(StringMapTest.class, base + "/latin1"));
            assertEquals("caf\u00e9", map.get("name"));
            assertTrue(map.read(StringMapTest.class, base + "/plain"));
            assertEquals("Zo\u00eb", map.get("name"));
        } finally {
            server.stop(0);
        }
    }

    static void serve(HttpServer server, String path, String type, byte[] body) {
        server.createContext(path, ex -> {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    @Test
    void savesToTheHomeFolderAndOnFlush() throws Exception {
        String home = System.getProperty("user.home");
        // user.home is changed only around setMapDest, so "~" is resolved there, and the
        // destination stays in the temporary folder after the old value is restored.
        System.setProperty("user.home", dir.toString());
        StringMap map = new StringMap();
        try {
            assertEquals(StringMap.Dest.NEW_FILE, map.setMapDest(StringMapTest.class, "~/dir/m.txt"));
        } finally {
            System.setProperty("user.home", home);
        }
        File f = dir.resolve("dir/m.txt").toFile();
        assertEquals(f.getCanonicalFile(), map.getMapDest().getCanonicalFile());
        map.put("a", "b"); // autosave is off: only flush writes
        assertTrue(map.flush());
        // Entries are written in the same key : value form that read accepts.
        assertEquals("a : b\n", Files.readString(f.toPath()));
    }

    @Test
    void savesToAPlainFileName() {
        // the tests run in target/, so the file lands there
        assertEquals(StringMap.Dest.NEW_FILE, new StringMap().setMapDest(StringMapTest.class, "plain-name-map.txt"));
        // Deleting the file both shows that it was made and removes it.
        assertTrue(new File("plain-name-map.txt").delete());
    }

    @Test
    void autosavesAfterTheDeferTime() throws Exception {
        StringMap map = new StringMap();
        assertEquals(60, map.getDeferSave());
        map.setDeferSave(1);
        assertEquals(1, map.getDeferSave());
        Path f = dir.resolve("auto.txt");
        map.setMapDest(StringMapTest.class, f.toString());
        map.setAutosaving(true);
        map.put("k", "v");
        // Checks every 100 ms, at most 50 times (about five seconds), until the deferred save has
        // written something.
        for (int i = 0; i < 50 && Files.size(f) == 0; i++)
            Thread.sleep(100);
        assertEquals("k : v\n", Files.readString(f));
    }
}
