package ornament.adapter;

public class BubbleAdapter {
}
