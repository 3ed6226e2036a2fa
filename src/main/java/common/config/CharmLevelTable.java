/*
 * Loads charm level bands from an XML pull parser and maps a charm value to a level, a title or an
 * icon drawable. load clears the list, then parseLevels appends one CharmGrade per "level" element
 * in document order until the parser reaches a tag named "charm-levels". Every lookup scans that
 * list linearly. findLevelByCharm takes the first band whose [start, end) range holds the value,
 * and findLevelById matches the level number; the text and icon setters build on one or both. load
 * and the list-scanning methods are synchronized on the instance, so a reload does not interleave
 * with a scan.
 */
package common.config;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.config.model.CharmGrade;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 魅力等级配置表
 */
public class CharmLevelTable extends ConfigTable {

    /**
     * Grades in XML order; because lookups return the first match, overlapping bands resolve to
     * the earlier entry.
     */
    private List<CharmGrade> charmLevels = new ArrayList<>();
    /**
     * Level of the last entry flagged minLevelShowIcon="true". It stays 0 when no entry is
     * flagged, and load resets it.
     */
    private int minShowIconLevel = 0;

    @Override
    public int getSize() {
        return charmLevels.size();
    }

    @Override
    protected synchronized void load(Object data) {
        charmLevels.clear();
        minShowIconLevel = 0;
        parseLevels((XmlPullParser) data);
    }

