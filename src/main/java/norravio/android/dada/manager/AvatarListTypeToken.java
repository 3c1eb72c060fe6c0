package norravio.android.dada.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import norravio.android.dada.model.user.AvatarModel;

class AvatarListTypeToken extends TypeToken<List<AvatarModel>> {
    final UserManager manager;

    AvatarListTypeToken(UserManager manager) {
        super();
        this.manager = manager;
    }
}
