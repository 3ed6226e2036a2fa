package search.data;

public class GroupSearchLoader {
}
