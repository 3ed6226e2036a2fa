package common.data.model;

/**
 * An entry of the region picker: a province or a city, shown by its name.
 */
public interface RegionItem {
    String getName();
}
