/*
 * Keeps profile label state in static fields shared across the app: every label from the config
 * table, category groups keyed by id, search labels, and the current user's labels with a snapshot
 * of them. loadAllLabels fills the config lists; loadMyLabels parses the user's labelSign JSON and
 * matches each entry by name against allLabels, so it should run after loadAllLabels to reuse
 * config objects. The UI edits myLabels in place, and the two diff methods compare it with
 * originalLabels to find what changed. syncLabels sends both differences to UserApi.setUserLabel.
 */
package profile.label2;

import android.content.Context;
import android.text.TextUtils;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.config.model.LabelGroup;
import common.config.model.LabelItem;
import common.config.SearchUserLabelTable;
import common.config.UserLabelTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.data.LabelInfo;
import profile.data.LabelRef;

public class LabelManager {
    /**
     * Refilled by loadAllLabels from the UserLabelTable categories; searched by name and category
     * tag.
     */
    public static List<LabelInfo> allLabels = new ArrayList<>();
    /**
     * Maps category id to its group; read by getLabelColor and addCustomLabel. loadAllLabels adds
     * or overwrites entries but never clears the map, so groups from an earlier load remain.
     */
    public static HashMap<String, LabelGroup> labelColors = new HashMap<>();
    /**
     * Filled from SearchUserLabelTable; getCustomLabels hands out this same list.
     */
    public static ArrayList<LabelInfo> customLabels = new ArrayList<>();
    /**
     * The user's working label list, changed by the UI and by addCustomLabel.
     */
    public static List<LabelInfo> myLabels = new ArrayList<>(0);
    /**
     * Snapshot from loadMyLabels that the diff methods compare myLabels against.
     */
    public static List<LabelInfo> originalLabels = new ArrayList<>();

    public static void loadMyLabels() {
        myLabels = getUserLabels(MasterManager.getMasterId());
        // A separate list holding the same objects, so adding to or removing from myLabels leaves
        // the snapshot unchanged while unchanged entries still match by reference.
        originalLabels = new ArrayList<>(myLabels);
    }

    public static void clearMyLabels() {
        // Only myLabels is emptied; originalLabels keeps its snapshot, so hasPendingChanges then
        // reports every original label as changed.
        myLabels.clear();
    }

    public static void loadAllLabels() {
        allLabels.clear();
        customLabels.clear();
        new ArrayList<>();
        UserLabelTable configTable = ConfigTableManager.getConfigTable(UserLabelTable.class);
        SearchUserLabelTable searchUserLabelTable = ConfigTableManager.getConfigTable(SearchUserLabelTable.class);
        // If either table is missing, both lists stay empty after the clears above.
        if (configTable != null && searchUserLabelTable != null) {
            List<LabelItem> searchItemList = new ArrayList(searchUserLabelTable.getLabels());
            Iterator it = searchItemList.iterator();

            while (it.hasNext()) {
                LabelItem labelItem = (LabelItem) it.next();
                LabelInfo labelinfo = new LabelInfo();
                // A search label without a group keeps an unset category tag and title.
                if (labelItem.getGroup() != null) {
                    labelinfo.setCategoryTag(labelItem.getGroup().getId());
                    labelinfo.setLabelTitle(labelItem.getGroup().getName());
                }
                labelinfo.setLabelTag(labelItem.getId());
                labelinfo.setLabelName(labelItem.getName());
                customLabels.add(labelinfo);
            }

            List<LabelGroup> labelGroups = new ArrayList(configTable.getCategories());
            Iterator labelGroupsIt = labelGroups.iterator();

            while (labelGroupsIt.hasNext()) {
                LabelGroup labelgroup = (LabelGroup) labelGroupsIt.next();
                labelColors.put(labelgroup.getId(), labelgroup);
                List<LabelItem> labelItemList = labelgroup.getLabels();

                for (int i = 0; i < labelItemList.size(); ++i) {
                    LabelItem labelItem = labelItemList.get(i);
                    LabelInfo labelinfo = new LabelInfo();
                    labelinfo.setCategoryTag(labelgroup.getId());
                    labelinfo.setLabelTitle(labelgroup.getName());
                    labelinfo.setLabelTag(labelItem.getId());
                    labelinfo.setLabelName(labelItem.getName());
                    // A non-numeric category tag throws here
                    Integer.valueOf(labelinfo.getCategoryTag());
                    allLabels.add(labelinfo);
                }
            }

        }
    }

