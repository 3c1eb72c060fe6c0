/*
 * Declares a message hub that lets MessageConsumer instances be added and removed, takes
 * MessageFilter instances and dispatches BaseMsg objects. sendMessage reports a Boolean outcome
 * through ResultCallback, and resolveImageUris reports a NormalMsg the same way.
 */
package norravio.android.dada.manager.message;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.NormalMsg;

public interface MessageSender {
    void addMessageConsumer(MessageConsumer messageConsumer);

    void addFilter(MessageFilter messageFilter);

    void clear();

    void connect();

    void dispatch(BaseMsg baseMsg);

    void removeMessageConsumer(MessageConsumer messageConsumer);

    void sendMessage(String target, BaseMsg baseMsg, ResultCallback<Boolean> resultCallback);

    void sendCode(int eventType, String data);

    void resolveImageUris(NormalMsg normalMsg, ResultCallback<NormalMsg> resultCallback);
}
