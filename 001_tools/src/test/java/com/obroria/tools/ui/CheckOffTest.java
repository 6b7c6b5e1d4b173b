package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckOffTest {
    @Test
    void listsTheFilesAGlobNames(@TempDir Path dir) throws Exception {
        for (String name : new String[] { "b.txt", "a.txt", "c.png" })
            Files.writeString(dir.resolve(name), name);
        CheckOff co = new CheckOff(null, "Files", "Pick");
        co.setList(dir.toFile(), "*.txt");
        assertArrayEquals(new Object[] { new File(dir.toFile(), "a.txt"), new File(dir.toFile(), "b.txt") }, co.getList());
    }
}
