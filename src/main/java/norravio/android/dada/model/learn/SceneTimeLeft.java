/*
 * Timed entry for a scene: a left value, the text to show, and an action code from the nested
 * Action constants. The action stays NORMAL unless the three-argument constructor sets it.
 */
package norravio.android.dada.model.learn;

public class SceneTimeLeft {

    public int left;
    public String text;
    public int action = Action.NORMAL;

    public SceneTimeLeft() {
    }

    public SceneTimeLeft(int left, String text) {
        this.left = left;
        this.text = text;
    }

    public SceneTimeLeft(int left, String text, int action) {
        this.left = left;
        this.text = text;
        this.action = action;
    }

    /**
     * Codes for the action field; the no-argument and two-argument constructors leave NORMAL.
     */
    public static class Action {

        public static final int NORMAL = 0;
        public static final int ROBOT_ANSWER = 1;
        public static final int TIME_LEFT = 2;
        public static final int TAKE_PAPER = 3;
        public static final int SKIP_CURRENT = 4;
        public static final int HIDE_SKIP_CURRENT = 5;
    }
}
