/*
 * Serializable avatar reference of id, sign and ext, built either empty or with all three at once.
 */
package norravio.android.dada.model.user;

import java.io.Serializable;

public class AvatarModel implements Serializable {
    public String id;
    public String sign;
    public String ext;

    public AvatarModel() {
    }

    public AvatarModel(String id, String sign, String ext) {
        this.id = id;
        this.sign = sign;
        this.ext = ext;
    }
}
