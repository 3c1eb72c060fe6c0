/*
 * Reuses objects. acquire hands out a queued item after passing it through resetItem, or a new one
 * from createItem when the queue is empty. release queues an item for reuse but ignores null and
 * anything past maxSize, so with maxSize 2 a third release is dropped.
 */
package norravio.android.dada.widget;

import java.util.LinkedList;
import java.util.Queue;

abstract class ObjectPool<T> {

    private int maxSize;

    private Queue<T> pool;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new LinkedList<>();
    }

    abstract protected T createItem();

    abstract protected T resetItem(T item);

    public T acquire() {
        if (pool.size() == 0) {
            return createItem();
        } else {
            T t = pool.poll();
            return resetItem(t);
        }
    }

    public void release(T t) {
        if (t != null && pool.size() < maxSize) {
            pool.offer(t);
        }
    }

}
