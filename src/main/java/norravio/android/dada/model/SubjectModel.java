/*
 * Mutable subject record that combines catalog details, publisher data and learning progress,
 * including a map of CompletedKnowledge keyed by String. The four score fields start at -1.0
 * instead of Java's default 0.0, the category fields start at null and owned starts at false.
 */
package norravio.android.dada.model;

import android.text.TextUtils;

import java.util.Map;

import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.AltConfigStrings;

public class SubjectModel {
    public Map<String, CompletedKnowledge> completedKnowledgeList;
    public String desc;
    public String examName;
    public String examTime;
    public boolean knowledgeGroupEnable;
    public int knowledgeNum;
    public int learnedKnowledgeNum;
    public int planLearnDays;
    public String subjectId;
    public String subjectName;
    public AvatarModel subjectPublisherAvatar;
    public String subjectPublisherId;
    public String subjectPublisherPhone;
    public String summary;
    public String thumbnail;
    public String thumbnailKey;
    public String category = null;
    public String second_category = null;
    public String category_abbreviation = null;
    public boolean owned = false;
    /**
     * Starting at -1.0 keeps a real score of 0.0 distinguishable from a score never set, so
     * readers of these fields must check for the negative value.
     */
    public double periodScore1 = -1.0d;
    public double periodScore2 = -1.0d;
    public double periodScore3 = -1.0d;
    public double finalScore = -1.0d;

    /**
     * Returns null when the phone is null or empty; TextUtils.isEmpty runs first, so replaceAll is
     * never called on null. Otherwise it replaces every match of the regex from
     * AltConfigStrings.decode with the text from OnePassLogin.xorDecode.
     */
    public String getPublisherIncompletePhone() {
        return TextUtils.isEmpty(this.subjectPublisherPhone) ? null : this.subjectPublisherPhone.replaceAll(AltConfigStrings.decode(""), OnePassLogin.xorDecode(""));
    }
}
