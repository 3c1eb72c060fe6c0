/*
 * Request body that updates the user's name and extra data, reusing the ext_data shape from the
 * login response.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;

public class UpdateUserInfoBody {
    public UpdateUserInfoBody(String name, LoginResponse.UserExtData ext_data) {
        this.name = name;
        this.ext_data = ext_data;
    }

    @Expose
    private String name;

    @Expose
    private LoginResponse.UserExtData ext_data;
}