    public static int getLabelColor(String categoryId) {
        // Example: a known category id gives its group's color; an unknown "9999" (the tag
        // createAddLabel uses) gives -657931; any other unknown id gives -1.
        return labelColors != null && labelColors.get(categoryId) != null ? labelColors.get(categoryId).getColor() : ("9999".equals(categoryId) ? -657931 : -1);
    }

    public static List<LabelInfo> getLabelsOfModule(String module) {
        List<LabelInfo> list = new ArrayList();
        Iterator it = allLabels.iterator();

        while (it.hasNext()) {
            LabelInfo labelInfo = (LabelInfo) it.next();
            // Calling module.equals means a null module throws rather than matching nothing.
            if (module.equals(labelInfo.getCategoryTag())) {
                list.add(labelInfo);
            }
        }
        return list;
    }

    public static List<LabelInfo> getCustomLabels() {
        // Returns the shared static list itself, so changes by the caller change it here too.
        return customLabels;
    }

    public static List<String> getConfigIds() {
        List<String> list = new ArrayList();
        new ArrayList();
        UserLabelTable userLabelTable = ConfigTableManager.getConfigTable(UserLabelTable.class);
        // A missing table gives null rather than an empty list, so callers must check.
        if (userLabelTable == null) {
            return null;
        } else {
            List configList = userLabelTable.getCategories();

            LabelGroup labelgroup;
            // The update clause adds each group's id after the body fetches it; no categories
            // gives an empty list.
            for (Iterator configIt = configList.iterator(); configIt.hasNext(); list.add(labelgroup.getId())) {
                labelgroup = (LabelGroup) configIt.next();
            }

            return list;
        }
    }

    public static String getConfigName(String sId) {
        UserLabelTable table = ConfigTableManager.getConfigTable(UserLabelTable.class);
        if (table == null) {
            return null;
        } else {
            // Linear search for the first group whose id equals sId; null if none matches.
            Iterator tableGroupList = table.getCategories().iterator();

            LabelGroup labelGroup;
            do {
                if (!tableGroupList.hasNext()) {
                    return null;
                }

                labelGroup = (LabelGroup) tableGroupList.next();
            } while (!sId.equals(labelGroup.getId()));

            return labelGroup.getName();
        }
    }

    public static LabelInfo findOrCreateLabel(LabelRef labelRef) {
        Iterator it = allLabels.iterator();

        while (it.hasNext()) {
            LabelInfo labelInfo = (LabelInfo) it.next();
            // Matches by name only and returns the first hit in allLabels order, whatever its
            // category; with no match a new LabelInfo is built from the reference and is not added
            // to allLabels.
            if (labelRef.getLabelName().equals(labelInfo.getLabelName())) {
                return labelInfo;
            }
        }

        return new LabelInfo(labelRef);
    }

    public static List<LabelInfo> getUserLabels(int userId) {
        List<LabelInfo> list = new ArrayList();
        List<LabelRef> labels = parseUserLabels(userId);
        // Both a null result (no sign or bad JSON) and an empty one give an empty list.
        if (labels != null && labels.size() > 0) {
            for (int i = 0; i < labels.size(); ++i) {
                LabelInfo label = findOrCreateLabel(labels.get(i));
                if (label != null) {
                    list.add(label);
                }
            }

            return list;
        } else {
            return list;
        }
    }

