// Stand-in for Spotlight (com.takusemba.spotlight), which the registry does not serve: covers the window with
// a colour, leaves each target's shape clear around its anchor, and shows the target's overlay on top.
package com.takusemba.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class Spotlight {
    private final ViewGroup decor;
    private final FrameLayout container;

    Spotlight(Activity activity, Target[] targets, int color) {
        decor = (ViewGroup) activity.getWindow().getDecorView();
        container = new FrameLayout(activity);
        container.addView(new Cover(activity, targets, color));
        // Every target's hole and every overlay appear together here, while Spotlight shows one
        // target at a time and moves on through next().
        for (Target target : targets) {
            if (target.overlay != null) {
                container.addView(target.overlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        container.setClickable(true);
    }

    public void start() {
        decor.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void finish() {
        decor.removeView(container);
    }

    private static class Cover extends View {
        private final Target[] targets;
        private final int color;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Cover(Context context, Target[] targets, int color) {
            super(context);
            this.targets = targets;
            this.color = color;
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(color);
            int[] own = new int[2];
            getLocationInWindow(own);
            for (Target target : targets) {
                int[] at = new int[2];
                target.anchor.getLocationInWindow(at);
                PointF center = new PointF(at[0] - own[0] + target.anchor.getWidth() / 2f,
                        at[1] - own[1] + target.anchor.getHeight() / 2f);
                target.shape.draw(canvas, center, clear);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private Target[] targets = new Target[0];
        private int color;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            this.color = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        /**
         * The duration is ignored, so nothing fades in or out, unlike Spotlight, which animates
         * the cover with it.
         */
        public Builder setDuration(long duration) {
            return this;
        }

        public Spotlight build() {
            return new Spotlight(activity, targets, color);
        }
    }
}
