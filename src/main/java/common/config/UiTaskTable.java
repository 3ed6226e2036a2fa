/*
 * Reads task groups and their tasks from nested XML into UiTaskGroup objects, filtering some out
 * as it goes. A group start tag opens a group unless its id is 3. Task start tags inside an open
 * group become TaskItem objects unless their ctype is 0 or 10001. The group end tag commits the
 * open group. After the loop every committed group gets onParsed, and getGroups hands out a copy
 * of the list.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.TaskItem;
import common.config.model.UiTaskGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 任务配置表
 */
public class UiTaskTable extends ConfigTable {
    /**
     * Holds only committed groups, in document order, and is cleared at the start of each load.
     */
    private List<UiTaskGroup> uiTasks = new ArrayList<>();

    @Override
    public String getName() {
        return "ui-tasks";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return uiTasks.size();
    }

    @Override
    protected void load(Object source) {
        uiTasks.clear();
        parseUiTasks((XmlPullParser) source);
    }

    private void parseUiTasks(XmlPullParser xpp) {
        try {
            // Null outside a group and inside a skipped group with id 3. This makes that group's
            // tasks get dropped, and its end tag adds nothing.
            UiTaskGroup taskGroup = null;
            int eventType = xpp.next();
            while (!"ui-tasks".equalsIgnoreCase(xpp.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String name = xpp.getName();
                        if (name.equalsIgnoreCase("group")) {
                            String idStr = xpp.getAttributeValue(null, "id");
                            String groupName = xpp.getAttributeValue(null, "name");
                            int id = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            // 跳过 id 为 3 的分组
                            if (id != 3) {
                                taskGroup = new UiTaskGroup(id, groupName);
                            }
                        } else if (null != taskGroup && name.equalsIgnoreCase("task")) {
                            String taskIdStr = xpp.getAttributeValue(null, "id");
                            String taskTypeStr = xpp.getAttributeValue(null, "type");
                            String taskOrderStr = xpp.getAttributeValue(null, "order");
                            String taskName = xpp.getAttributeValue(null, "name");
                            String taskCoins = xpp.getAttributeValue(null, "coins");
                            String startVersionStr = xpp.getAttributeValue(null, "min-ver");
                            String endVersionStr = xpp.getAttributeValue(null, "max-ver");
                            String contentTypeStr = xpp.getAttributeValue(null, "ctype");

                            // contentType starts at -1 rather than 0 so that a task without ctype
                            // is kept. Every other number defaults to 0 when absent or empty.
                            int taskId = 0, taskType = 0, taskOrder = 0, startVersion = 0, endVersion = 0,
                                    contentType = -1;
                            if (!TextUtils.isEmpty(taskIdStr)) {
                                taskId = Integer.parseInt(taskIdStr);
                            }
                            if (!TextUtils.isEmpty(taskTypeStr)) {
                                taskType = Integer.parseInt(taskTypeStr);
                            }
                            if (!TextUtils.isEmpty(taskOrderStr)) {
                                taskOrder = Integer.parseInt(taskOrderStr);
                            }
                            if (!TextUtils.isEmpty(startVersionStr)) {
                                startVersion = Integer.parseInt(startVersionStr);
                            }
                            if (!TextUtils.isEmpty(endVersionStr)) {
                                endVersion = Integer.parseInt(endVersionStr);
                            }

                            if (!TextUtils.isEmpty(contentTypeStr)) {
                                contentType = Integer.parseInt(contentTypeStr);
                            }

                            // For example, ctype="0" or ctype="10001" drops the task, while
                            // ctype="5" or no ctype keeps it. The content type serves only this
                            // filter and is not stored on the item.
                            if (contentType != 0 && contentType != 10001) {
                                TaskItem taskItem = new TaskItem(taskId, taskType);
                                taskItem.setName(taskName);
                                taskItem.setOrder(taskOrder);
                                // The coins attribute is stored as the raw string, which is null
                                // when absent.
                                taskItem.setCoins(taskCoins);
                                taskItem.setMinVersion(startVersion);
                                taskItem.setMaxVersion(endVersion);
                                taskGroup.addTask(taskItem);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equalsIgnoreCase("group")) {
                            if (null != taskGroup) {
                                // Committing on the end tag and then resetting to null keeps tasks
                                // that come after the group from attaching to it.
                                uiTasks.add(taskGroup);
                                taskGroup = null;
                            }
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }

            // Runs only when the whole section parsed. If an exception stops the loop, no group
            // gets onParsed.
            for (UiTaskGroup taskGroupItem : uiTasks) {
                taskGroupItem.onParsed();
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
     * Returns a new list on each call, so callers can reorder or remove entries without touching
     * the table. The group objects themselves are shared.
     */
    public List<UiTaskGroup> getGroups() {
        return new ArrayList<>(uiTasks);
    }
}