    public static List<LabelRef> parseUserLabels(int userId) {
        List<LabelRef> labelRefList = new ArrayList();
        // Expects a JSON array such as [{"colour":"3","label":"Music"}], which gives one LabelRef
        // with category tag "3" and name "Music".
        String labelSign = UserCardLoader.getUserCard(userId, null).getLabelSign();
        // A null or empty sign returns null, not an empty list.
        if (TextUtils.isEmpty(labelSign)) {
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(labelSign);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LabelRef labelRef = new LabelRef();
                    labelRef.setCategoryTag(jsonObject.getString("colour"));
                    labelRef.setLabelName(jsonObject.getString("label"));
                    labelRefList.add(labelRef);
                }

                return labelRefList;
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or any malformed entry throws, and the whole list is dropped as
                // null.
                return null;
            }
        }
    }

    public static boolean hasUserLabels(int userId) {
        List<LabelRef> userLabels = parseUserLabels(userId);
        return userLabels != null && userLabels.size() > 0;
    }

    public static boolean containsLabel(String labelName) {
        // Compares exact names; the first match returns true, and an entry with a null name
        // throws.
        if (myLabels == null) {
            return false;
        } else {
            Iterator it = myLabels.iterator();

            LabelInfo labelInfo;
            do {
                if (!it.hasNext()) {
                    return false;
                }

                labelInfo = (LabelInfo) it.next();
            } while (!labelInfo.getLabelName().equals(labelName));

            return true;
        }
    }

    public static List<LabelInfo> getMyLabels() {
        // Replaces a null list with a new empty one, so callers always get a non-null list.
        return myLabels != null ? myLabels : (myLabels = new ArrayList());
    }

    public static LabelInfo createAddLabel() {
        LabelInfo labelInfo = new LabelInfo();
        // The "9999" tag has its own fallback color in getLabelColor.
        labelInfo.setCategoryTag("9999");
        labelInfo.setLabelName(AppUtils.getContext().getString(R.string.profile_my_custom_label));
        return labelInfo;
    }

    public static void setMyLabels(List<LabelInfo> list) {
        // Keeps the caller's list itself and leaves originalLabels as it was, so diffs still
        // compare with the snapshot from loadMyLabels.
        myLabels = list;
    }

    public static int getMyLabelCount() {
        return myLabels == null ? 0 : myLabels.size();
    }

    public static float[] buildCornerRadii(Context context, float cornerRadius) {
        // dp2px converts the dp radius to pixels; the same value then fills all eight entries.
        int radius = ViewHelper.dp2px(context, cornerRadius);
        return new float[]{(float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius, (float) radius};
    }

    public static void addCustomLabel(String labelName) {
        try {
            LabelRef labelRef = new LabelRef();
            String[] colorIds = labelColors.keySet().toArray(new String[0]);
            // Picks a random category; with an empty map nextInt(0) throws, the catch below
            // swallows it, and no label is added and no message is sent.
            String colorId = colorIds[(new Random()).nextInt(colorIds.length)];
            LabelGroup group = labelColors.get(colorId);
            if (group != null) {
                labelRef.setCategoryTag(group.getId());
                labelRef.setLabelName(labelName);
                LabelInfo labelInfo = new LabelInfo(labelRef);
                // Added only to myLabels, not allLabels, so it shows up as a difference from the
                // snapshot.
                labelInfo.setSelected(true);
                myLabels.add(labelInfo);
            }

            // Sent whenever no exception was thrown, even if no label was added.
            MessageProxy.sendMessage(40030051);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncLabels() {
        // The first argument holds labels in myLabels but not in originalLabels, the second those
        // in originalLabels but not in myLabels. Example: original [A,B] and mine [B,C] send [C]
        // and [A]. originalLabels is not updated here, so changes stay pending until loadMyLabels
        // runs again.
        UserApi.setUserLabel(labelsToJson(getRemovedLabels()), labelsToJson(getAddedLabels()));
    }

    public static boolean hasPendingChanges() {
        // True when the two lists differ in either direction.
        return getRemovedLabels().size() != 0 || getAddedLabels().size() != 0;
    }

    private static List<LabelInfo> getAddedLabels() {
        if (originalLabels != null && myLabels != null) {
            List<LabelInfo> list = new ArrayList(originalLabels);
            // Returns the labels in the snapshot that are no longer in myLabels; removeAll matches
            // with LabelInfo.equals.
            list.removeAll(myLabels);
            return list;
        } else {
            return new ArrayList();
        }
    }

    private static List<LabelInfo> getRemovedLabels() {
        if (originalLabels != null && myLabels != null) {
            List<LabelInfo> addedLabels = new ArrayList(myLabels);
            // Returns the labels in myLabels that were not in the snapshot.
            addedLabels.removeAll(originalLabels);
            return addedLabels;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Each label becomes an object with "label", "colour" (its category id) and "module" (its
     * selected flag); any JSONException returns an empty array, dropping every entry.
     */
    private static JSONArray labelsToJson(List<LabelInfo> list) {
        try {
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject;
            for (Iterator it = list.iterator(); it.hasNext(); jsonArray.put(jsonObject)) {
                LabelInfo label = (LabelInfo) it.next();
                jsonObject = new JSONObject();
                jsonObject.put("label", label.getLabelName());
                jsonObject.put("colour", label.getCategoryId());
                jsonObject.put("module", label.getSelectedFlag());
            }

            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
