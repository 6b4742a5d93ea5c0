package com.evdarex.datacenter.utils;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the data layer keeps its files, all under the app's internal files dir.
 */
public final class PathUtil {
    private static final String VOICE_ROOM_RECORD_PREFIX = "voice_room_";

    private PathUtil() {
    }

    /**
     * Where the app's bundled "app/install" assets are copied to.
     */
    public static String getInstalledPath() {
        return PathUtils.join(PathUtils.getInternalAppFilesPath(), "install");
    }

    public static String generateAudioIdentifyDebugPath() {
        return mkdirs(PathUtils.join(PathUtils.getInternalAppCachePath(), "audio_identify_debug"));
    }

    /**
     * A new file for recording the room's audio, named after the room and the time.
     */
    public static String generateVoiceRoomAudioRecordFilePath(long roomId) {
        return PathUtils.join(mkdirs(getVoiceRoomRecordDir()),
                VOICE_ROOM_RECORD_PREFIX + roomId + "_" + System.currentTimeMillis() + ".aac");
    }

    public static Iterable<String> getAllVoiceRoomAudioRecordFilePaths() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(getVoiceRoomRecordDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(VOICE_ROOM_RECORD_PREFIX)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private static String getVoiceRoomRecordDir() {
        return PathUtils.join(PathUtils.getInternalAppCachePath(), "voice_room_record");
    }

    private static String mkdirs(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
