// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a pair of values.
package cn.velmeria.lmkit.utils;

public class Combo2<V1, V2> {
    private V1 v1;
    private V2 v2;

    public Combo2(V1 v1, V2 v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    public V1 getV1() {
        return v1;
    }

    public V2 getV2() {
        return v2;
    }
}
