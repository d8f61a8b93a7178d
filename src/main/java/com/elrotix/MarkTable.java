/*
 * Keeps a set of string keys persisted in a private app file by Java serialization, loading it
 * once in the constructor and rewriting the whole file after each add or remove. Episode keys join
 * show and episode title with a newline. The static context must be assigned before any table is
 * constructed, since Load and Save both use it. A missing or unreadable file leaves the table
 * empty.
 */
package com.elrotix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MarkTable {

    /**
     * Shared by every table, so it must be set once before the first constructor runs.
     */
    public static Context context;
    private String filename;
    protected Set<String> set;

    public MarkTable(String filename) {
        this.filename = filename;
        set = Load();
    }

    public boolean Contains(String key) {
        return set.contains(key);
    }

    public int getCount() {
        return set.size();
    }

    /**
     * Matches only a key of exactly show, newline, episode; subclasses storing longer records
     * provide their own check.
     */
    public boolean Contains(String showTitle, String episodeTitle) {
        return set.contains(showTitle + "\n" + episodeTitle);
    }

    public void Clear() {
        set.clear();
        // The file is deleted instead of saving an empty set; a later Load finds no file and
        // starts empty.
        context.deleteFile(filename);
    }

    public void Add(String show, String episode) {
        Add(show + "\n" + episode);
    }

    public void Add(String key) {
        set.add(key);
        Save();
    }

    public void Remove(String show, String episode) {
        Remove(show + "\n" + episode);
        Save();
    }

    public void Remove(String key) {
        set.remove(key);
        Save();
    }

    public void Dump() {
        int i = 0;
        System.out.println("filename:" + filename + " size:" + set.size());
        for (Iterator<String> p = set.iterator(); p.hasNext(); ) {
            ++i;
            System.out.println(i + ") " + p.next());
        }
    }

    public Iterator<String> getIterator() {
        return set.iterator();
    }

    /**
     * Any failure while reading, including a file holding something that is not a set, is printed
     * and replaced by an empty set, whose next Save overwrites the old file.
     */
    @SuppressWarnings("unchecked")
    private Set<String> Load() {
        Set<String> set = null;
        try {
            File file = context.getFileStreamPath(filename);
            if (file.exists()) {
                ObjectInputStream inputStream = new ObjectInputStream(context.openFileInput(filename));
                set = (Set<String>) inputStream.readObject();
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            System.out.println("failed to load " + filename + ", generating new version");
            e.printStackTrace();
        }
        if (set == null) {
            set = new HashSet<String>();
        }
        return set;
    }

    /**
     * Rewrites the whole file each time; a failure is only printed and the in-memory set keeps its
     * change.
     */
    protected void Save() {
        try
        {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(set);
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
