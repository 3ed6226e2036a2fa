package cn.velmeria.withu.model;

/**
 * The accompany value between the master and another user.
 */
public class AccompanyInfo {
    private int accompanyValue;

    public AccompanyInfo(int accompanyValue) {
        this.accompanyValue = accompanyValue;
    }

    public int getAccompanyValue() {
        return accompanyValue;
    }
}
