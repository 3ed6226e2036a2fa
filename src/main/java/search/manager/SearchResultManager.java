package search.manager;

public class SearchResultManager {
}
