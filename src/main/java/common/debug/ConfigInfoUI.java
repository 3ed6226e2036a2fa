package common.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.audio.mode.AudioModeLoader;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;
import common.ui.BrowserUI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigInfoUI extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_debug_config_info, container, false);
        // Every item uses this fragment as its click listener, so onClick has to cover each id.
        // The config table item also shows the MD5 of the config table file, computed when the
        // view is created.
        root.findViewById(R.id.debug_server_pref).setOnClickListener(this);
        root.findViewById(R.id.debug_common_pref).setOnClickListener(this);
        root.findViewById(R.id.debug_app_pref).setOnClickListener(this);
        root.findViewById(R.id.debug_user_pref).setOnClickListener(this);
        root.findViewById(R.id.debug_config_tables).setOnClickListener(this);
        root.findViewById(R.id.debug_regions).setOnClickListener(this);
        root.findViewById(R.id.debug_country_rules).setOnClickListener(this);
        root.findViewById(R.id.debug_audio_mode).setOnClickListener(this);

        ((DebugItemView) root.findViewById(R.id.debug_config_tables)).setContent(MD5Util.getFileMD5String(new File(AppUtils.getConfigTableFile())));
        DebugItemView audioModeView = (DebugItemView) root.findViewById(R.id.debug_audio_mode);
        // Any exception from the adapter chain, including a null along it, is caught and only
        // printed. In that case the audio mode item is left without content.
        try {
            audioModeView.setContent(AudioModeLoader.getAdapter().getAudioConfig().getToken() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.debug_server_pref:
                showServerPrefs();
                break;

            case R.id.debug_common_pref:
                showCommonPrefs();
                break;

            case R.id.debug_app_pref:
                showAppPrefs();
                break;

            case R.id.debug_user_pref:
                showUserPrefs();
                break;

            case R.id.debug_regions:
                openConfigFile(getActivity(), "regions.xml");
                break;

            case R.id.debug_country_rules:
                openConfigFile(getActivity(), "countryrules.xml");
                break;

            case R.id.debug_config_tables:
                openConfigFile(getActivity(), "configtables.xml");
                break;
            case R.id.debug_audio_mode:
                // An empty result means decryption failed, so nothing is opened.
                String decroptString = decryptAudioMode();
                if (!TextUtils.isEmpty(decroptString)) {
                    openAudioXml(decroptString);
                }
                break;

            default:
                break;
        }
    }

    private void showServerPrefs() {
        String title = String.format(getString(R.string.debug_shared_prefs_server), getActivity().getPackageName());
        // Unlike openConfigFile, this passes the formatted title, not a file URL, as BrowserUI's
        // second argument.
        BrowserUI.open(getActivity(), title, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    private void showCommonPrefs() {
        String title = String.format(getString(R.string.debug_shared_prefs_common), getActivity().getPackageName());
        BrowserUI.open(getActivity(), title, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    private void showAppPrefs() {
        String title = String.format(getString(R.string.debug_shared_prefs_app), getActivity().getPackageName());
        BrowserUI.open(getActivity(), title, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    private void showUserPrefs() {
        // A master id of zero or less is treated as not logged in. The user preference title also
        // takes the id as a second format argument.
        if (MasterManager.getMasterId() > 0) {
            String title = String.format(getString(R.string.debug_shared_prefs_user), getActivity().getPackageName(), MasterManager.getMasterId());
            BrowserUI.open(getActivity(), title, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
        } else {
            showToast("login first");
        }
    }

    private void openConfigFile(Context context, String name) {
        // Builds the URL from PathUtil's path for the name, for example regions.xml. Whether the
        // file exists is not checked.
        String url = "file://" + PathUtil.getFilePath(name);
        BrowserUI.open(context, url, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    private void openAudioXml(String str) {
        // The temp directory is ensured first so the write has a folder to go into. The text is
        // encoded with the platform default charset, and every call writes to the same
        // audioxml.xml path.
        StorageUtil.ensureDirExist(PathUtil.getTempDir());
        String path = PathUtil.getTempDir() + "/audioxml.xml";

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes());
        StorageUtil.write(path, byteArrayInputStream);

        String url = "file://" + path;
        BrowserUI.open(getActivity(), url, false, false, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    private String decryptAudioMode() {
        FileInputStream fis = null;
        try {
            String audioModePath;
            audioModePath = PathUtil.getFilePath("audiomode.xml");
            fis = new FileInputStream(new File(audioModePath));
            // Reads the whole file into memory in 1024-byte chunks until read returns -1.
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                boas.write(buf, 0, len);
            }
            byte[] orignalData = boas.toByteArray();
            // The AES key is the first 16 bytes of the auth key in the platform default charset,
            // and a shorter key is padded with zero bytes. For example, a 10-byte auth key fills
            // keys[0..9] and leaves keys[10..15] at 0. A null master or auth key throws, and the
            // catch below handles it.
            byte[] authKeyBytes = MasterManager.getMaster().getAuthKey().getBytes();
            byte[] keys = new byte[16];
            for (int i = 0; i < authKeyBytes.length && i < keys.length; i++) {
                keys[i] = authKeyBytes[i];
            }
            // The IV is the byte encoding of this constant string. The file is decrypted as AES in
            // CBC mode with PKCS5 padding, and the result is decoded as UTF-8.
            String IV = "0102030405060708";
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(keys, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] decryptedData = cipher.doFinal(orignalData);
            return new String(decryptedData, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed here on both the success and failure paths. An error while
            // closing is printed and does not change the result.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        // No messages are handled here.
        return false;
    }
}
