/*
 * Plain mutable holder that pairs a text string with the start and end offsets it spans.
 */
package common.widget.inputbox;

public class TextRange {

    public int start;
    public int end;
    public String text;

    public TextRange(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
