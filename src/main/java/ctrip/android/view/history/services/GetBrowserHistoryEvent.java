package ctrip.android.view.history.services;

import java.util.ArrayList;

/**
 * The pages visited, as the history service delivers them (newest first).
 */
public class GetBrowserHistoryEvent {
    public ArrayList<String> historyList = new ArrayList<>();
    public boolean success;
}
