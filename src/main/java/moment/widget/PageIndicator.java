package moment.widget;

public interface PageIndicator {
}
