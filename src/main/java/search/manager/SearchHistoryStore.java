package search.manager;

public class SearchHistoryStore {
}
