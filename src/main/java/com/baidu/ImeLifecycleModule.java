package com.baidu;

import com.baidu.input.modular.ObservableImeService;

public abstract class ImeLifecycleModule<T extends BaseImeObserver> extends BaseImeModule {
  private T observer;

  /**
   * Note that this method should be used after the observer is created.
   */
  public T getObserver() {
    // Throws until the module has been bound through ImeModuleBinder.bindModule.
    if (observer == null) {
      throw new IllegalStateException("observer is not created yet");
    }
    return observer;
  }

  /**
   * Creates the observer once; later calls return the same instance whatever service is passed.
   */
  T getOrCreateObserver(final ObservableImeService service) {
    if (observer == null) {
      observer = createObserver(service);
    }
    return observer;
  }

  @Override
  protected void onModuleInit() {
  }

  /**
   * Creates corresponding observer of this module.
   *
   * @param service Service instance to init observer.
   */
  protected abstract T createObserver(ObservableImeService service);
}
