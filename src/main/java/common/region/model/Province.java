package common.region.model;

import common.data.model.RegionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the regions table: its name and cities, the city picked first, whether a place
 * name shows the province before the city, and whether a lookup by city name skips it.
 */
public class Province implements RegionItem {
    private String name;
    private List<City> cities = new ArrayList<>();
    private City defaultCity;
    private boolean prefix;
    private boolean excludedFromCityLookup;

    public Province(String name, boolean prefix, boolean excludedFromCityLookup) {
        this.name = name;
        this.prefix = prefix;
        this.excludedFromCityLookup = excludedFromCityLookup;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    public City getDefaultCity() {
        return defaultCity;
    }

    public void setDefaultCity(City defaultCity) {
        this.defaultCity = defaultCity;
    }

    public boolean needsPrefix() {
        return prefix;
    }

    public boolean isExcludedFromCityLookup() {
        return excludedFromCityLookup;
    }
}
