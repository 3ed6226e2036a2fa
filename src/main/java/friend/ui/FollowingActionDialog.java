package friend.ui;

public class FollowingActionDialog {
}
