package norravio.android.dada.manager;

import io.reactivex.ObservableEmitter;

import norravio.android.dada.model.learn.SimpleObserver;

class EmitterForwardObserverAlt extends SimpleObserver {
    final ChatSession session;
    final ObservableEmitter emitter;

    EmitterForwardObserverAlt(ChatSession session, ObservableEmitter observableEmitter) {
        this.session = session;
        this.emitter = observableEmitter;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        this.emitter.onComplete();
    }
}
