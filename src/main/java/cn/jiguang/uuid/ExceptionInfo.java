/*
 * Mutable pair of strings, both null until set. The setters replace the values without any checks.
 */
package cn.jiguang.uuid;

// Kind and description of a captured error.
public class ExceptionInfo {
    private String type;
    private String description;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
