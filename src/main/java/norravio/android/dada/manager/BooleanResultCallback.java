/*
 * Adapts a ValueCallback<Boolean> to an RxJava emitter. Success emits the given value, and failure
 * emits false and discards the exception. Both paths then complete, so subscribers get one item
 * and never an error.
 */
package norravio.android.dada.manager;

import io.reactivex.ObservableEmitter;

import norravio.android.dada.manager.callback.ValueCallback;

class BooleanResultCallback implements ValueCallback<Boolean> {
    final SubjectManagerImpl outer;
    final ObservableEmitter emitter;

    BooleanResultCallback(SubjectManagerImpl outer, ObservableEmitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Boolean success) {
        emitter.onNext(success);
        emitter.onComplete();
    }

    @Override
    public void onFailure(Exception e) {
        emitter.onNext(false);
        emitter.onComplete();
    }
}
