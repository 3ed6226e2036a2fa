/*
 * Mutable holder filled through setters; the tag and the words stay null until they are set.
 */
package common.config.model;

/**
 * A group of search hot words under a tag.
 */
public class HotWordGroup {
    private String tag;
    private java.util.List<String> words;

    public String getTag() {
        return tag;
    }

    public java.util.List<String> getWords() {
        return words;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Writes the same tag field as setTag.
     */
    public void setKeyWord(String tag) {
        this.tag = tag;
    }

    /**
     * Stores the given list itself, so later changes to it show through getWords.
     */
    public void setWords(java.util.List<String> words) {
        this.words = words;
    }
}
