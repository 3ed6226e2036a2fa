package group.adapter;

public class GroupMessageAdapter {
}
