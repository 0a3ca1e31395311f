/*
 * Looks a module up in the ServiceLocator by class and requires it to be an ImeLifecycleModule. It
 * then either binds the module's observer to the IME service or reports whether that observer is
 * idle.
 */
package com.baidu;

import com.baidu.input.modular.ObservableImeService;

public class ImeModuleBinder {

  public static <T> void bindModule(ObservableImeService service, Class<T> moduleClass) {
    Object module = ServiceLocator.get(moduleClass);
    // A null lookup result also fails this check and throws.
    if (!(module instanceof ImeLifecycleModule)) {
      throw new IllegalArgumentException(
          "Class: " + moduleClass + " is not a ImeLifecycleModule");
    }
    service.bindLifecycle(((ImeLifecycleModule<?>) module).getOrCreateObserver(service));
  }

  public static <T> boolean isModuleReady(Class<T> moduleClass) {
    Object module = ServiceLocator.get(moduleClass);
    if (!(module instanceof ImeLifecycleModule)) {
      throw new IllegalArgumentException(
          "Class: " + moduleClass + " is not a ImeLifecycleModule");
    }
    return ((ImeLifecycleModule<?>) module).getObserver().isIdle();
  }
}
