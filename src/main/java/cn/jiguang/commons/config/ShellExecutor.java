package cn.jiguang.commons.config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Runs a command of the device's shell and reads its first output lines. */
final class ShellExecutor {
    static Process startProcess(String[] cmd) {
        try {
            return Runtime.getRuntime().exec(cmd);
        } catch (Throwable e) {
            return null;
        }
    }

    static List<String> runCommand(String[] cmd, int maxLines) {
        List<String> lines = new ArrayList<>();
        Process process = startProcess(cmd);
        if (process == null) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while (lines.size() < maxLines && (line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Throwable ignored) {
        } finally {
            process.destroy();
        }
        return lines;
    }
}
