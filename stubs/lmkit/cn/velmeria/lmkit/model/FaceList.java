// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the table of the built-in faces. Each face has a code of
// three characters that stands for it in text, and a picture (drawable face_b_<name>); the order is the panel's order.
package cn.velmeria.lmkit.model;

import com.torvedor.music.R;

public final class FaceList {
    private static final String[] FACE_NAMES = {
            "/wx", "/pz", "/se", "/fd", "/dy", "/ll", "/hx", "/bz", "/sj", "/dk",
            "/gg", "/fn", "/tp", "/cy", "/jy", "/ng", "/ku", "/lh", "/zk", "/tu",
    };

    private static final Integer[] THUMB_IDS = {
            R.drawable.face_b_weixiao, R.drawable.face_b_piezui, R.drawable.face_b_se, R.drawable.face_b_fadai,
            R.drawable.face_b_deyi, R.drawable.face_b_liulei, R.drawable.face_b_haixiu, R.drawable.face_b_bizui,
            R.drawable.face_b_shuijiao, R.drawable.face_b_daku, R.drawable.face_b_ganga, R.drawable.face_b_fanu,
            R.drawable.face_b_tiaopi, R.drawable.face_b_ciya, R.drawable.face_b_jingya, R.drawable.face_b_nanguo,
            R.drawable.face_b_ku, R.drawable.face_b_lenghan, R.drawable.face_b_zhuakuang, R.drawable.face_b_tu,
    };

    private FaceList() {
    }

    /** The faces' codes, as they stand in text. */
    public static String[] getFacenameStr() {
        return FACE_NAMES;
    }

    /** The faces' pictures, in the order of their codes. */
    public static Integer[] getThumbIds() {
        return THUMB_IDS;
    }

    /** The faces' pictures for the face panel. */
    public static Integer[] getBThumbIds() {
        return THUMB_IDS;
    }
}
