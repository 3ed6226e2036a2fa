package moment.download;

public interface DownloadCallback {
}
