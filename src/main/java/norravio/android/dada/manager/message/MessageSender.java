package norravio.android.dada.manager.message;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.NormalMsg;

public interface MessageSender {
    void addConsumer(MessageConsumer messageConsumer);

    void addFilter(MessageFilter messageFilter);

    void clear();

    void connect();

    void dispatch(BaseMsg baseMsg);

    void removeConsumer(MessageConsumer messageConsumer);

    void send(String target, BaseMsg baseMsg, ResultCallback<Boolean> resultCallback);

    void sendCode(int code, String message);

    void sendNormal(NormalMsg normalMsg, ResultCallback<NormalMsg> resultCallback);
}
