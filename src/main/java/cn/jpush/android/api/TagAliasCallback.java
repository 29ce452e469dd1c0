package cn.jpush.android.api;

import java.util.Set;

// The host app's callback for a tag/alias call: the result code with the alias and tags it was about.
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
