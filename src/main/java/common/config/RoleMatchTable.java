/*
 * Reads the "multi-random-match-description" XML config into a list of MatchScene entries, each
 * holding the MatchRole entries nested in it. load() empties the list and then walks the pull
 * parser. A "scene" start tag opens a new scene, and each following "role" tag appends a role to
 * it. The scene is added to the list only at its end tag. Reading stops at an element named like
 * the root.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.MatchRole;
import common.config.model.MatchScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoleMatchTable extends ConfigTable {
    private List<MatchScene> roleScenes = new ArrayList<>();

    public RoleMatchTable() {
    }

    @Override
    public String getName() {
        return "multi-random-match-description";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return roleScenes.size();
    }

    @Override
    protected void load(Object source) {
        // Clearing first makes a reload replace the scenes rather than append to them.
        roleScenes.clear();
        parseScenes((XmlPullParser) source);
    }

    private void parseScenes(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();

            // Null outside any scene element, so role tags outside a scene are ignored.
            MatchScene scene = null;
            MatchRole role;
            while (!"multi-random-match-description".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("scene")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String name = pullParser.getAttributeValue(null, "name");
                            // A missing scene id gives 0.
                            int id = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            // Each scene starts with its own empty role list, so roles never leak
                            // between scenes.
                            scene = new MatchScene(id, name, new ArrayList<>());
                        } else if (scene != null && pullParser.getName().equalsIgnoreCase("role")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String name = pullParser.getAttributeValue(null, "name");
                            int id = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            role = new MatchRole(id, name);
                            // Roles are kept in document order within their scene.
                            scene.getRoles().add(role);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("scene")) {
                            if (scene != null) {
                                // Scenes are added in document order when they close. A scene left
                                // open when an error stops the parse is dropped.
                                roleScenes.add(scene);
                                // Reset so that roles after this end tag are not attached to the
                                // closed scene.
                                scene = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            // Failures are printed and swallowed, keeping the scenes completed before the error.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
