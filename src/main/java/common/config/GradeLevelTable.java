/*
 * Parses online-time grade bands from XML, with bounds in hours, and maps a minute count to a
 * grade, its title, the time left and its icons. load clears the list and the icon threshold, then
 * parseGrades reads "level" elements until it reaches a tag named "grade-levels-new". Lookups
 * convert each band's float hours to whole minutes by multiplying by 60 and truncating, and take
 * the first band whose [start, end) range holds the minute count. nextGrade and previousGrade link
 * bands whose bounds match exactly, and nextGradeTip combines them with minutesToNextGrade to
 * build localized text.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import common.config.model.GradeLevel;

/**
 * 等级配置表
 */
public class GradeLevelTable extends ConfigTable {

    /**
     * Grades in XML order; the first matching band wins.
     */
    private List<GradeLevel> grades = new ArrayList<>();
    /**
     * Level of the last entry flagged minLevelShowIcon="true", or 0 if none is flagged;
     * setSmallGradeIcon then uses 21 instead.
     */
    private int minShowIconLevel = 0;

    @Override
    public int getSize() {
        return grades.size();
    }

    @Override
    protected synchronized void load(Object data) {
        grades.clear();
        minShowIconLevel = 0;
        parseGrades((XmlPullParser) data);
    }

    private void parseGrades(XmlPullParser parser) {
        try {
            int event = parser.next();
            while (!"grade-levels-new".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("level")) {
                            String startInclude = parser.getAttributeValue(null, "startInclude");
                            String endNotInclude = parser.getAttributeValue(null, "endNotInclude");
                            String level = parser.getAttributeValue(null, "level");
                            String coins = parser.getAttributeValue(null, "coins");
                            String title = parser.getAttributeValue(null, "title");
                            String iconName = parser.getAttributeValue(null, "iconName");
                            String minLevelShowIcon = parser.getAttributeValue(null, "minLevelShowIcon");

                            // Bounds are hours as floats, defaulting to 0 and 1e9 when absent.
                            float startInt = 0f;
                            float endInt = 1000000000f;

                            if (!TextUtils.isEmpty(startInclude)) {
                                startInt = Float.parseFloat(startInclude);
                            }

                            if (!TextUtils.isEmpty(endNotInclude)) {
                                endInt = Float.parseFloat(endNotInclude);
                            }

                            int levelInt = 0;
                            if (!TextUtils.isEmpty(level)) {
                                levelInt = Integer.parseInt(level);
                            }

                            int coinsInt = 0;
                            if (!TextUtils.isEmpty(coins)) {
                                coinsInt = Integer.parseInt(coins);
                            }

                            //小于此等级不显示图片
                            if (!TextUtils.isEmpty(minLevelShowIcon) && minLevelShowIcon.equalsIgnoreCase("true")) {
                                // If several entries are flagged, the last one read wins.
                                minShowIconLevel = levelInt;
                            }

                            grades.add(new GradeLevel(levelInt, title, iconName, startInt, endInt, coinsInt));
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are only logged; grades read before the failure are kept.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setGradeText(TextView textView, int timeMinute, String prefix) {
        if (timeMinute < 0) return;

        if (prefix == null) prefix = "";

        if (grades == null || grades.isEmpty()) return;

        for (GradeLevel level : grades) {
            // Example: a start of 1.5 hours becomes 90 minutes, so timeMinute 90 falls in this
            // band and 89 does not.
            if (timeMinute >= (int) (level.getStart() * 60) && timeMinute < (int) (level.getEnd() * 60)) {
                textView.setText(prefix + "Lv." + level.getLevel());
                return;
            }
        }
    }

    public synchronized void setGradeLevelText(TextView textView, GradeLevel gradeLevel) {
        textView.setText("Lv." + gradeLevel.getLevel());
    }

    /**
     * Returns 0 for negative input, an empty table or no matching band, which cannot be told apart
     * from a real level 0.
     */
    public synchronized int gradeOf(int timeMinute) {
        if (timeMinute < 0) return 0;
        if (grades == null || grades.isEmpty()) return 0;

        for (GradeLevel level : grades) {
            if (timeMinute >= (int) (level.getStart() * 60) && timeMinute < (int) (level.getEnd() * 60)) {
                return level.getLevel();
            }
        }

        return 0;
    }

    /**
     * 获取等级名称
     */
    public synchronized String gradeNameOf(int timeMinute) {
        GradeLevel level = findGrade(timeMinute);
        if (level == null) return "";

        String name = level.getTitle();
        // Returns the first run of CJK unified ideographs in the title, or the whole title if
        // there is none.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(name);

        if (m.find()) {
            return m.group();
        } else {
            return name;
        }
    }

    /**
     * No negative guard here, so negative minutes match no band unless a band starts below 0.
     */
    public synchronized GradeLevel findGrade(int timeMinute) {
        if (grades == null || grades.isEmpty()) return null;

        for (GradeLevel level : grades) {
            if (timeMinute >= (int) (level.getStart() * 60) && timeMinute < (int) (level.getEnd() * 60)) {
                return level;
            }
        }

        return null;
    }

    public synchronized GradeLevel previousGrade(int timeMinute) {
        GradeLevel grade = findGrade(timeMinute);
        if (grade == null) return null;

        GradeLevel previous = null;
        for (GradeLevel candidate : grades) {
            // Float bounds are compared exactly, so only bands with identical parsed boundaries
            // are linked.
            if (candidate.getEnd() == grade.getStart()) {
                previous = candidate;
                break;
            }
        }

        return previous;
    }

    public synchronized GradeLevel nextGrade(int timeMinute) {
        GradeLevel grade = findGrade(timeMinute);

        if (grade == null) return null;

        GradeLevel nextGrade = null;
        for (GradeLevel candidate : grades) {
            if (grade.getEnd() == candidate.getStart()) {
                nextGrade = candidate;
                break;
            }
        }

        return nextGrade;
    }

    public synchronized GradeLevel findGradeById(int id) {
        // Returns an empty GradeLevel rather than null, both for an empty table and for an unknown
        // id.
        if (grades == null || grades.isEmpty()) return new GradeLevel();

        for (GradeLevel grade : grades) {
            if (grade.getLevel() == id) {
                return grade;
            }
        }

        return new GradeLevel();
    }

    public void setGradeIcon(ImageView imageView, TextView textView, int level) {
        setGradeIconWithStyle(imageView, textView, level, false);
    }

    public void setGradeIconWithStyle(ImageView imageView, TextView textView, int level, boolean isGirlStyle) {
        // The int is looked up with findGrade, that is, as a minute count.
        GradeLevel grade = findGrade(level);
        setGradeIconWithStyle(imageView, textView, grade, isGirlStyle);
    }

    public void setGradeIcon(ImageView imageView, TextView textView, GradeLevel grade) {
        setGradeIconWithStyle(imageView, textView, grade, false);
    }

    public void setGradeIconWithStyle(ImageView imageView, TextView textView, GradeLevel grade, boolean isGirlStyle) {
        String tips = grade != null ? grade.getTitle() : "";
        int level = grade != null ? grade.getLevel() : 0;

        int id = grade != null
                ? ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isGirlStyle ? grade.getNewIconName(level) : grade.getIconName())
                : 0;
        // Level 0, including a null grade, forces the level-0 drawable and the text "暂无等级"
        // whatever icon the grade names.
        if (level == 0) {
            id = isGirlStyle ? R.drawable.icon_online_level_0_0_new : R.drawable.icon_online_level_0;
            tips = "暂无等级";
        }

        // Covers names that resolve to no drawable.
        if (id == 0) {
            id = isGirlStyle ? R.drawable.icon_online_level_0_0_new : R.drawable.icon_online_level_0;
        }

        imageView.setImageResource(id);

        if (textView != null) {
            textView.setText(tips);
        }
    }

    /**
     * 距离下一等级所需分钟数，未达到最高等级的情况
     */
    public synchronized int minutesToNextGrade(int timeMinute) {
        if (timeMinute < 0) return 0;
        if (grades == null || grades.isEmpty()) return 0;

        // Stays 0 when no band holds the value. Example: for band [1,2) hours and timeMinute 100,
        // the result is 120 - 100 = 20.
        int remindGrade = 0;
        for (GradeLevel level : grades) {
            if (timeMinute >= (int) (level.getStart() * 60) && timeMinute < (int) (level.getEnd() * 60)) {
                remindGrade = (int) (level.getEnd() * 60) - timeMinute;
                break;
            }
        }
        return remindGrade;
    }

    public synchronized String nextGradeTip(Context context, int timeMinute) {
        int remindGrade = minutesToNextGrade(timeMinute);

        String tips;
        GradeLevel nextGrade = nextGrade(timeMinute);
        // No band starts where the current one ends, so the grade is treated as the top one.
        if (nextGrade == null) {
            tips = context.getString(R.string.common_next_grade_days_hours_max_level);
        } else {
            // Example: 59 minutes uses the minutes text; 150 shows 2 hours, rounded down; 1500
            // shows 1 day 1 hour; 2880 shows 2 days with the days-only text.
            if (remindGrade < 60) {
                tips = String.format(context.getString(R.string.common_next_grade_tip_minutes), remindGrade);
            } else if (remindGrade < 60 * 24) {
                tips = String.format(context.getString(R.string.common_next_grade_tip), remindGrade / 60);
            } else {
                int days = remindGrade / (60 * 24);
                int hours = (remindGrade % (60 * 24)) / 60;

                if (hours == 0) {
                    tips = String.format(context.getString(R.string.common_next_grade_days_tip), String.valueOf(days));
                } else {
                    tips = String.format(context.getString(R.string.common_next_grade_days_hours_tip), String.valueOf(days), String.valueOf(hours));
                }
            }
        }

        return tips;
    }

    public void setSmallGradeIcon(ImageView iv, int grade) {
        // Only grades at or above the threshold get a "small_"-prefixed icon. Otherwise id 0 is
        // set, which leaves the view with no image; the int argument is looked up as minutes.
        int level = minShowIconLevel > 0 ? minShowIconLevel : 21;

        GradeLevel gradeLevel = findGrade(grade);
        int id = gradeLevel != null && gradeLevel.getLevel() >= level && !TextUtils.isEmpty(gradeLevel.getIconName()) ? ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "small_" + gradeLevel.getIconName()) : 0;
        iv.setImageResource(id);
    }


    @Override
    public String getName() {
        return "grade-levels-new";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
