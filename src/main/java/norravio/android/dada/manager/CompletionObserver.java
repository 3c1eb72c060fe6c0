/*
 * Forwards completion of the observed stream to the held RxJava emitter, so the outer observable
 * completes right after the base observer's own completion handling.
 */
package norravio.android.dada.manager;

import io.reactivex.ObservableEmitter;

import norravio.android.dada.model.learn.SimpleObserver;

class CompletionObserver extends SimpleObserver {
    final ChatSession outer;
    final ObservableEmitter emitter;

    CompletionObserver(ChatSession outer, ObservableEmitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        emitter.onComplete();
    }
}
