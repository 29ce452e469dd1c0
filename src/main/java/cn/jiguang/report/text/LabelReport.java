/*
 * Text report whose text is the label passed to the constructor, set once at construction.
 */
package cn.jiguang.report.text;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

public class LabelReport extends TextReport {
    public LabelReport(Context context, String label) {
        super(context, Hd0037a65._se_v1("").intern());
        setText(label);
    }
}
