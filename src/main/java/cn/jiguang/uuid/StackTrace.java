/*
 * Wraps a frame list and replaces null with an empty list. registers is never assigned, so
 * getRegisters returns null.
 */
package cn.jiguang.uuid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The frames of a stack, innermost last.
public class StackTrace {
    private final List<StackFrame> frames;
    private Map<String, String> registers;

    public StackTrace(List<StackFrame> frames) {
        this.frames = frames == null ? new ArrayList<StackFrame>() : frames;
    }

    public List<StackFrame> getFrames() {
        return frames;
    }

    public Map<String, String> getRegisters() {
        return registers;
    }
}
