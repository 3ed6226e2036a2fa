package ornament.adapter;

public class OrnamentPageAdapter {
}
