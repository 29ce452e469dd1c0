/*
 * Merges one change into a stored peer list. The stored text is parsed, and a null text or null
 * parse result gives an empty list. The first entry whose key equals appId is found or appended,
 * and its value and state are overwritten.
 */
package cn.jiguang.config3;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.config2.ComponentInfo2;

// Updates the stored peer list: the entry of appId gets the new message (added when missing).
public class EntryUpdater {
    public static List<ComponentInfo2> updateEntries(String stored, String appId, String msg, int action) {
        List<ComponentInfo2> list = stored == null ? null : PeerUtils.parsePeers(stored);
        if (list == null) list = new ArrayList<>();
        ComponentInfo2 found = null;
        for (ComponentInfo2 info : list) {
            // A null appId never matches, so it always appends a new entry.
            if (info != null && appId != null && appId.equals(info.key)) {
                found = info;
                break;
            }
        }
        if (found == null) {
            found = new ComponentInfo2();
            found.key = appId;
            list.add(found);
        }
        found.value = msg;
        found.state = action;
        return list;
    }
}
