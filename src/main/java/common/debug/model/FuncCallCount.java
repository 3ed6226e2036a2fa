package common.debug.model;

/**
 * How much one native function sent in an overspeed report: its name and the size it sent.
 */
public class FuncCallCount {
    public String funcName;
    public int size;
}
