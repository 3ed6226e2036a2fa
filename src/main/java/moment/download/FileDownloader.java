package moment.download;

public class FileDownloader {
}
