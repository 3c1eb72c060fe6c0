// Stand-in for Spotlight (com.takusemba.spotlight): what to light up and the view shown over it.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public class Target {
    final View anchor;
    final Shape shape;
    final View overlay;

    Target(View anchor, Shape shape, View overlay) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
    }

    public static class Builder {
        private View anchor;
        private Shape shape;
        private View overlay;

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        /**
         * Unset fields stay null here, while Spotlight's builder falls back to defaults such as a
         * circle shape.
         */
        public Target build() {
            return new Target(anchor, shape, overlay);
        }
    }
}
