/*
 * Serializable snapshot of an online match room: its owner, members, subject, per-user avatars and
 * mode flags.
 */
package norravio.android.dada.model.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norravio.android.dada.model.user.AvatarModel;

/**
 * 在线匹配状态统一模型
 */
public class OnlineMatch implements Serializable {
    public String room_id;  //房间号
    public String room_name;  //房间名称
    public String ownerId;  //房主userId
    /**
     * Starts empty rather than null, so members can be added without a null check.
     */
    public List<String> userList = new ArrayList<>();  //房间的所有userId
    public String subjectName;  //科目名
    public String subjectId;  //科目Id
    public String subjectCategory;  //科目分类
    public int learnKnowledgeRange;  //学习林成熟度
    /**
     * Maps a userId to its avatar. Java serialization of this object only succeeds if each
     * AvatarModel is serializable too.
     */
    public HashMap<String, AvatarModel> userAvatar = new HashMap<>();
    public int maxMemberNum;  //该科目房间的最大用户数量
    public boolean singleMode = false;  //是否单考模式
    public String created_at;  //创建房间的时间
    public boolean isFromReview = false;  //是否从复习页面发起的pk
}
