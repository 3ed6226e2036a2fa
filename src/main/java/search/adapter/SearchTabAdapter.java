package search.adapter;

public class SearchTabAdapter {
}
