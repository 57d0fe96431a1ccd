/* Stand-in for the TVBus engine's listener (a closed core that can't be had here). */
package com.zalmemex.engine;

public interface TVListener {
    void onInited(String status);
    void onQuit(String event);
    void onStart(String event);
    void onStop(String event);
    void onInfo(String event);
    void onPrepared(String event);
}
