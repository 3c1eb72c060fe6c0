/*
 * Login result: three JWT tokens, a database name, the user record, and a context holding cloud
 * ids. The nested classes mirror the JSON objects user, context and ext_data.
 */
package norravio.android.dada.model.api;

import norravio.android.dada.model.user.AvatarModel;

public class LoginResponse {
    public String user_jwt_auth;
    public String public_database_jwt_auth;
    public String database_jwt_auth;
    public String database_name;
    public User user;
    public UserContext context;

    public static class User {
        public String id;
        public String name;
        public String phone;
        public String create_time;
        public UserExtData ext_data;
    }

    public static class UserContext {
        public String tencent_secret_id;
        public String tencent_appid;
    }

    public static class UserExtData {
        public AvatarModel avatar;
        public String select_subject_id;
        public String nick_name;
        /**
         * A missing key in the JSON leaves this false.
         */
        public boolean finish_novice_guide = false;
    }
}
