package ornament.core;

public class FlyPartManager {
}
