/*
 * Checks PropertyPack. stripSuffixes removes the extension and the locale part of a file name.
 * getProperty looks through the clusters in the order they were added: a URL cluster reads the
 * properties file it names, and a key missing from a bundle is passed on to the system properties
 * cluster.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyPackTest {
    @Test
    void stripsWholeSuffixes(@TempDir Path dir) {
        assertEquals("app", PropertyPack.stripSuffixes("app.properties"));
        // The _en_US locale part is removed along with the .xml extension.
        assertEquals("app", PropertyPack.stripSuffixes("app_en_US.xml"));
        PropertyPack pp = new PropertyPack("app", PropertyPackTest.class);
        pp.addCluster(pp.new SaveCluster(new File(dir.toFile(), "app.properties")));
        // getSaveNode gives back the added SaveCluster, whose file keeps its full name.
        assertEquals("app.properties", pp.getSaveNode().getSaveFile().getName());
    }

    @Test
    void urlClusterReadsTheFileItNames(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("app.properties");
        Files.writeString(f, "color=blue\n");
        PropertyPack pp = new PropertyPack("app", PropertyPackTest.class);
        pp.addCluster(pp.new URLCluster(f.toUri().toURL()));
        assertEquals("blue", pp.getProperty("color"));
    }

    @Test
    void missingBundleKeyFallsThroughToTheNextCluster() {
        PropertyPack pp = new PropertyPack("app", PropertyPackTest.class);
        pp.addCluster(pp.new BundleCluster(new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] { { "greeting", "hi" } };
            }
        }));
        pp.addCluster(pp.new SystemCluster());
        // The property is set after the cluster is added, which shows that SystemCluster reads
        // System properties when a lookup is made.
        System.setProperty("propertypack.test", "from the system");
        assertEquals("hi", pp.getProperty("greeting"));
        assertEquals("from the system", pp.getProperty("propertypack.test"));
    }
}
