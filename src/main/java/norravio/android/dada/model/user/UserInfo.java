/*
 * Flattens a LoginResponse.User: id, name and phone are copied directly, and nick name, selected
 * subject id and avatar come from ext_data. The fields are public and mutable; the getters only
 * return them.
 */
package norravio.android.dada.model.user;

import norravio.android.dada.model.api.LoginResponse;

/**
 * 用户信息，存在用户自己的数据库里
 */
public class UserInfo {
    public String id;
    public String name;
    public String phone;
    public String nick_name;
    public String select_subject_id;
    public AvatarModel avatar;

    public UserInfo(LoginResponse.User user) {
        this.id = user.id;
        this.name = user.name;
        this.phone = user.phone;
        // Without ext_data, those three fields stay null.
        if (user.ext_data != null) {
            this.nick_name = user.ext_data.nick_name;
            this.select_subject_id = user.ext_data.select_subject_id;
            this.avatar = user.ext_data.avatar;
        }
    }

    public String getId() {
        return id;
    }

    public String getSelectSubjectId() {
        return select_subject_id;
    }
}
