package norravio.android.dada.manager;

import io.reactivex.ObservableEmitter;

import norravio.android.dada.model.learn.SimpleObserver;

class CompletionObserverA extends SimpleObserver {
    final ChatSession outer;
    final ObservableEmitter emitter;

    CompletionObserverA(ChatSession outer, ObservableEmitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        emitter.onComplete();
    }
}
