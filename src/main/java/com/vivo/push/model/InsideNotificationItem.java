package com.vivo.push.model;

/** A notification as the push service sends it: the message plus how its pictures are shown. */
public final class InsideNotificationItem extends UPSNotificationMessage {
    private boolean showBigPicOnMobileNet;

    public final boolean isShowBigPicOnMobileNet() {
        return this.showBigPicOnMobileNet;
    }

    public final void setShowBigPicOnMobileNet(boolean z) {
        this.showBigPicOnMobileNet = z;
    }

    public final void clearCoverUrl() {
        setCoverUrl(null);
    }

    public final void clearPurePicUrl() {
        setPurePicUrl(null);
    }
}
