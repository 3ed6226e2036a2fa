/*
 * Builds a PetProfileTips record for each "pet" element in the "pet-page-profile-tips" XML config,
 * keyed by the pet's integer type. The "tips" elements nested inside a pet become PetTip entries
 * on that record. The pet being built is held in a local variable from its start tag to its end
 * tag. It is stored in the map only when that end tag is reached. load() does not clear the map,
 * so reloading overwrites matching types and keeps all others.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.PetProfileTips;
import common.config.model.PetTip;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PetProfileTipsTable extends ConfigTable {
    private SparseArray<PetProfileTips> pets = new SparseArray<>();

    public PetProfileTipsTable() {
    }

    @Override
    public String getName() {
        return "pet-page-profile-tips";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return pets.size();
    }

    @Override
    protected void load(Object obj) {
        parsePetTips((XmlPullParser) obj);
    }

    private void parsePetTips(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();
            PetTip tips;
            // Null outside any pet element, so a "tips" tag appearing outside a pet is ignored.
            PetProfileTips pet = null;
            String attr;
            while (!"pet-page-profile-tips".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String pname = pullParser.getName();
                        if (pname.equalsIgnoreCase("pet")) {
                            attr = pullParser.getAttributeValue(null, "type");
                            String petName = pullParser.getAttributeValue(null, "name");
                            pet = new PetProfileTips();
                            // With a missing type the record keeps whatever type PetProfileTips
                            // starts with; a non-numeric type throws and ends the parse.
                            if (!TextUtils.isEmpty(attr)) {
                                pet.setType(Integer.parseInt(attr));
                            }
                            pet.setName(petName);
                        } else if (pet != null && pname.equalsIgnoreCase("tips")) {
                            tips = new PetTip();
                            attr = pullParser.getAttributeValue(null, "key");
                            // Key and text are set only when non-empty, so absent attributes leave
                            // the PetTip's own defaults.
                            if (!TextUtils.isEmpty(attr)) {
                                tips.setKey(attr);
                            }
                            attr = pullParser.getAttributeValue(null, "text");
                            if (!TextUtils.isEmpty(attr)) {
                                tips.setText(attr);
                            }
                            pet.addTip(tips);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("pet")) {
                            if (pet != null) {
                                // Keyed by type, so a later pet with the same type replaces an
                                // earlier one. For example, two pets of type 2 leave only the
                                // second.
                                pets.put(pet.getType(), pet);
                                // Reset so that tips after this end tag are not attached to the
                                // finished pet.
                                pet = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Failures are printed and swallowed. A pet whose end tag was not reached before the
            // error is not stored.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
