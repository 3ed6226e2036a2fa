package message.chat;

public class GroupMemberManager {
}
