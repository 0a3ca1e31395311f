/*
 * Maps names to preference store configs and opens the matching stores, either on first use or
 * ahead of time on an executor. Configs are added through register or add, and preloadAll then
 * opens every non-lazy store on the executor before setting the initialized flag and releasing the
 * latch. getPreference builds lazy stores on demand, but for non-lazy ones it waits on that latch
 * and only returns a store the preload has already made, so those names must be registered before
 * the preload runs. The opened stores are cached by name, and creation and lookup are serialized
 * on the registry's own lock.
 */
package com.baidu;

import android.app.Application;
import android.content.Context;

import com.baidu.input.common.storage.sp.PreferenceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreferenceRegistry {
    private final Application application;
    /**
     * Opened stores keyed by config name; written only while holding the registry lock.
     */
    private final HashMap<String, PreferenceStore> preferences;
    private final HashMap<String, PreferenceConfig> configs;
    /**
     * Count of one, released once when a preload pass finishes, so non-lazy lookups can stop
     * waiting.
     */
    private final CountDownLatch readyLatch;
    private final AtomicBoolean initialized;

    public PreferenceRegistry(Application context) {
        Checks.checkParameterNotNull(context, "context");
        application = context;
        preferences = new HashMap<>(5);
        configs = new HashMap<>(5);
        readyLatch = new CountDownLatch(1);
        initialized = new AtomicBoolean(false);
    }

    /**
     * XML stores are opened by name and MMKV stores from the context alone, while any other type
     * is file-backed and needs the path and data length. The new store replaces any cached one of
     * the same name, so callers check the cache first.
     */
    private final synchronized PreferenceStore createPreference(PreferenceConfig config) {
        PreferenceStore store;
        if (config.getType() == PreferenceType.XML) {
            store = (PreferenceStore) (new XmlPreference((Context) this.application, config.getName()) );
        } else if (config.getType() == PreferenceType.MMKV) {
            store =  (PreferenceStore) (new MmkvPreference((Context) this.application));
        } else {
            // Configs made by the keyed register overload carry a null path, so giving one of them
            // a file type fails here.
            if (config.getPath() == null) {
                throw new IllegalStateException("Preference " + config.getName() + "'s type is " + config.getType() + " but path is null");
            }

            store = (PreferenceStore) (new FilePreference(config.getPath(), config.getDataLength()));
        }

        PreferenceStore preference = store;
        if (config.getKeyAdapter() != null) {
            preference.setKeyAdapter(config.getKeyAdapter());
        }

        this.preferences.put(config.getName(), preference);
        return preference;
    }

    /**
     * Throws when the name was never registered. Lazy configs skip the wait entirely; non-lazy
     * ones wait only while no preload pass has finished, and if the store still isn't cached after
     * the wait, getOrCreatePreference throws instead of opening it here.
     */
    public final PreferenceStore getPreference(String name) {
        Checks.checkParameterNotNull(name, "name");
        PreferenceConfig config = (PreferenceConfig) this.configs.get(name);
        if (config == null) {
            throw new IllegalStateException("Preference " + name + " not configed yet");
        } else {
            if (config.isLazyInit()) {
                return this.getOrCreatePreference(config);
            } else {
                if (!this.initialized.get()) {
                    // Waits at most 5 seconds for preloadAll to finish
                    try {
                        this.readyLatch.await(5000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // sneakyThrow never returns; writing throw in front lets the compiler
                        // treat this branch as ending.
                        throw sneakyThrow(e);
                    }
                }

                return this.getOrCreatePreference(config);
            }
        }
    }

    /**
     * Holding the lock across check and create means two threads asking for the same lazy name get
     * one shared store. Only lazy configs may be created here; a non-lazy one missing from the
     * cache means the preload has not produced it.
     */
    private final synchronized PreferenceStore getOrCreatePreference(PreferenceConfig config) {
        PreferenceStore preference = (PreferenceStore) this.preferences.get(config.getName());
        if (preference == null) {
            if (!config.isLazyInit()) {
                throw new IllegalStateException("Preference " + config.getName() + " state wrong");
            }

            preference = this.createPreference(config);
        }

        return preference;
    }

    /**
     * Immutable description of one store; name and type are required, while path and key adapter
     * may each be null depending on which register overload made it.
     */
    public static final class PreferenceConfig {
        private final String name;
        private final String path;
        private final PreferenceKeyAdapter keyAdapter;
        private final int dataLength;
        private final boolean lazyInit;
        private final PreferenceType type;

        public PreferenceConfig(String name, String path, PreferenceKeyAdapter keyAdapter, int dataLength, boolean lazyInit, PreferenceType type) {
            Checks.checkParameterNotNull(name, "name");
            Checks.checkParameterNotNull(type, "type");
            this.name = name;
            this.path = path;
            this.keyAdapter = keyAdapter;
            this.dataLength = dataLength;
            this.lazyInit = lazyInit;
            this.type = type;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPath() {
            return this.path;
        }

        public final PreferenceKeyAdapter getKeyAdapter() {
            return this.keyAdapter;
        }

        public final int getDataLength() {
            return this.dataLength;
        }

        public final boolean isLazyInit() {
            return this.lazyInit;
        }

        public final PreferenceType getType() {
            return this.type;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof PreferenceConfig) {
                    PreferenceConfig config = (PreferenceConfig) other;
                    // Two configs are equal only when all six fields match, the same fields
                    // hashCode combines.
                    if (Checks.areEqual(this.name, config.name) && Checks.areEqual(this.path, config.path) && Checks.areEqual(this.keyAdapter, config.keyAdapter) && this.dataLength == config.dataLength && this.lazyInit == config.lazyInit && Checks.areEqual(this.type, config.type)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String name = this.name;
            // Standard 31-multiplier chain over the fields in equals order, with null fields
            // counting as 0 and lazyInit as 1 or 0; int overflow simply wraps.
            int hash = name != null ? name.hashCode() : 0;
            int result = hash * 31;
            String path = this.path;
            hash = path != null ? path.hashCode() : 0;
            result = (result + hash) * 31;
            PreferenceKeyAdapter keyAdapter = this.keyAdapter;
            result = ((result + (keyAdapter != null ? keyAdapter.hashCode() : 0)) * 31 + this.dataLength) * 31;
            int lazy = this.lazyInit ? 1 : 0;
            result = (result + lazy) * 31;
            PreferenceType type = this.type;
            hash = type != null ? type.hashCode() : 0;
            return result + hash;
        }

        @Override
        public String toString() {
            return "SPConfig(name=" + this.name + ", path=" + this.path + ", keyAdapter=" + this.keyAdapter + ", dataLength=" + this.dataLength + ", lazyInit=" + this.lazyInit + ", type=" + this.type + ")";
        }
    }

    /**
     * Keyed variant: stores the config with a null path and data length 0. Registering an existing
     * name replaces its config, but a store already cached under that name keeps being returned.
     */
    public final PreferenceRegistry register(String name, PreferenceKeyAdapter keyAdapter, boolean lazyInit, PreferenceType type) {
        Checks.checkParameterNotNull(name, "name");
        Checks.checkParameterNotNull(type, "type");
        this.configs.put(name, new PreferenceRegistry.PreferenceConfig(name, null, keyAdapter, 0, lazyInit, type));
        return this;
    }

    /**
     * File variant: path is required here, and no key adapter is kept.
     */
    public final PreferenceRegistry register(String name, String path, int dataLength, boolean lazyInit, PreferenceType type) {
        Checks.checkParameterNotNull(name, "name");
        Checks.checkParameterNotNull(path, "path");
        Checks.checkParameterNotNull(type, "type");
        this.configs.put(name, new PreferenceRegistry.PreferenceConfig(name, path, null, dataLength, lazyInit, type));
        return this;
    }

    /** Same as register, in the form the start code chains. */
    public final PreferenceRegistry add(String name, PreferenceKeyAdapter keyAdapter, boolean lazyInit, PreferenceType type) {
        return register(name, keyAdapter, lazyInit, type);
    }

    public final PreferenceRegistry add(String name, String path, int dataLength, boolean lazyInit, PreferenceType type) {
        return register(name, path, dataLength, lazyInit, type);
    }

    /** Opens the non-lazy stores on the executor; same as preloadAll. */
    public final void setExecutor(Executor executor) {
        preloadAll(executor);
    }

    /** Same as getPreference. */
    public final PreferenceStore open(String name) {
        return getPreference(name);
    }

    /**
     * The method lock covers only the submit; the task takes the lock once per config, so lazy
     * lookups on other threads can run between entries. Stores already cached are left alone, so a
     * second pass only opens what is missing, and counting down an already released latch has no
     * effect.
     */
    public final synchronized void preloadAll(Executor executor) {
        Checks.checkParameterNotNull(executor, "executor");
        executor.execute((Runnable) (new Runnable() {
            @Override
            public final void run() {
                Iterator iterator = ((Map) PreferenceRegistry.this.configs).entrySet().iterator();

                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    PreferenceRegistry.PreferenceConfig config = (PreferenceRegistry.PreferenceConfig) entry.getValue();
                    synchronized (PreferenceRegistry.this) {
                        if (!config.isLazyInit() && !((Map) PreferenceRegistry.this.preferences).containsKey(config.getName())) {
                            PreferenceRegistry.openPreference(PreferenceRegistry.this, config);
                        }
                    }
                }

                // The flag is set before the latch opens, so a getPreference call that sees it
                // true skips the await altogether.
                PreferenceRegistry.this.initialized.set(true);
                PreferenceRegistry.this.readyLatch.countDown();
            }
        }));
    }


    /**
     * Static accessors that reach private state from outside; they return the live maps, latch and
     * flag, so changes through them affect the registry itself.
     */
    public static final PreferenceStore openPreference(PreferenceRegistry registry, PreferenceConfig config) {
        return registry.createPreference(config);
    }

    public static final HashMap getConfigs(PreferenceRegistry registry) {
        return registry.configs;
    }

    public static final HashMap getPreferences(PreferenceRegistry registry) {
        return registry.preferences;
    }

    public static final AtomicBoolean getInitializedFlag(PreferenceRegistry registry) {
        return registry.initialized;
    }

    public static final CountDownLatch getReadyLatch(PreferenceRegistry registry) {
        return registry.readyLatch;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked at runtime, so the checked exception leaves
        // the method without any throws clause demanding it.
        throw (T) thrown;
    }
}
