package ornament.model.fly;

public class OrnamentState {
}
