/*
 * Shows a read-only screen of a room's media connection details, and lets the user change sound
 * pitch and reverb only when DebugConfig is enabled. onInitView binds the rows and click handlers.
 * onInitData fills the rows from RoomDebugData, whose fetchInfo asks the worker for live values,
 * and adds the volume level from VersionRequest. Choosing an item in the pitch or reverb dialog
 * stores the index in RoomDebugData, which forwards it to ChatRoomApi, and the row is redrawn from
 * the stored name. RoomDebugData keeps its state in static fields, so the screen shows whatever
 * was set before it opened.
 */
package chatroom.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import api.cpp.request.VersionRequest;

import chatroom.debug.model.PcsInfo;
import chatroom.debug.info.RoomDebugData;

import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.debug.widget.DebugItemView;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 房间调试信息界面
 */
public class RoomDebugInfoUI extends BaseActivity {

    /**
     * Each field is a labeled row from the layout, bound in onInitView; onInitData writes to them,
     * so they must be bound first.
     */
    private DebugItemView pcsAddress;
    private DebugItemView rtpPort;
    private DebugItemView rtmpChannel;
    private DebugItemView realPcsIp;
    private DebugItemView realCmdPort;
    private DebugItemView realRtpPort;
    private DebugItemView pcms;
    private DebugItemView realPvsIp;
    private DebugItemView realPvsPort;
    private DebugItemView volumeLevel;
    private DebugItemView soundPitch;
    private DebugItemView reverberation;

    @Override
    protected void onCreate(Bundle extras) {
        super.onCreate(extras);
        // The layout has to be set here because onInitView looks up every row by id inside it.
        setContentView(R.layout.ui_room_debug_info);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText("Room Debug");

        pcsAddress = (DebugItemView) findViewById(R.id.room_debug_pcs_address);
        rtpPort = (DebugItemView) findViewById(R.id.room_debug_rtp_port);
        rtmpChannel = (DebugItemView) findViewById(R.id.room_debug_rtmp_channel);
        volumeLevel = (DebugItemView) findViewById(R.id.room_debug_volume_level);

        soundPitch = (DebugItemView) findViewById(R.id.room_debug_sound_pitch);
        reverberation = (DebugItemView) findViewById(R.id.room_debug_reverberation);


        realPcsIp = (DebugItemView) findViewById(R.id.room_debug_real_pcs_ip);
        realCmdPort = (DebugItemView) findViewById(R.id.room_debug_real_cmd_port);
        realRtpPort = (DebugItemView) findViewById(R.id.room_debug_real_rtp_port);

        pcms = (DebugItemView) findViewById(R.id.room_debug_pcms);

        realPvsIp = (DebugItemView) findViewById(R.id.room_debug_real_pvs_ip);
        realPvsPort = (DebugItemView) findViewById(R.id.room_debug_real_pvs_port);

        // Only the pitch and reverb rows get click handlers; the other rows just display values.
        bindClickListeners();
    }

    @Override
    protected void onInitData() {
        // This is null until RoomDebugData.setInfo has stored a PcsInfo, and then every connection
        // row keeps its layout default; otherwise fetchInfo runs three worker requests before it
        // returns.
        PcsInfo info = RoomDebugData.fetchInfo();
        if (info != null) {
            // Configured address joined as ip:port.
            pcsAddress.setContent(info.pcsIp + ":" + info.pcsPort);
            rtpPort.setContent(String.valueOf(info.rtpPort));
            rtmpChannel.setContent(info.rtmpChannel);

            // The real values are written by fetchInfo from the worker's answers; if parsing
            // failed they keep what the cached PcsInfo already held.
            realPcsIp.setContent(info.realPcsIp);
            realCmdPort.setContent(String.valueOf(info.realCmdPort));
            realRtpPort.setContent(String.valueOf(info.realRtpPort));

            pcms.setContent(info.pcmsProxy);

        }

        // The volume level is shown even when no room info is cached.
        volumeLevel.setContent(VersionRequest.getVolumeLevel());

        // Both rows get content whatever the config says; the check below only changes their
        // visibility.
        refreshSoundPitch();
        refreshReverberation();

        // With DebugConfig disabled the pitch and reverb rows are hidden, so their dialogs can't
        // be opened from this screen.
        if (!DebugConfig.isEnabled()) {
            soundPitch.setVisibility(View.GONE);
            reverberation.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        soundPitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                // The dialog lists the same array that currentPitchName reads, so the tapped
                // position which is a valid index into it.
                builder.setItems(RoomDebugData.getPitchNames(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the index and applies it through ChatRoomApi before the refresh,
                        // so the row shows the choice just made.
                        RoomDebugData.setPitchIndex(which);
                        refreshSoundPitch();
                    }
                });
                builder.create().show();
            }
        });
        reverberation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                // Same flow as pitch, using the reverb names and the reverb index.
                builder.setItems(RoomDebugData.getReverbNames(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RoomDebugData.setReverbIndex(which);
                        refreshReverberation();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Reads the name at the stored index, which starts at 0 and goes back to 0 on
     * RoomDebugData.reset.
     */
    private void refreshSoundPitch() {
        soundPitch.setContent(RoomDebugData.currentPitchName());
    }

    private void refreshReverberation() {
        reverberation.setContent(RoomDebugData.currentReverbName());
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

}
