/*
 * Immutable bundle of what one script run needs: the script id, the paths of its main and small
 * file, the user info bytes, uin, login key and pcid, all fixed in the constructor.
 */
package com.fenbevik.engine;

/**
 * What the runner needs to start one script.
 */
public class ScriptEngineRunnerParam {

    private final int id;
    private final String filePath;
    private final String smallFilePath;
    /**
     * The caller's array is kept as is and getUserInfoBytes returns that same array, so a write
     * through either side shows on the other.
     */
    private final byte[] userInfoBytes;
    private final long uin;
    private final String loginKey;
    private final int pcid;

    public ScriptEngineRunnerParam(int id, String filePath, String smallFilePath, byte[] userInfoBytes,
                                   long uin, String loginKey, int pcid) {
        this.id = id;
        this.filePath = filePath;
        this.smallFilePath = smallFilePath;
        this.userInfoBytes = userInfoBytes;
        this.uin = uin;
        this.loginKey = loginKey;
        this.pcid = pcid;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSmallFilePath() {
        return smallFilePath;
    }

    public byte[] getUserInfoBytes() {
        return userInfoBytes;
    }

    public long getUin() {
        return uin;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public int getPcid() {
        return pcid;
    }
}
