/*
 * Single-method predicate over a BaseMsg that returns a boolean, so a lambda can implement it.
 */
package norravio.android.dada.manager.message;

import norravio.android.dada.model.msg.BaseMsg;

public interface MessageFilter {
    boolean accept(BaseMsg baseMsg);
}
