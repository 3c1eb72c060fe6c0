/*
 * Plain mutable holder for upgrade data: latest and minimum supported version codes, a force flag,
 * attachment details and a File.
 */
package norravio.android.dada.model;

import java.io.File;

public class VersionUpgrade {
    public String attachment_id;
    public String attachment_sign;
    public File file;
    public boolean force_update;
    public int minimum_support_version_code;
    public String the_latest_version;
    public int the_latest_version_code;
    public String version_info;
}
