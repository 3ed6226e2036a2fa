/*
 * Holds the fields of a thanks request for one pet: the pet id, a times value, and begin and end
 * bounds, all as longs except the id.
 */
package pet.model;

/**
 * 宠物一键答谢请求
 */
public class PetThanksRequest {
    private int petId;
    private long times;
    private long beginDt;
    private long endDt;

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public long getBeginDt() {
        return beginDt;
    }

    /**
     * Named setStartTime but writes beginDt, which getBeginDt returns.
     */
    public void setStartTime(long beginDt) {
        this.beginDt = beginDt;
    }

    public long getEndDt() {
        return endDt;
    }

    /**
     * Named setEndTime but writes endDt, read back through getEndDt.
     */
    public void setEndTime(long endDt) {
        this.endDt = endDt;
    }
}
