/*
 * Records one points entry for newly invited users. A PointsModel of type PULL_NEW_USER is built
 * from the count and a localized title, then saved through UserDatabase.
 */
package norravio.android.dada.utils;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.model.point.PointOperateType;
import norravio.android.dada.model.point.PointsModel;

/**
 * 邀请来的新用户记一笔积分
 */
public class RecordCounter {
    /** 记下 newUserCount 个新用户，返回新增的记录数 */
    public static int updateCount(int newUserCount) {
        // Zero or negative counts write nothing and report that no record was added.
        if (newUserCount <= 0) {
            return 0;
        }
        PointsModel points = new PointsModel();
        points.created_at = System.currentTimeMillis();
        points.order = points.created_at;
        points.type = PointOperateType.PULL_NEW_USER;
        points.num = newUserCount;
        points.title = App.getContext().getString(R.string.point_rewards_pull_new_content, newUserCount);
        // Returns 1 or 0 depending on whether savePoints reported success, not the number of users
        // counted.
        return UserDatabase.getDatabase().savePoints(points) ? 1 : 0;
    }
}
