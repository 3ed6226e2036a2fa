package invitation.share;

public class BitmapBlurHelper {
}
