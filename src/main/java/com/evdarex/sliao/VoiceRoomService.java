package com.evdarex.sliao;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound while the user is in a voice room, so the process keeps running with the room's audio
 * when the app goes to the background.
 */
public class VoiceRoomService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
