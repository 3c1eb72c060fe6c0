/*
 * Forwards completion of a SimpleObserver to a held RxJava ObservableEmitter, running the parent's
 * completion handling first and then completing the emitter's stream.
 */
package norravio.android.dada.manager;

import io.reactivex.ObservableEmitter;

import norravio.android.dada.model.learn.SimpleObserver;

class EmitterObserver extends SimpleObserver {
    final ChatSession session;
    final ObservableEmitter emitter;

    EmitterObserver(ChatSession session, ObservableEmitter emitter) {
        super();
        this.session = session;
        this.emitter = emitter;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        emitter.onComplete();
    }
}
