/*
 * Holds a suggestion's text and kind; only the text can be read, and it defaults to "".
 */
package search.model;

public class SearchSuggestion {
    private String text = "";

    private int kind;

    public SearchSuggestion() {}

    public SearchSuggestion(String text, int type) {
        this.text = text;
        this.kind = type;
    }

    public String getText() {
        return text;
    }

}
