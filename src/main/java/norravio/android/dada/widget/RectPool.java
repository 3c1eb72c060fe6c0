/*
 * Object pool of RectF instances: createItem makes a new empty rectangle, and resetItem empties a
 * reused one and returns the same instance.
 */
package norravio.android.dada.widget;

import android.graphics.RectF;

class RectPool extends ObjectPool<RectF>{

    public RectPool(int size) {
        super(size);
    }

    @Override
    protected RectF createItem() {
        return new RectF();
    }

    @Override
    protected RectF resetItem(RectF item) {
        item.setEmpty();
        return item;
    }
}
