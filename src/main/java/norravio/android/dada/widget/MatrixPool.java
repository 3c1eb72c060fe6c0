/*
 * Object pool of Matrix instances: createItem makes a new identity matrix, and resetItem puts a
 * reused matrix back to identity and returns the same instance.
 */
package norravio.android.dada.widget;

import android.graphics.Matrix;

class MatrixPool extends ObjectPool<Matrix>{

    public MatrixPool(int size) {
        super(size);
    }

    @Override
    protected Matrix createItem() {
        return new Matrix();
    }

    @Override
    protected Matrix resetItem(Matrix item) {
        item.reset();
        return item;
    }
}
