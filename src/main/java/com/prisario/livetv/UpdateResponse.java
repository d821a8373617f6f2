/*
 * Holds an update-check answer read through getters only. The fields have no setters and are
 * filled from the JSON response.
 */
package com.prisario.livetv;

public class UpdateResponse {



    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String updateMessage;

    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getApkUrl() { return apkUrl; }
    public String getUpdateMessage() { return updateMessage; }
}
