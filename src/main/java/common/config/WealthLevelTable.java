/*
 * Maps a wealth value to a level row read from an XML section, where each row covers the half-open
 * range from startInclude to endNotInclude and has a level number, title and icon name. load
 * rebuilds the rows in file order along with the minimum icon level; the lookups scan that list
 * and share the object's lock with load, so none sees a half-built list. Next and previous levels
 * are found by matching range edges, and the other methods turn a row into label text, an upgrade
 * hint or an icon.
 */
package common.config;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.config.model.ConfigRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 【财富等级配置】
 *
 */
public class WealthLevelTable extends ConfigTable {
    /**
     * 等级配置
     */
    private List<ConfigRow> levels;
    /**
     * 第一个显示等级图标的等级(包括这个等级)
     */
    private int iconMinLevel = 0;

    public WealthLevelTable() {
        levels = new ArrayList<>();
    }

    @Override
    public int getSize() {
        return levels.size();
    }

    @Override
    protected synchronized void load(Object data) {
        XmlPullParser parser = (XmlPullParser) data;
        levels.clear();
        iconMinLevel = 0;

        parseLevels(parser);
    }

    private void parseLevels(XmlPullParser parser) {
        int type;
        try {
            type = parser.next();
            while (!"wealth-levels".equalsIgnoreCase(parser.getName())) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("level")) {
                            String strStart = parser.getAttributeValue(null, "startInclude");
                            String strEnd = parser.getAttributeValue(null, "endNotInclude");
                            String title = parser.getAttributeValue(null, "title");
                            String strLevel = parser.getAttributeValue(null, "level");
                            String iconName = parser.getAttributeValue(null, "iconName");
                            String strIconLevel = parser.getAttributeValue(null, "minLevelShowIcon");

                            int start = (TextUtils.isEmpty(strStart)) ? 0 : Integer.parseInt(strStart);
                            // An absent end defaults to 999999999, so such a row takes every
                            // wealth from its start up to that value.
                            int end = (TextUtils.isEmpty(strEnd)) ? 999999999 : Integer.parseInt(strEnd);
                            int level = (TextUtils.isEmpty(strLevel)) ? 0 : Integer.parseInt(strLevel);
                            // The last level flagged minLevelShowIcon="true" wins. load resets
                            // iconMinLevel to 0, so it stays 0 if a new file has no
                            // flag.
                            if (!TextUtils.isEmpty(strIconLevel) && strIconLevel.equalsIgnoreCase("true"))
                                iconMinLevel = level;

                            ConfigRow record = new ConfigRow(level, start, end, title, iconName);
                            levels.add(record);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户/主播的等级
     */
    public void setLevelText(TextView textView, long wealth, String identify) {
        // Example: identify "VIP " and a wealth in level 7 give "VIP Lv.7"; a null prefix adds
        // nothing.
        textView.setText((identify == null ? "" : identify) + "Lv." + getLevel(wealth));
    }

    /**
     * 设置用户/主播的等级
     */
    public void setLevelText(TextView textView, ConfigRow row) {
        textView.setText("Lv." + row.getLevel());
    }

    /**
     * 根据财富值获取用户的等级
     */
    public synchronized int getLevel(long wealth) {
        return findLevel(wealth).getLevel();
    }

    /**
     * 根据财富值获取等级配置
     */
    public synchronized ConfigRow findLevel(long wealth) {
        if (wealth < 0) wealth = 0;
        if (levels == null || levels.isEmpty()) {
            // With no rows loaded, a fallback row of level 0 covering 0 to 60 is returned, so
            // getLevel yields 0 rather than failing.
            return new ConfigRow(0, 0, 60, "", "");
        }
        // Rows are checked in file order, so with overlapping ranges the first listed wins; the
        // fallback below is the last row in file order, not necessarily the highest level.
        for (ConfigRow level : levels) {
            if (wealth >= level.getStart() && wealth < level.getEnd())
                return level;
        }
        //不能均命中时，返回最后一个
        return levels.get(levels.size() - 1);
    }

    public synchronized ConfigRow getLevelByNumber(int num) {
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        for(ConfigRow record : levels) {
            if (record.getLevel() == num) {
                return record;
            }
        }
        return null;
    }

    public synchronized String getChineseTitle(int wealth) {
        ConfigRow conf = findLevel(wealth);
        String chinese = conf.getTitle();
        // Keeps only the first run of CJK ideographs in the title: "Lv3骑士" gives "骑士", and a title
        // without any is returned whole.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(chinese);
        if (m.find()) {
            chinese = m.group();
        }
        return chinese;
    }

    public synchronized String getUpgradeTip(Context context, long wealth) {
        String title;
        if (wealth < 0) {
            wealth = 0;
        }
        // Null means there are no rows, wealth lies in no row, or its row has no successor; in
        // each case the max-level text is returned at once.
        ConfigRow nextLevel = getNextLevel(wealth);
        if (nextLevel == null) {
            return context.getResources().getString(R.string.profile_wealth_upgrade_max_level);
        } else {
            title = context.getString(R.string.profile_wealth_no);
        }
        long tipWealth = 0;
        long nextWealth = 0;
        if (levels != null && !levels.isEmpty()) {
            /**
             * 计算距下一等级还差的财富值
             */
            for (ConfigRow level : levels) {
                // Example: rows [0,60) A, [60,200) B, [200,500) C and wealth 100 give tipWealth
                // 100 and nextWealth 200, which lands in C, so the title becomes C. With wealth 30
                // the gap is 30 and B is found, but it is replaced below by the normal title.
                if (wealth >= level.getStart() && wealth < level.getEnd()) {
                    tipWealth = level.getEnd() - wealth;
                    nextWealth = wealth + tipWealth;
                    break;
                }
            }
            /**
             * 下等级称号
             */
            for (ConfigRow level : levels) {
                if (nextWealth >= level.getStart() && nextWealth < level.getEnd()) {
                    title = level.getTitle();
                    break;
                }
            }
        }

        /**
         * 财富值低于60时显示普通称号，否则显示下一等级称号
         */
        String currentTitle;
        if (wealth < 60) {
            currentTitle = context.getString(R.string.profile_wealth_normal);
        } else {
            currentTitle = title+"级";
        }

        // The format string receives the remaining gap first and the title second.
        return String.format(Locale.getDefault(), context.getString(R.string.profile_wealth_upgrade_tip), tipWealth, currentTitle);
    }

    /**
     * 获取下一个等级
     *
     * @param wealth 用户的当前财富值
     * @return 下一个等级
     */
    public synchronized ConfigRow getNextLevel(long wealth) {
        if (wealth < 0) wealth = 0;
        ConfigRow currentRecord = null;
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        for (ConfigRow level : levels) {
            // Same first-match rule as findLevel, but wealth outside every row gives null instead
            // of the last row.
            if (wealth >= level.getStart() && wealth < level.getEnd()) {
                currentRecord = level;
                break;
            }
        }
        if (currentRecord == null) return null;

        for (ConfigRow level : levels) {
            // The next level is the row starting exactly where the current one ends, so a gap
            // between rows means no next level. Example: wealth 100 in [60,200) returns the row
            // starting at 200.
            if (level.getStart() == currentRecord.getEnd())
                return level;
        }
        //不能均命中时，返回null
        return null;
    }

    /**
     * 获取上一个等级
     *
     * @param wealth 用户的当前财富值
     * @return 前一个等级
     */
    public synchronized ConfigRow getPreviousLevel(long wealth) {
        //找到我的等级
        ConfigRow myRecord = findLevel(wealth);
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        if (myRecord == null) return null;

        for (ConfigRow level : levels) {
            // The previous level is the row ending exactly where this one starts, so the lowest
            // row gives null; since findLevel falls back to the last row, wealth beyond every
            // range yields the row before that last one.
            if (level.getEnd() == myRecord.getStart()) {
                return level;
            }
        }
        //不能均命中时，返回null
        return null;
    }

    /**
     * 设置用户的等级图标到控件
     *
     * @param imageView ImageView控件
     * @param wealth    用户财富值
     * @param minLevel  可见的最小等级
     */
    public void setLevelIcon(ImageView imageView, long wealth, int minLevel) {
        if (imageView == null) {
            return;
        }
        // A positive iconMinLevel from the file overrides the caller's minimum. Example:
        // iconMinLevel 5, a caller minimum of 3 and a wealth at level 4 clear the icon.
        if (iconMinLevel > 0) minLevel = iconMinLevel;
        ConfigRow conf = findLevel(wealth);
        if (conf == null || conf.getLevel() < minLevel || TextUtils.isEmpty(conf.getIconName())) {   //未达到等级，无icon显示
            imageView.setImageResource(0);
            return;
        }
        // Icons are drawables named small_ plus the row's icon name, resolved by name at run time.
        String iconName = "small_" + conf.getIconName();
        int imageResId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), iconName);
        imageView.setImageResource(imageResId);
    }

    /**
     * Unlike the wealth overload, no minimum level applies: the icon of whichever row has this
     * level number is shown.
     */
    public void setLevelIcon(ImageView imageView, int curLevel) {
        ConfigRow conf = getLevelByNumber(curLevel);
        String iconName = "small_" + conf.getIconName();
        int imageResId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), iconName);
        imageView.setImageResource(imageResId);
    }

    @Override
    public String getName() {
        return "wealth-levels";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
