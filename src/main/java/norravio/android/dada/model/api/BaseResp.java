/*
 * Generic response envelope: a code and message wrapping a typed payload.
 */
package norravio.android.dada.model.api;

/**
 * 通用返回值 BaseResp模版
 */
public class BaseResp<T> {
    public String code;
    public String msg;
    public T payload;
}
