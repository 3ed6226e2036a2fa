package common.model;

/**
 * A banner of the room list: its link, its picture and resource type, its sort order and its
 * time window ("yyyy-MM-dd HH:mm:ss").
 */
public class BannerAd {
    private String url;
    private String picPath;
    private int resourceType;
    private int sortOrder;
    private String startTime;
    private String endTime;

    public String getUrl() {
        return url;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public static BannerAd parse(org.json.JSONObject json) {
        BannerAd ad = new BannerAd();
        ad.url = json.optString("url");
        ad.picPath = json.optString("pic_path");
        ad.resourceType = json.optInt("res_type");
        ad.sortOrder = json.optInt("sort_order");
        ad.startTime = json.optString("begin_dt");
        ad.endTime = json.optString("end_dt");
        return ad;
    }
}
