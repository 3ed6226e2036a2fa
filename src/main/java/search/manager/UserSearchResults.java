package search.manager;

public class UserSearchResults {
}
