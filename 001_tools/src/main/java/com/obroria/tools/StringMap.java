package com.obroria.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * StringMap: a String-to-String map that can be read from "key : value" lines and saved back to a file.
 */
public class StringMap extends HashMap<String, String> {
    /**
     * Outcome of setting the save destination.
     */
    public enum Dest {
        FAILED, NOCHANGE, NOSAVE, SAVING, NEW_FILE
    };
    private final long startTime = System.currentTimeMillis();

    /**
     * can this map be changed?
     */
    private boolean mutable = true;
    /**
     * should the map save changes automatically?
     */
    private boolean autosaving = false;

    /**
     * has the map changed? Is the map dirty?
     */
    private boolean changesPending = false;

    /**
     * where changes will be written to
     */
    private File mapDest = null;

    /**
     * User data: where did the source get read from?
     */
    private File latestSourceFile = null;

    /**
     * one-shot timer that runs saveAction().
     */
    private final OneShotTimer saveTask = OneShotTimer.create(60000, () -> saveAction());

    /**
     * check my changability.
     *
     * @return Returns the mutable.
     */
    public boolean isMutable() {
        return this.mutable;
    }

    /**
     * set my changability.
     *
     * @param becomeMute The mutable to set.
     */
    public void setMutable(boolean becomeMute) {
        if (becomeMute == mutable) {
            return; // nop
        }
        if (mutable) { // before it becomes unchangeable, persist pending data
            saveTask.flush();
        }
        mutable = becomeMute;
    }

    /**
     * get the defer time, the delay before a queued save is done.
     *
     * @return the time to wait before saving in seconds
     */
    public int getDeferSave() {
        // The delay is held in milliseconds, e.g. 60000 reads as 60.
        return this.saveTask.getDelay() / 1000;
    }

    /**
     * set the deferSave delay, the time to wait between a change being flagged, and it actually being done.
     *
     * @param delay the delay time (seconds)
     */
    public void setDeferSave(int delay) {
        // Converts seconds to milliseconds, e.g. 5 becomes 5000.
        this.saveTask.setDelay(delay * 1000);
    }

    /**
     * Get the maxdefer value.
     *
     * @return the maxDefer
     */
    public int getMaxDefer() {
        return this.saveTask.getMaxDefer();
    }

    /**
     * Set the maxdefer value.
     *
     * @param t maxDefer to set
     */
    public void setMaxDefer(int t) {
        this.saveTask.setMaxDefer(t);
    }

    /** should this map save changes automatically? */
    public boolean isAutosaving() {
        return autosaving;
    }

    public void setAutosaving(boolean auto) {
        if (autosaving == auto) {
            return;
        }
        // Turning autosave off first writes out any save already queued.
        if (autosaving) {
            saveTask.flush();
        }
        autosaving = auto;
    }

    /**
     * force a save of the map (probably outside the .setAutosaving(...) model).
     *
     * @return true if no changes remain unsaved
     */
    public boolean flush() {
        if (!changesPending) {
            return true;
        }
        // saveAction leaves changesPending set when the write fails or no destination is set, so
        // false means changes remain unsaved.
        saveAction();
        return !changesPending;
    }

    /**
     * mark changes pending (without a clear() or put()) and queue the save request if autosaving
     */
    public void setChangesPending() {
        // Without autosave or a destination, the map just stays dirty until flush() or save()
        // writes it.
        changesPending = true;
        if (autosaving) {
            if (mapDest != null) {
                saveTask.enqueue();
            }
        }
    }

    public File getLatestSourceFile() {
        return latestSourceFile;
    }

    public void clearLatestSourceFile() {
        latestSourceFile = null;
    }

    /** get the named final destination */
    public File getMapDest() {
        return mapDest;
    }

    /**
     * set the file the map will be saved to
     *
     * @param aClass class to use for getting the jar directory
     * @param newDest the destination path; may start with "userhome:", "~/" or "jardir:"
     *
     * @return the outcome of the change
     */
    public Dest setMapDest(Class<?> aClass, String newDest) {
        // Pending changes go to the old destination before it is replaced.
        if (changesPending && autosaving && mapDest != null) {
            save();
        }
        if ((newDest == null) || newDest.isEmpty()) {
            mapDest = null;
            return Dest.NOSAVE;
        }
        int colonX = newDest.indexOf(':');
        // A colon at index 1 is taken as a drive letter and the path is used as it stands. A
        // prefix other than the three handled below fails.
        if ((colonX >= 0 && colonX != 1) || newDest.startsWith("~/")) { // skip check for a Windows drive letter:
            try { // Java SecurityManager may defeat our home/sysprop
                if (newDest.startsWith("userhome:")) {
                    newDest = IOUtils.getDIR_HOME() + "/" + newDest.substring(colonX + 1);
                } else if (newDest.startsWith("~/")) {
                    newDest = IOUtils.getDIR_HOME() + newDest.substring(1);
                } else if (newDest.startsWith("jardir:")) {
                    newDest = IOUtils.jarDir(aClass) + "/" + newDest.substring(colonX + 1);
                } else {
                    return Dest.FAILED;
                }
            } catch (SecurityException | NullPointerException ex) {
                return Dest.FAILED;
            }
        }
        File f = new File(newDest);
        try {
            // If the canonical paths can't be resolved, the two files are treated as different.
            if (mapDest != null && f.getCanonicalFile().equals(mapDest.getCanonicalFile())) {
                return Dest.NOCHANGE;
            }
        } catch (IOException ex) {
        }
        if (f.exists()) {
            if (!f.canWrite()) {
                return Dest.FAILED;
            }
        }
        // A plain file name has no parent of its own, so the absolute path's is taken.
        File dad = f.getAbsoluteFile().getParentFile();
        // Missing parent directories are created.
        if (!dad.exists()) {
            if (!dad.mkdirs()) {
                return Dest.FAILED;
            }
        }
        if (!dad.exists() || !dad.canWrite()) {
            return Dest.FAILED;
        }
        boolean created;
        try {
            // True only when the file did not exist yet, giving NEW_FILE; otherwise SAVING.
            created = f.createNewFile();
        } catch (IOException ex) {
            return Dest.FAILED;
        }
        // Every FAILED return above leaves the previous destination in place.
        mapDest = f;
        return created ? Dest.NEW_FILE : Dest.SAVING;
    }

