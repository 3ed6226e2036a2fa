package android.databinding;

import android.view.View;

import cn.velmeria.pengpeng.R;
import cn.velmeria.pengpeng.databinding.UiMusicRoomBigScreenBindingImpl;
import cn.velmeria.pengpeng.databinding.ViewMusicHeaderBindingImpl;

/**
 * Stand-in for the mapper that the data-binding compiler writes (the runtime is not served here):
 * it knows which layouts have a binding class, and the root tags ("layout/NAME_0") that mark
 * them.
 */
class DataBinderMapperImpl {
    private DataBinderMapperImpl() {
    }

    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.ui_music_room_big_screen) {
            return new UiMusicRoomBigScreenBindingImpl(component, view);
        }
        if (layoutId == R.layout.view_music_header) {
            return new ViewMusicHeaderBindingImpl(component, view);
        }
        return null;
    }

    static int getLayoutId(String tag) {
        if ("layout/ui_music_room_big_screen_0".equals(tag)) {
            return R.layout.ui_music_room_big_screen;
        }
        if ("layout/view_music_header_0".equals(tag)) {
            return R.layout.view_music_header;
        }
        return 0;
    }
}
