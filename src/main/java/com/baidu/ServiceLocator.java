package com.baidu;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the one module that serves an interface (IPanel, ISettings, ...). A module is made on first
 * request: the class registered for the interface, else by the naming rule "IName" served by
 * "NameModule" in the same package. {@link #init} keeps the application for modules that need it.
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> modules = new HashMap<>();
    private static final Map<String, String> implementations = new HashMap<>();
    private static Application application;

    static {
        implementations.put("com.baidu.input.cocomodule.settings.ISettings",
                "com.baidu.input.cocomodule.settings.GlobalSettingsModule");
        implementations.put("com.baidu.input.cocomodule.input.IBaseInput",
                "com.baidu.input.cocomodule.input.BaseInputModule");
        implementations.put("com.baidu.input.cocomodule.international.IIntl",
                "com.baidu.input.cocomodule.international.IntlModule");
    }

    private ServiceLocator() {
    }

    public static synchronized void init(Application app) {
        // The modules (and the observers they bound) belong to one application: a new one starts
        // without them.
        if (app != application) {
            modules.clear();
        }
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** Makes the module the one serving the interface. */
    public static synchronized <T> void register(Class<T> service, T module) {
        modules.put(service, module);
    }

    /** The module serving the interface; null when no module class serves it. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> service) {
        Object module = modules.get(service);
        if (module == null) {
            module = create(service);
            if (module != null) {
                modules.put(service, module);
            }
        }
        return (T) module;
    }

    private static Object create(Class<?> service) {
        String name = implementations.get(service.getName());
        if (name == null) {
            String simple = service.getSimpleName();
            if (simple.length() < 2 || simple.charAt(0) != 'I') {
                return null;
            }
            String pkg = service.getPackage() == null ? "" : service.getPackage().getName() + ".";
            name = pkg + simple.substring(1) + "Module";
        }
        try {
            Class<?> cls = Class.forName(name);
            if (!service.isAssignableFrom(cls)) {
                return null;
            }
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
