package search.adapter;

public class GroupLabelAdapter {
}
