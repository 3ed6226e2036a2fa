package moment.video;

public class BaseVideoController {
}
