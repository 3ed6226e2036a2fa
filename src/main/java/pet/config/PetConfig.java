/*
 * Holds one resource package's settings as plain fields (pkg id, name, pet level, price, token and
 * md5), each filled through a setter.
 */
package pet.config;

/**
 * 宠物资源包配置: one package per pet type (pkg id) and level, versioned by its token
 */
public class PetConfig {
    private int pkgId;
    private String pkgName;
    private int petLevel;
    /**
     * Has only a setter, so nothing outside this class reads the price back from it.
     */
    private int petPrice;
    private int token;
    /**
     * Kept as the string given; nothing in this class checks it against any file.
     */
    private String md5;

    public int getPkgId() {
        return pkgId;
    }

    public void setPkgId(int pkgId) {
        this.pkgId = pkgId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getPetLevel() {
        return petLevel;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public void setPetPrice(int petPrice) {
        this.petPrice = petPrice;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