    @Override
    public String put(String key, String value) {
        // When immutable, nothing is stored and null is returned. Otherwise the new value is
        // returned, not the previous one.
        if (!mutable) {
            return null;
        }
        super.put(key, value);
        setChangesPending();
        return value;
    }

    @Override
    public void clear() {
        if (!mutable) {
            return;
        }
        super.clear();
        setChangesPending();
    }

    @Override
    public String remove(Object key) {
        if (!mutable) {
            return null;
        }
        String val = super.remove(key);
        // Marks the map dirty even when the key was absent.
        setChangesPending();
        return val;
    }

    /**
     * read data from a resource or URL
     */
    public boolean read(Class<?> aClass, String src) {
        try {
            IOUtils.InfoInputStream iis = IOUtils.getInputStream(aClass, src);
            if (iis == null) {
                return false;
            }
            // Used unless the stream reports a charset; an unknown charset name makes read return
            // false.
            String charset = "Hybrid-UTF-8";
            if (iis.getMimeType() != null) {
                charset = iis.getMimeType();
            }
            Reader rdr = new InputStreamReader(iis, charset);
            if (readFromReader(rdr)) {
                return true;
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return false;
    }

    /**
     * reads the input as key:value lines.
     *
     * @param rdr source of the lines
     * @return false if reading failed
     */
    public boolean readFromReader(Reader rdr) {
        try {
            try (BufferedReader brdr = new BufferedReader(rdr)) {
                mapDest = null; // no save destination for freshly read data
                String line;
                while ((line = brdr.readLine()) != null) {
                    // Splits at the first colon, so "a : b:c" gives key "a" and value "b:c". Both
                    // are trimmed, and a repeated key keeps its last value.
                    int colx = line.indexOf(':');
                    if (colx < 0) {
                        continue; // nothing here
                    }
                    String key = line.substring(0, colx).trim();
                    String val = line.substring(colx + 1).trim();
                    // super.put bypasses the mutability check and the per-entry dirty marking; the
                    // whole read is marked once below.
                    super.put(key, val);
                }
            }
        } catch (IOException ex) {
            return false;
        }
        // mapDest was just cleared, so this only marks the map dirty and queues nothing.
        setChangesPending();
        return true;
    }

    /**
     * queue an immediate save.
     */
    public void save() {
        saveTask.enqueue(0);
    }

    /**
     * action method for the saveTask. Save our data into the named file.
     */
    private void saveAction() {
        if (!changesPending) {
            return;
        }
        File f = getMapDest();
        if (f == null) {
            return;
        }
        // FileWriter replaces the file's contents. changesPending is cleared before the write, so a
        // put during it is saved later; on IOException it is set again, so a later flush can retry.
        try (Writer wrtr = new FileWriter(f);
                BufferedWriter bwtr = new BufferedWriter(wrtr);) {
            changesPending = false;
            saveToWriter(bwtr);
        } catch (IOException ex) {
            changesPending = true;
        }
    }

    /**
     * writes the map, sorted by key ignoring case, as "key : value" lines.
     *
     * @param bwr destination
     * @return the number of entries written
     */
    public int saveToWriter(BufferedWriter bwr) throws IOException {
        int n = 0;
        ArrayList<Map.Entry<String, String>> entries = new ArrayList<>(super.entrySet());
        // Keys are ordered ignoring case.
        Collections.sort(entries, (Map.Entry<String, String> o1, Map.Entry<String, String> o2) -> (o1.getKey().compareToIgnoreCase(o2.getKey())));
        for (Map.Entry<String, String> e : entries) {
            String key = e.getKey();
            String val = e.getValue();
            // Null values are written as empty strings.
            if (val == null) {
                val = "";
            }
            // Reading this back trims keys and values and splits at the first colon, so a key
            // containing ':' does not survive the round trip.
            bwr.write(key + " : " + val + "\n");
            n++;
        }
        return n;
    }
}
