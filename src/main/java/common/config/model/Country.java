package common.config.model;

/**
 * A country of the country rules: its name, its phone code and the pinyin of its name, which
 * sorts it and keys its section.
 */
public class Country implements Comparable<Country> {
    private String name;
    private String code;
    private String pinyin;

    public Country(String name, String code, String pinyin) {
        this.name = name;
        this.code = code;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSortKey() {
        return pinyin;
    }

    @Override
    public int compareTo(Country other) {
        return String.valueOf(pinyin).compareTo(String.valueOf(other.pinyin));
    }
}
