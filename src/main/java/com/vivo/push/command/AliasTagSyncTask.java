/*
 * Sorts the alias and tag strings of a StringListCommand into four buckets, updates locally stored
 * aliases or tag, reports a result code, and hands the buckets to an async runnable. Aliases are
 * handled before tags, and each group does nothing unless one of its buckets is non-empty.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.message.StringListCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 别名标签同步处理类
 */
final class AliasTagSyncTask extends PushClickTask {
    AliasTagSyncTask(PushCommand pushCommand) {
        super(pushCommand);
    }

    /**
     * Entries from the aliases list go to the local buckets and entries from the tags list go to
     * the pro buckets. Within each list the tag prefix is tested before the alias prefix, so an
     * entry matching both becomes a tag. An entry matching neither is dropped. String.replace
     * strips every occurrence of the prefix, not only the leading one.
     */
    @Override
    protected final void onExecute(PushCommand pushCommand) {
        StringListCommand stringListCommand = (StringListCommand)pushCommand;
        final List<String> aliases = stringListCommand.getAliases();
        final List<String> tags = stringListCommand.getTags();
        List<String> localAliases = new ArrayList<String>();
        List<String> localTags = new ArrayList<String>();
        List<String> proAliases = new ArrayList<String>();
        List<String> proTags = new ArrayList<String>();
        final int listType = stringListCommand.getType();
        final String requestId = stringListCommand.getLabel();
        String aliasPrefixLocal = XorStringCodec._se_v1("").intern();
        String tagPrefixLocal = XorStringCodec._se_v1("").intern();
        if (aliases != null) {
            for (String entry : aliases) {
                if (entry.startsWith(tagPrefixLocal)) {
                    localTags.add(entry.replace(tagPrefixLocal, ""));
                } else if (entry.startsWith(aliasPrefixLocal)) {
                    localAliases.add(entry.replace(aliasPrefixLocal, ""));
                }
            }
        }
        if (tags != null) {
            for (String str2 : tags) {
                if (str2.startsWith(tagPrefixLocal)) {
                    proTags.add(str2.replace(tagPrefixLocal, ""));
                } else if (str2.startsWith(aliasPrefixLocal)) {
                    proAliases.add(str2.replace(aliasPrefixLocal, ""));
                }
            }
        }
        // If proAliases holds anything, the reported code becomes 10000; otherwise it is the
        // command's type. For example, localAliases=[a] with empty proAliases reports listType.
        if (localAliases.size() > 0 || proAliases.size() > 0) {
            if (localAliases.size() > 0) {
                PushClientManager.getInstance().updateLocalAliases(localAliases);
            }
            PushClientManager.getInstance().notifyResult(stringListCommand.getLabel(), proAliases.size() > 0 ? 10000 : listType);
            TaskExecutor.executeAsync(new AliasSyncResultRunnable(this, listType, localAliases, proAliases, requestId));
        }
        if (localTags.size() > 0 || proTags.size() > 0) {
            // Only the first local tag is stored; any further local tags reach the runnable alone.
            if (localTags.size() > 0) {
                PushClientManager.getInstance().updateLocalTag(localTags.get(0));
            }
            PushClientManager.getInstance().notifyResult(stringListCommand.getLabel(), listType);
            TaskExecutor.executeAsync(new TagSyncResultRunnable(this, listType, localTags, proTags, requestId));
        }
    }
}
