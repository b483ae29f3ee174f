/*
 * Defines the kinds of download source, each with a text label and a flag saying whether it is
 * remote; NONE is the only constant that is not remote.
 */
package app.download.helper;

public enum DownloadSource {
    NONE("none", false),
    HTTP("http", true),
    ANDROID("android", true),
    IO("io", true),
    PATCH("patch", true);
    
    /**
     * The constructor does not set level, so it stays 0 until setLevel is called.
     */
    public int level;
    public String label;
    public boolean remote;

    DownloadSource(String label, boolean remote) {
        this.label = label;
        this.remote = remote;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isRemote() {
        return this.remote;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
