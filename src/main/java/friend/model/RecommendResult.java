package friend.model;

public class RecommendResult {
}
