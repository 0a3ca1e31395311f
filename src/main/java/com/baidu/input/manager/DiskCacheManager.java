package com.baidu.input.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A folder of downloaded files, one per key: a load answers with the cached file, fetching the URL
 * first when the file is not there yet.
 */
public class DiskCacheManager {

    /** Hears the file of a key (null when it could not be had, or after a remove). */
    public interface CacheListener {
        void onResult(String key, File file);
    }

    public static class CacheConfig {
        final File directory;

        CacheConfig(File directory) {
            this.directory = directory;
        }

        public static class CacheConfigBuilder {
            private File directory;

            public CacheConfigBuilder setDirectory(File directory) {
                this.directory = directory;
                return this;
            }

            public CacheConfig build() {
                return new CacheConfig(directory);
            }
        }
    }

    /** Keys are the MD5 of the URL in hex. */
    public static class CacheKeyGenerator {
        public String generate(String url) {
            return generateKey(url);
        }

        public static String generateKey(String url) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                return String.format("%032x", new BigInteger(1, digest));
            } catch (Exception e) {
                return String.valueOf(url.hashCode());
            }
        }
    }

    public static class CacheRequest {
        final String url;
        final String key;

        CacheRequest(String url, String key) {
            this.url = url;
            this.key = key;
        }

        public static class CacheRequestBuilder {
            private final String url;
            private final String key;

            public CacheRequestBuilder(String url, String key) {
                this.url = url;
                this.key = key;
            }

            public CacheRequest build() {
                return new CacheRequest(url, key);
            }
        }
    }

    /** Hands the result on to a listener on the given looper's thread. */
    public static class CacheCallbackHolder implements CacheListener {
        private final CacheListener listener;
        private final Handler handler;

        private CacheCallbackHolder(CacheListener listener, Looper looper) {
            this.listener = listener;
            this.handler = new Handler(looper);
        }

        public static CacheCallbackHolder create(CacheListener listener, Looper looper) {
            return new CacheCallbackHolder(listener, looper);
        }

        @Override
        public void onResult(final String key, final File file) {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(key, file);
                }
            });
        }
    }

    private final File directory;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private volatile boolean closed;

    public DiskCacheManager(CacheConfig config) {
        directory = config.directory;
    }

    /** Loads on the calling thread. */
    public void load(CacheRequest request, CacheListener listener) {
        File file = closed ? null : fetch(request);
        if (listener != null) {
            listener.onResult(request.key, file);
        }
    }

    public void loadAsync(final CacheRequest request, final CacheListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(request, listener);
            }
        });
    }

    public void remove(String key, CacheListener listener) {
        new File(directory, key).delete();
        if (listener != null) {
            listener.onResult(key, null);
        }
    }

    public void close() {
        closed = true;
        executor.shutdown();
    }

    private File fetch(CacheRequest request) {
        File file = new File(directory, request.key);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        if (directory == null || (!directory.exists() && !directory.mkdirs())) {
            return null;
        }
        File part = new File(directory, request.key + ".part");
        try (Response response = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            part.delete();
            return null;
        }
    }
}
