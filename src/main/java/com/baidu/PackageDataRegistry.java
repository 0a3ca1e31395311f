package com.baidu;

/**
 * Follows what happens after the keyboard launched a screen: the launch leaves it pending, the next
 * editor's package (other than this app's) makes it active, and hiding the keyboard or a change of
 * that package ends it.
 */
public final class PackageDataRegistry {

    private static final String OWN_PACKAGE = "com.baidu.input_heisha";
    private static final PackageDataRegistry INSTANCE = new PackageDataRegistry();

    private boolean pending;
    private boolean active;
    private String packageName;

    private PackageDataRegistry() {
    }

    public static PackageDataRegistry getInstance() {
        return INSTANCE;
    }

    /** A screen was launched from the keyboard (true), or the launch is forgotten (false). */
    public synchronized void setEnabled(boolean enabled) {
        pending = enabled;
        if (!enabled) {
            active = false;
        }
    }

    public synchronized boolean isPending() {
        return pending;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setActive(boolean value) {
        active = value;
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    /** An editor of the package started input. */
    public synchronized void onPackageStarted(String pkg) {
        if (pending && pkg != null && !OWN_PACKAGE.equals(pkg)) {
            packageName = pkg;
            active = true;
        }
    }

    /** The package was installed, replaced or changed. */
    public synchronized void onPackageChanged(String pkg) {
        if (pkg != null && pkg.equals(packageName)) {
            finish();
        }
    }

    /** The session ends. */
    public synchronized void finish() {
        pending = false;
        active = false;
        packageName = null;
    }

    public void release() {
        finish();
    }
}