    private void parseLevels(XmlPullParser parser) {
        try {
            // The loop ends at the first event whose tag name is "charm-levels" in any case, so
            // the parser is expected to arrive already positioned on the opening tag; the loop
            // then stops at the closing tag.
            int event = parser.next();
            while (!"charm-levels".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("level")) {
                            String startInclude = parser.getAttributeValue(null, "startInclude");
                            String endNotInclude = parser.getAttributeValue(null, "endNotInclude");
                            String maleTitle = parser.getAttributeValue(null, "male-title");
                            String femaleTitle = parser.getAttributeValue(null, "female-title");
                            String maleIconName = parser.getAttributeValue(null, "male-icon");
                            String femaleIconName = parser.getAttributeValue(null, "female-icon");
                            String level = parser.getAttributeValue(null, "level");
                            String minLevelShowIcon = parser.getAttributeValue(null, "minLevelShowIcon");

                            // A level with neither bound covers every charm from 0 up to
                            // 999999998.
                            int startInt = 0;
                            int endInt = 999999999;

                            if (!TextUtils.isEmpty(startInclude)) {
                                // A non-numeric value throws NumberFormatException; the catch-all
                                // below logs it and stops parsing, keeping only the levels added
                                // before it.
                                startInt = Integer.parseInt(startInclude);
                            }

                            if (!TextUtils.isEmpty(endNotInclude)) {
                                endInt = Integer.parseInt(endNotInclude);
                            }

                            int levelInt = 0;
                            if (!TextUtils.isEmpty(level)) {
                                levelInt = Integer.parseInt(level);
                            }

                            //小于此等级不显示图片
                            if (!TextUtils.isEmpty(minLevelShowIcon) && minLevelShowIcon.equalsIgnoreCase("true")) {
                                minShowIconLevel = levelInt;
                            }

                            charmLevels.add(new CharmGrade(levelInt,
                                    maleTitle,
                                    femaleTitle,
                                    maleIconName,
                                    femaleIconName,
                                    startInt,
                                    endInt));
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are only logged; the table keeps whatever levels were read before the
            // failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first band that holds charm: style 2 shows the female title, any other style the
     * male title. Negative charm, an empty table or no matching band leave the text unchanged.
     * Example: with bands [0,60) and [60,200), charm 60 picks the second band.
     */
    public synchronized void setCharmText(TextView textView, long charm, int style) {
        if (charm < 0) return;

        if (charmLevels == null || charmLevels.isEmpty()) return;

        for (CharmGrade charmLevel : charmLevels) {
            if (charm >= charmLevel.getStart() && charm < charmLevel.getEnd()) {
                if (style == 2) {
                    textView.setText(charmLevel.getFemaleTitle());
                } else {
                    textView.setText(charmLevel.getMaleTitle());
                }
                return;
            }
        }
    }

    public void setCharmTextWithPrefix(TextView textView, long charm, String prefix) {
        if (prefix == null) prefix = "";
        // levelOf always yields a level, so the text is never blank. Example: a null prefix with
        // charm in a level-2 band gives "Lv.2".
        textView.setText(prefix + "Lv." + levelOf(charm));
    }

    public void setCharmIcon(ImageView imageView, long charm, int style) {
        setCharmIconWithStyle(imageView, charm, style, false);
    }

    public void setCharmIconWithStyle(ImageView imageView, long charm, int style, boolean isGirlStyle) {
        if (imageView == null) {
            return;
        }

        setLevelIconWithStyle(imageView, levelOf(charm), style, isGirlStyle);
    }

    public void setCharmIconWithMinLevel(ImageView imageView, long charm, int style, int minLevel) {
        if (imageView == null) {
            return;
        }

        // A flagged level above 0 overrides whatever minLevel the caller passed.
        if (minShowIconLevel > 0) {
            minLevel = minShowIconLevel;
        }

        int level = levelOf(charm);
        // Example: with minShowIconLevel 5 and a charm that maps to level 3, the icon is cleared.
        if (level >= minLevel) {
            // The icon set here is then replaced by the "icon_"-prefixed drawable below. If no
            // grade or drawable is found, the id stays 0 and the icon set here is kept.
            setLevelIcon(imageView, level, style);

            CharmGrade grade = findLevelById(level);
            int id = 0;
            if (grade != null) {
                // Style 1 uses the male icon name, every other style the female one.
                if (style == 1) {
                    id = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "icon_" + grade.getMaleIcon());
                } else {
                    id = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "icon_" + grade.getFemaleIcon());
                }
            }
            if (id != 0) {
                imageView.setImageResource(id);
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public void setLevelIcon(ImageView imageView, int level, int style) {
        setLevelIconWithStyle(imageView, level, style, false);
    }

    public void setLevelIconWithStyle(ImageView imageView, int level, int style, boolean isGirlStyle) {
        if (imageView == null) {
            return;
        }

        CharmGrade grade = findLevelById(level);
        // The same female level-0 drawable is the default for every style; it is also used when
        // the name lookup below returns 0.
        int id = isGirlStyle ? R.drawable.charm_grade_female_level_0_new : R.drawable.charm_grade_female_level_0;
        if (grade != null) {
            if (style == 1) {
                id = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isGirlStyle ? grade.getMaleIconNew() : grade.getMaleIcon());
            } else {
                id = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isGirlStyle ? grade.getFemaleIconNew() : grade.getFemaleIcon());
            }
        }

        if (id == 0) {
            id = isGirlStyle ? R.drawable.charm_grade_female_level_0_new : R.drawable.charm_grade_female_level_0;
        }
        imageView.setImageResource(id);
    }

    /**
     * findLevelByCharm never returns null (empty table, match, or last entry), so this call cannot
     * fail on a missing grade.
     */
    private int levelOf(long charm) {
        return findLevelByCharm(charm).getLevel();
    }

    public synchronized CharmGrade findLevelByCharm(long charm) {
        // Negative charm is treated as 0.
        if (charm < 0) charm = 0;
        if (charmLevels == null || charmLevels.isEmpty()) {
            // With no table loaded, a built-in level 0 band covering [0,60) is returned instead of
            // null.
            return new CharmGrade(0, "", "", "charm_grade_male_level_0", "charm_grade_female_level_0", 0L, 60L);
        }

        for (CharmGrade level : charmLevels) {
            if (charm >= level.getStart() && charm < level.getEnd()) {
                return level;
            }
        }

        // Charm above every band, or inside a gap between bands, falls back to the last entry.
        // Example: bands ending at 1000 and charm 5000 give the last level.
        return charmLevels.get(charmLevels.size() - 1);
    }

    public synchronized CharmGrade findLevelById(int id) {
        // Returns null when no entry has that level number, so callers must check the result.
        if (charmLevels == null || charmLevels.isEmpty()) return null;

        for (CharmGrade level : charmLevels) {
            if (level.getLevel() == id) {
                return level;
            }
        }

        return null;
    }

    /**
     * The next band is the one whose start equals the current band's end exactly, so bands must
     * touch. Example: for current band [60,200), the band starting at 200 is returned. The result
     * is null when no band holds charm or when the current band is the top one.
     */
    public synchronized CharmGrade findNextLevelByCharm(long charm) {
        if (charm < 0) charm = 0;
        if (charmLevels == null || charmLevels.isEmpty()) return null;

        CharmGrade tempLevel = null;
        for (CharmGrade level : charmLevels) {
            if (charm >= level.getStart() && charm < level.getEnd()) {
                tempLevel = level;
                break;
            }
        }

        if (tempLevel == null) return null;
        for (CharmGrade level : charmLevels) {
            if (level.getStart() == tempLevel.getEnd()) {
                return level;
            }
        }

        return null;
    }

    @Override
    public String getName() {
        // Name under which the XML section is identified; parseLevels stops on the same tag name.
        return "charm-levels";
    }

    @Override
    public int getType() {
        // Declares XML data, matching load's cast of its argument to an XmlPullParser.
        return TYPE_XML;
    }
}
