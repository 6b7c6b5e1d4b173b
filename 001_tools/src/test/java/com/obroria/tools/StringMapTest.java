package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringMapTest {
    @Test
    void readsKeyValueLines(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("map.txt");
        Files.write(f, "name : caf\u00e9\nurl: http://x/y\nno colon here\n".getBytes(StandardCharsets.UTF_8));
        StringMap map = new StringMap();
        assertTrue(map.read(StringMapTest.class, f.toString()));
        assertEquals("caf\u00e9", map.get("name"));
        assertEquals("http://x/y", map.get("url"));
        assertEquals(2, map.size());
    }
}
