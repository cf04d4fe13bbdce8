// Stand-in for AndroidVideoCache's HttpProxyCacheServer: keeps whole copies of played videos in the cache dir, within a size limit.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String PARTIAL = ".download";
    private final File dir;
    private final long maxSize;
    private final Set<String> fetching = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        return t;
    });

    private HttpProxyCacheServer(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    /** The cached copy's file:// URL once it is whole; otherwise starts fetching it and returns url. */
    public String getProxyUrl(String url) {
        // Unlike the library, which at once returns a local http proxy URL that streams while it
        // caches, this stub plays the first request straight from the network and serves the file
        // only after a later call finds the whole copy.
        File file = new File(dir, name(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        synchronized (fetching) {
            if (fetching.add(url)) {
                executor.execute(() -> fetch(url, file));
            }
        }
        return url;
    }

    private void fetch(String url, File file) {
        File partial = new File(dir, file.getName() + PARTIAL);
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (partial.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            partial.delete();
            synchronized (fetching) {
                fetching.remove(url);
            }
        }
    }

    /** Drops the least recently used whole files until the cache fits maxSize. */
    private void trim() {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(PARTIAL));
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String name(String url) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return dot < 0 ? hex.toString() : hex + path.substring(dot);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(new File(context.getCacheDir(), "video-cache"), maxCacheSize);
        }
    }
}
