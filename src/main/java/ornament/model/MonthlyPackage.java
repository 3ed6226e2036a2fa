package ornament.model;

public class MonthlyPackage {
}
