package moment.refer;

public class ReferSpan {
}
