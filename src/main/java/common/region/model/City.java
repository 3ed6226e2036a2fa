package common.region.model;

import common.data.model.RegionItem;

/**
 * A city of the regions table: its name and its city code.
 */
public class City implements RegionItem {
    private String name;
    private String code;

    public City(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
