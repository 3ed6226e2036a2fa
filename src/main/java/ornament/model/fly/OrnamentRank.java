package ornament.model.fly;

public class OrnamentRank implements Comparable {

    public int priority;
    public int stage;
    public int count;

    public OrnamentRank(int priority, int stage, int count) {
        this.priority = priority;
        this.stage = stage;
        this.count = count;
    }

    /**
     * Priority 0 comes first, and two ranks of priority 0 are equal. Otherwise higher priority
     * comes first. Example: 5 against 2 gives -3.
     */
    public int compareRank(OrnamentRank rank) {
        if (priority == 0) {
            return rank.priority == 0 ? 0 : -1;
        }

        if (rank.priority == 0) {
            return 1;
        }

        return rank.priority - priority;
    }

    @Override
    public int compareTo(Object o) {
        OrnamentRank rank = (OrnamentRank) o;
        return compareRank(rank);
    }
}
