/*
 * A plain holder for a pop entry: id, type, name, icon URL, description, button text and a
 * visibility flag. Each field has a getter and a setter, and there is no other logic.
 */
package task.pop;

public class TaskPopInfo {
    private int id;
    private int type;
    private String name;
    private String iconUrl;
    private String description;
    private String buttonText;
    /**
     * Stays false until setVisible(true) is called.
     */
    private boolean visible;

    // Getters and Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
