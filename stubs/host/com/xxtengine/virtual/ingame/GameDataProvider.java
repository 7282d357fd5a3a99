// Stand-in for the host sandbox program's in-game data provider: screen capture is granted at once.
package com.xxtengine.virtual.ingame;

public class GameDataProvider {

    private static final GameDataProvider sInstance = new GameDataProvider();

    public static GameDataProvider getInstance() {
        return sInstance;
    }

    public void requestScreenCapture(ScreenRecordCallback callback) {
        callback.onSuccess();
    }

    public interface ScreenRecordCallback {
        void onSuccess();

        void onFailure();
    }
}
