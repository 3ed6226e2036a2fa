// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a triple of values.
package cn.velmeria.lmkit.utils;

public class Combo3<V1, V2, V3> {
    private V1 v1;
    private V2 v2;
    private V3 v3;

    public Combo3(V1 v1, V2 v2, V3 v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    public V1 getV1() {
        return v1;
    }

    public V2 getV2() {
        return v2;
    }

    public V3 getV3() {
        return v3;
    }
}
