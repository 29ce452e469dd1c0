/*
 * Splits the aliases and tags carried by a list command into two groups, each picked by its own
 * string prefix, with the prefix removed. For each group that ends up non-empty, it updates the
 * shared e_2 instance with the group's aliases and the command's label and type. It then hands an
 * i or j callback the stripped lists, the type and the label through m.b. If entries match both
 * prefixes, both groups run for the same command, the first group before the second.
 */
package com.vivo.push.d;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.e_2;

import java.util.ArrayList;
import java.util.List;

final class h extends z {
    h(com.vivo.push.o command) {
        super(command);
    }

    @Override
    protected final void a(com.vivo.push.o command) {
        com.vivo.push.b.t listCommand = (com.vivo.push.b.t) command;
        List aliases = listCommand.d();
        List<String> tags = listCommand.e();
        List<String> firstAliases = new ArrayList<>();
        List<String> secondAliases = new ArrayList<>();
        List firstTags = new ArrayList<>();
        List secondTags = new ArrayList<>();
        int type = listCommand.h();
        String label = listCommand.g();
        String firstPrefix = XorStringCodec._se_v1("").intern();
        String secondPrefix = XorStringCodec._se_v1("").intern();
        // Sorts the entries by prefix and strips it
        if (aliases != null) {
            for (String entry : (List<String>) aliases) {
                // The second prefix is tested first, so an entry matching both goes only to the
                // second group. Entries matching neither prefix are dropped. replace removes every
                // occurrence of the prefix, not just the leading one.
                if (entry.startsWith(secondPrefix)) {
                    secondAliases.add(entry.replace(secondPrefix, ""));
                    continue;
                }
                if (entry.startsWith(firstPrefix)) {
                    firstAliases.add(entry.replace(firstPrefix, ""));
                }
            }
        }
        // A null tag list is skipped, just like a null alias list.
        if (tags != null) {
            for (String entry : tags) {
                if (entry.startsWith(secondPrefix)) {
                    secondTags.add(entry.replace(secondPrefix, ""));
                    continue;
                }
                if (entry.startsWith(firstPrefix)) {
                    firstTags.add(entry.replace(firstPrefix, ""));
                }
            }
        }
        if (firstAliases.size() > 0 || firstTags.size() > 0) {
            if (firstAliases.size() > 0) {
                e_2.a().b(firstAliases);
            }
            // When the first group has tags, 10000 is stored in place of the command's type. The
            // callback below still receives the original type.
            e_2.a().a(listCommand.g(), firstTags.size() > 0 ? 10000 : type);
            com.vivo.push.m.b(new i(this, type, firstAliases, firstTags, label));
        }
        if (secondAliases.size() > 0 || secondTags.size() > 0) {
            if (secondAliases.size() > 0) {
                e_2.a().c(secondAliases);
            }
            // Unlike the first group, this always stores the command's own type, even when tags
            // are present.
            e_2.a().a(listCommand.g(), type);
            com.vivo.push.m.b(new j(this, type, secondAliases, secondTags, label));
        }
    }
}
