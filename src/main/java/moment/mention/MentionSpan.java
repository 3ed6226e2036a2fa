package moment.mention;

public class MentionSpan {
}
