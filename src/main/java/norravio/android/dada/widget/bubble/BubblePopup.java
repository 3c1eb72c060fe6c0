/*
 * A transparent, focusable PopupWindow that wraps caller content in a BubbleRelativeLayout and
 * places it beside an anchor view, with the bubble's leg on the side facing the anchor. setContent
 * must run before any show call, because the show path reads both the wrapper and the content
 * view. setSize and setOffset adjust the window width and the upward shift used when the bubble
 * goes above the anchor. Each show method ends in showAtWithOffset. It maps the side to a leg
 * orientation, hands the leg position to the wrapper, then positions the window with
 * showAtLocation or showAsDropDown.
 */
package norravio.android.dada.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BubblePopup extends PopupWindow {
  private final Context context;
  private int offset;
  private BubbleRelativeLayout bubbleLayout;

  public BubblePopup(Context context) {
    this.context = context;
    setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setOutsideTouchable(false);
    // With clipping off, the window is not pushed back inside the screen when the computed
    // coordinates run past an edge.
    setClippingEnabled(false);
    setBackgroundDrawable(new ColorDrawable(0));
  }

  public BubblePopup setOffset(int offset) {
    this.offset = offset;
    return this;
  }

  public void setContent(View view) {
    bubbleLayout = new BubbleRelativeLayout(context);
    bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
    bubbleLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    setContentView(bubbleLayout);
  }

  public void setSize(int width, int height) {
    setWidth(width);
    setHeight(height);
  }

  public void showAbove(View view) {
    showAtWithOffset(view, Gravity.TOP, getContentWidth() / 2);
  }

  public void showAt(View view, int direction) {
    showAtWithOffset(view, direction, getContentWidth() / 2);
  }

  public void showAtWithOffset(View view, int direction, float xOffset) {
    // This acts as a toggle: calling again while the popup is visible only dismisses it and does
    // not reposition it.
    if (isShowing()) {
      dismiss();
      return;
    }

    BubbleRelativeLayout.BubbleLegOrientation orientation;
    // The leg faces the anchor, so its side is the opposite of the placement side; any
    // unrecognised direction gets a left leg.
    switch (direction) {
      case Gravity.LEFT:
        orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
        break;
      case Gravity.RIGHT:
        orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
        break;
      case Gravity.TOP:
        orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
        break;
      case Gravity.BOTTOM:
        orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
        break;
      default:
        orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
        break;
    }
    bubbleLayout.setBubbleParams(orientation, xOffset);

    int[] location = new int[2];
    view.getLocationOnScreen(location);
    // Only the four side gravities reach a show call; any other direction updates the leg and
    // displays nothing.
    switch (direction) {
      case Gravity.LEFT:
        // These are screen coordinates with no gravity: x puts the bubble's right edge at the
        // anchor's left edge, and y starts half the anchor's height above the anchor's top.
        showAtLocation(view, 0, location[0] - getContentWidth(),
            location[1] - view.getHeight() / 2);
        break;
      case Gravity.RIGHT:
        showAtLocation(view, 0, location[0] + view.getWidth(),
            location[1] - view.getHeight() / 2);
        break;
      case Gravity.BOTTOM:
        // This centres the popup horizontally: an anchor 200 px wide and a popup width of 300 px
        // give an x offset of -50. It relies on setSize having set a real width, because the
        // default width is the WRAP_CONTENT constant.
        showAsDropDown(view, (view.getMeasuredWidth() - getWidth()) / 2, 0);
        break;
      case Gravity.TOP:
        // The negative y offset moves the drop-down from below the anchor to above it, by the
        // anchor height plus the offset plus two leg heights; an anchor 100 px tall, offset 50 and
        // leg height 10 give -170.
        showAsDropDown(view, (view.getMeasuredWidth() - getWidth()) / 2,
            (BubbleRelativeLayout.legHeight * 2 + offset + view.getMeasuredHeight()) * -1);
        break;
    }
  }

  public int getContentHeight() {
    // A zero spec means UNSPECIFIED, so this returns the content's natural size, measured again on
    // every call.
    getContentView().measure(0, 0);
    return getContentView().getMeasuredHeight();
  }

  public int getContentWidth() {
    getContentView().measure(0, 0);
    return getContentView().getMeasuredWidth();
  }
}
