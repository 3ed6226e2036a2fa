package moment.mention;

public class MentionTarget {
}
