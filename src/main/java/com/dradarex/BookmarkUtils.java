package com.dradarex;

import android.content.Context;

import com.app.Record;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Export and import of the browser's bookmarks (one JSON object a line) and whitelist (one domain a
 * line) as text files.
 */
public final class BookmarkUtils {
    private BookmarkUtils() {
    }

    /** @return the file written, or null when writing failed */
    public static File exportBookmarks(Context context) {
        Navigator navigator = new Navigator(context);
        navigator.open(false);
        File file = exportFile(context, "bookmarks");
        try (Writer writer = new FileWriter(file)) {
            for (Record record : navigator.listBookmarks()) {
                JSONObject object = new JSONObject();
                object.put("title", record.getTitle());
                object.put("url", record.getUrl());
                object.put("time", record.getTime());
                writer.write(object.toString());
                writer.write('\n');
            }
            return file;
        } catch (IOException | JSONException e) {
            Logger2.error("exportBookmarks", e);
            return null;
        } finally {
            navigator.close();
        }
    }

    /** @return the number of bookmarks added (those already bookmarked are skipped), or -1 on failure */
    public static int importBookmarks(Context context, File file) {
        Navigator navigator = new Navigator(context);
        navigator.open(true);
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject object = new JSONObject(line);
                String url = object.getString("url");
                if (!navigator.checkBookmark(url)) {
                    navigator.addBookmark(new Record(object.optString("title", url), url,
                            object.optLong("time", System.currentTimeMillis())));
                    count++;
                }
            }
            return count;
        } catch (IOException | JSONException e) {
            Logger2.error("importBookmarks", e);
            return -1;
        } finally {
            navigator.close();
        }
    }

    /** @return the file written, or null when writing failed */
    public static File exportWhitelist(Context context) {
        Navigator navigator = new Navigator(context);
        navigator.open(false);
        File file = exportFile(context, "whitelist");
        try (Writer writer = new FileWriter(file)) {
            for (String domain : navigator.listDomains()) {
                writer.write(domain);
                writer.write('\n');
            }
            return file;
        } catch (IOException e) {
            Logger2.error("exportWhitelist", e);
            return null;
        } finally {
            navigator.close();
        }
    }

    /** @return the number of domains read, or -1 on failure */
    public static int importWhitelist(Context context, File file) {
        Navigator navigator = new Navigator(context);
        navigator.open(true);
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    navigator.addDomain(line.trim());
                    count++;
                }
            }
            return count;
        } catch (IOException e) {
            Logger2.error("importWhitelist", e);
            return -1;
        } finally {
            navigator.close();
        }
    }

    private static File exportFile(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, name + "_" + System.currentTimeMillis() + ".txt");
    }
}
