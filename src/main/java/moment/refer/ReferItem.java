package moment.refer;

public class ReferItem {
}
