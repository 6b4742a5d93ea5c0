package com.evdarex.sliao.util;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evdarex.sliao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room emotions. The emotion panel offers groups; sending a group sends one of its emotions
 * at random (the dice's six faces, the three hands of rock-paper-scissors; a plain face has
 * one). An emotion's id is its group's id × 100 + its number in the group, so 103 is the dice
 * showing three.
 */
public final class EmotionUtil {

    /**
     * A group of the emotion panel.
     */
    public static final class Group {
        private final long id;
        @StringRes
        private final int name;
        @DrawableRes
        private final int icon;
        private final long[] emotions;

        private Group(long id, @StringRes int name, @DrawableRes int icon, long[] emotions) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.emotions = emotions;
        }

        public long getId() {
            return id;
        }

        @StringRes
        public int getName() {
            return name;
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }

        /**
         * The ids of the emotions one of which is sent, at least one.
         */
        public long[] getEmotions() {
            return emotions.clone();
        }
    }

    /**
     * One emotion as a message or a seat shows it: its group's picture and its own name.
     */
    public static final class Emotion {
        private final long id;
        private final long groupId;
        @StringRes
        private final int name;
        @DrawableRes
        private final int icon;

        private Emotion(long id, long groupId, @StringRes int name, @DrawableRes int icon) {
            this.id = id;
            this.groupId = groupId;
            this.name = name;
            this.icon = icon;
        }

        public long getId() {
            return id;
        }

        public long getGroupId() {
            return groupId;
        }

        @StringRes
        public int getName() {
            return name;
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }
    }

    private static final Map<Long, Group> GROUPS = new LinkedHashMap<>();
    private static final Map<Long, Emotion> EMOTIONS = new LinkedHashMap<>();

    static {
        add(1, R.string.app_room_emotion_dice, R.drawable.app_room_emotion_dice,
                R.string.app_room_emotion_dice_1, R.string.app_room_emotion_dice_2, R.string.app_room_emotion_dice_3,
                R.string.app_room_emotion_dice_4, R.string.app_room_emotion_dice_5, R.string.app_room_emotion_dice_6);
        add(2, R.string.app_room_emotion_finger, R.drawable.app_room_emotion_finger,
                R.string.app_room_emotion_finger_1, R.string.app_room_emotion_finger_2, R.string.app_room_emotion_finger_3);
        add(3, R.string.app_room_emotion_happy, R.drawable.app_room_emotion_happy, R.string.app_room_emotion_happy);
        add(4, R.string.app_room_emotion_cry, R.drawable.app_room_emotion_cry, R.string.app_room_emotion_cry);
        add(5, R.string.app_room_emotion_clap, R.drawable.app_room_emotion_clap, R.string.app_room_emotion_clap);
        add(6, R.string.app_room_emotion_love, R.drawable.app_room_emotion_love, R.string.app_room_emotion_love);
        add(7, R.string.app_room_emotion_angry, R.drawable.app_room_emotion_angry, R.string.app_room_emotion_angry);
        add(8, R.string.app_room_emotion_good, R.drawable.app_room_emotion_good, R.string.app_room_emotion_good);
    }

    private EmotionUtil() {
    }

    private static void add(long groupId, @StringRes int name, @DrawableRes int icon, int... emotionNames) {
        long[] ids = new long[emotionNames.length];
        for (int i = 0; i < emotionNames.length; i++) {
            ids[i] = groupId * 100 + i + 1;
            EMOTIONS.put(ids[i], new Emotion(ids[i], groupId, emotionNames[i], icon));
        }
        GROUPS.put(groupId, new Group(groupId, name, icon, ids));
    }

    /**
     * The groups in the panel's order.
     */
    public static List<Group> getGroups() {
        return Collections.unmodifiableList(new ArrayList<>(GROUPS.values()));
    }

    /**
     * @return the group, null when there is none with that id
     */
    @Nullable
    public static Group getGroup(long groupId) {
        return GROUPS.get(groupId);
    }

    /**
     * @return the emotion, null when there is none with that id
     */
    @Nullable
    public static Emotion getEmotion(long emotionId) {
        return EMOTIONS.get(emotionId);
    }
}
