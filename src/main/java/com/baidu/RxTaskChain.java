/*
 * TaskChain backed by an RxJava Single. Each operator wraps a new Single in a new RxTaskChain and
 * leaves this one unchanged, so a chain can be shared and extended. Nothing runs until subscribe.
 * subscribe feeds the value through RxResultUtils.dispatch and any error through dispatchError,
 * and returns a Cancellable over the Rx subscription.
 */
package com.baidu;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public class RxTaskChain<T> implements TaskChain<T> {

  private final Single<T> source;

  private RxTaskChain(Single<T> source) {
    this.source = source;
  }

  public static <R> TaskChain<R> of(Single<R> source) {
    return new RxTaskChain<>(source);
  }

  @Override
  public Cancellable subscribe(final Callback<T> callback) {
    // A ResponseBean carrying a non-zero error arrives here as data, but dispatch reports it
    // through onFailure.
    final Disposable disposable = source.subscribe(
        new Consumer<T>() {
          @Override
          public void accept(T data) throws Exception {
            RxResultUtils.dispatch(callback, data);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable t) throws Exception {
            t.printStackTrace();
            RxResultUtils.dispatchError(callback, t);
          }
        });
    // Disposing ends the Rx subscription, after which neither callback method is called.
    return new Cancellable() {
      @Override
      public void dispose() {
        disposable.dispose();
      }

      @Override
      public boolean isDisposed() {
        return disposable.isDisposed();
      }
    };
  }

  @Override
  public TaskChain<T> observeOn(Executor executor) {
    return of(source.observeOn(Schedulers.from(executor)));
  }

  @Override
  public TaskChain<T> observeOnType(byte scheduleType) {
    Scheduler scheduler = null;
    // Only 0 (Android main thread), 1 (computation pool) and 2 (trampoline, the current thread)
    // are accepted; any other byte, such as 3, leaves scheduler null and throws.
    switch (scheduleType) {
      case 0:
        scheduler = AndroidSchedulers.mainThread();
        break;
      case 1:
        scheduler = Schedulers.computation();
        break;
      case 2:
        scheduler = Schedulers.trampoline();
        break;
    }
    if (null == scheduler) {
      throw new IllegalArgumentException(
          "observeOn method use parameter scheduleType" + scheduleType + "  not permitted");
    }
    return of(source.observeOn(scheduler));
  }

  @Override
  public TaskChain<T> subscribeOn(Executor executor) {
    return of(source.subscribeOn(Schedulers.from(executor)));
  }

  @Override
  public <R> TaskChain<R> map(final MapFunction<T, R> mapFunction) {
    Function<T, R> function = new Function<T, R>() {
      @Override
      public R apply(T t) throws Exception {
        // An exception thrown by the mapping function travels down the Single as an error and
        // reaches dispatchError.
        return mapFunction.apply(t);
      }
    };
    return of(source.map(function));
  }


  @Override
  public <R> TaskChain<R> flatMap(final MapFunction<T, TaskChain<R>> mapFunction) {
    Function<T, Single<R>> function = new Function<T, Single<R>>() {
      @Override
      public Single<R> apply(T t) throws Exception {
        TaskChain<R> taskChain = mapFunction.apply(t);
        // Only chains of this class can be flattened, because their inner Single is unwrapped and
        // handed to RxJava's flatMap.
        if (!(taskChain instanceof RxTaskChain)) {
          throw new IllegalArgumentException("flatMapping param function:" + mapFunction + " "
              + TaskChain.class.getName() + " is not instance of " + RxTaskChain.class.getName());
        }
        return ((RxTaskChain<R>) taskChain).source;
      }
    };
    return of(source.flatMap(function));
  }
}
