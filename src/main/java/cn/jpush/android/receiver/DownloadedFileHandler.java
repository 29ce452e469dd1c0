package cn.jpush.android.receiver;

import cn.jpush.android.helper.Logger;

// A downloaded file is saved: the content type checkUrlContentType(url, true) kept for its address is taken off.
public class DownloadedFileHandler {
    public static void onFileSaved(String filePath, String url) {
        String contentType = ActionUtil.popContentType(url);
        Logger.d("f", filePath + " " + contentType);
    }
}
