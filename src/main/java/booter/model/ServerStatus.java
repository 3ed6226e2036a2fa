package booter.model;

/**
 * The server's own status report: a state (0 is normal), the text to show while it is not, and a
 * page that tells more.
 */
public class ServerStatus {
    private int serverState;
    private String recoverWord;
    private String url;

    public int getServerState() {
        return serverState;
    }

    public void setServerState(int serverState) {
        this.serverState = serverState;
    }

    public String getRecoverWord() {
        return recoverWord;
    }

    public void setRecoverWord(String recoverWord) {
        this.recoverWord = recoverWord;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
