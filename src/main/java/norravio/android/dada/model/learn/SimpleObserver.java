/*
 * Every callback is a no-op. onSubscribe keeps no Disposable, and an error reaching an
 * un-overridden onError is dropped.
 */
package norravio.android.dada.model.learn;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 空实现的 Observer，子类只覆盖需要的回调
 */
public class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
