package com.baidu;

import java.util.concurrent.Executor;

/**
 * Every operator returns a new chain around a derived source; this chain is left unchanged.
 */
@SuppressWarnings("unchecked")
public class RxTaskChain<T> implements TaskChain<T> {

  private final dsv<T> source;

  private RxTaskChain(dsv<T> source) {
    this.source = source;
  }

  public static <R> TaskChain<R> of(dsv<R> source) {
    return new RxTaskChain<>(source);
  }

  @Override
  public Cancellable subscribe(final Callback<T> callback) {
    // Values go through dispatch, so a ResponseBean with nonzero error still ends in onFailure.
    final dtg disposable = source.a(
        new dtm<T>() {
          @Override
          public void accept(T data) throws Exception {
            RxResultUtils.dispatch(callback, data);
          }
        }, new dtm<Throwable>() {
          @Override
          public void accept(Throwable t) throws Exception {
            t.printStackTrace();
            RxResultUtils.dispatchError(callback, t);
          }
        });
    return new Cancellable() {
      @Override
      public void dispose() {
        disposable.dispose();
      }

      @Override
      public boolean isDisposed() {
        return disposable.bsP();
      }
    };
  }

  @Override
  public TaskChain<T> observeOn(Executor executor) {
    return of(source.a(dvb.e(executor)));
  }

  @Override
  public TaskChain<T> observeOnType(byte scheduleType) {
    dta scheduler = null;
    // Any value outside 0 to 2 leaves scheduler null and throws below.
    switch (scheduleType) {
      case 0:
        scheduler = dtd.bsQ();
        break;
      case 1:
        scheduler = dvb.btx();
        break;
      case 2:
        scheduler = dvb.btz();
        break;
    }
    if (null == scheduler) {
      throw new IllegalArgumentException(
          "observeOn method use parameter scheduleType" + scheduleType + "  not permitted");
    }
    return of(source.a(scheduler));
  }

  @Override
  public TaskChain<T> subscribeOn(Executor executor) {
    return of(source.b(dvb.e(executor)));
  }

  @Override
  public <R> TaskChain<R> map(final MapFunction<T, R> mapFunction) {
    dtn<T, R> function = new dtn<T, R>() {
      @Override
      public R apply(T t) throws Exception {
        return mapFunction.apply(t);
      }
    };
    return of(source.b(function));
  }


  @Override
  public <R> TaskChain<R> flatMap(final MapFunction<T, TaskChain<R>> mapFunction) {
    dtn<T, dsv<R>> function = new dtn<T, dsv<R>>() {
      @Override
      public dsv<R> apply(T t) throws Exception {
        TaskChain<R> taskChain = mapFunction.apply(t);
        // The inner source is unwrapped, so only RxTaskChain results can be flattened.
        if (!(taskChain instanceof RxTaskChain)) {
          throw new IllegalArgumentException("flatMapping param function:" + mapFunction + " "
              + TaskChain.class.getName() + " is not instance of " + RxTaskChain.class.getName());
        }
        return ((RxTaskChain<R>) taskChain).source;
      }
    };
    return of(source.a(function));
  }
}
