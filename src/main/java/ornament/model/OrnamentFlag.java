/*
 * Holds one boolean that is fixed when the object is built.
 */
package ornament.model;

public class OrnamentFlag {
    private boolean flag;
    public OrnamentFlag(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
