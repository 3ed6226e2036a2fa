/*
 * Holds a labelled counter with a weight and a limit, ordered so that higher counts come first.
 */
package common.music.model;

public class SongStat implements Comparable {
    private String label;
    private int count;
    private int weight;
    private int limit;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Sorts in descending order: a count of 10 against 4 gives 4 - 10 = -6, so this entry sorts
     * first.
     */
    public int compareByCount(SongStat o) {
        return o.getCount() - count;
    }

    @Override
    public int compareTo(Object o) {
        return compareByCount((SongStat) o);
    }
}
