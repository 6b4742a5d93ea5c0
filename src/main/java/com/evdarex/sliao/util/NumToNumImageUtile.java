/*
 * Turns numbers into bundled drawable ids: wealth and charm levels into level badges, and game
 * countdown seconds into digit pictures. Every lookup clamps its input into its table, so any int
 * gives a picture and none throws an index error. Level lookups share icon(), which puts three
 * levels on each badge, while the countdown lookups clamp the seconds straight into 0 to 9. The
 * singleton holds no state of its own; all tables are static.
 */
package com.evdarex.sliao.util;

import androidx.annotation.DrawableRes;

import com.evdarex.sliao.R;

/**
 * The bundled pictures for numbers: the wealth and charm level badges.
 */
public final class NumToNumImageUtile {
    /**
     * Five wealth badges, lowest first; the index is the level divided by LEVELS_PER_ICON.
     */
    private static final int[] WEALTH_ICONS = {
            R.drawable.app_ic_wealth_level_1, R.drawable.app_ic_wealth_level_2, R.drawable.app_ic_wealth_level_3,
            R.drawable.app_ic_wealth_level_4, R.drawable.app_ic_wealth_level_5};
    /**
     * Charm badges in the same order and layout as the wealth ones.
     */
    private static final int[] CHARM_ICONS = {
            R.drawable.app_ic_charm_level_1, R.drawable.app_ic_charm_level_2, R.drawable.app_ic_charm_level_3,
            R.drawable.app_ic_charm_level_4, R.drawable.app_ic_charm_level_5};
    /** Levels that share one badge. */
    private static final int LEVELS_PER_ICON = 3;

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile NumToNumImageUtile sInstance;

    private NumToNumImageUtile() {
    }

    public static NumToNumImageUtile getInstance() {
        // Checked once without the lock for speed, then again under it so two racing threads
        // create only one instance.
        if (sInstance == null) {
            synchronized (NumToNumImageUtile.class) {
                if (sInstance == null) {
                    sInstance = new NumToNumImageUtile();
                }
            }
        }
        return sInstance;
    }

    @DrawableRes
    public int getWealthLevelIcon(int level) {
        // For example, level 7 gives 7 / 3 = 2, the third wealth badge.
        return icon(WEALTH_ICONS, level);
    }

    @DrawableRes
    public int getCharmLevelIcon(int charmLevel) {
        return icon(CHARM_ICONS, charmLevel);
    }

    /**
     * Negative levels count as 0. Levels 0 to 2 give the first badge, 3 to 5 the second, and so on
     * up to 12, which gives 12 / 3 = 4, the last. Anything higher, such as 20 (20 / 3 = 6), is
     * held at index 4.
     */
    private static int icon(int[] icons, int level) {
        return icons[Math.min(Math.max(level, 0) / LEVELS_PER_ICON, icons.length - 1)];
    }

    /** The sing game's countdown digits, 0 to 9. */
    private static final int[] SING_NUM_ICONS = {
            R.mipmap.app_room_game_sing_num_0, R.mipmap.app_room_game_sing_num_1, R.mipmap.app_room_game_sing_num_2,
            R.mipmap.app_room_game_sing_num_3, R.mipmap.app_room_game_sing_num_4, R.mipmap.app_room_game_sing_num_5,
            R.mipmap.app_room_game_sing_num_6, R.mipmap.app_room_game_sing_num_7, R.mipmap.app_room_game_sing_num_8,
            R.mipmap.app_room_game_sing_num_9};
    /** The guess game's countdown digits, 0 to 9. */
    private static final int[] GUESS_NUM_ICONS = {
            R.mipmap.app_room_game_guess_num_0, R.mipmap.app_room_game_guess_num_1, R.mipmap.app_room_game_guess_num_2,
            R.mipmap.app_room_game_guess_num_3, R.mipmap.app_room_game_guess_num_4, R.mipmap.app_room_game_guess_num_5,
            R.mipmap.app_room_game_guess_num_6, R.mipmap.app_room_game_guess_num_7, R.mipmap.app_room_game_guess_num_8,
            R.mipmap.app_room_game_guess_num_9};

    /**
     * The sing game's countdown digit; seconds outside 0 to 9 show the nearest end.
     */
    @DrawableRes
    public int getSingGameNumIcon(int seconds) {
        // For example, 12 seconds gives min(12, 9) = 9, and -1 gives 0.
        return SING_NUM_ICONS[Math.min(Math.max(seconds, 0), SING_NUM_ICONS.length - 1)];
    }

    /**
     * The guess game's countdown digit; seconds outside 0 to 9 show the nearest end.
     */
    @DrawableRes
    public int getGuessGameNumIcon(int seconds) {
        return GUESS_NUM_ICONS[Math.min(Math.max(seconds, 0), GUESS_NUM_ICONS.length - 1)];
    }
}
