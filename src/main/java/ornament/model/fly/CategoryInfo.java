package ornament.model.fly;

public class CategoryInfo {
}
