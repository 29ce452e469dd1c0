package com.igexin.sdk.message;

import java.io.Serializable;

/** What the host's intent service is told about a popup: its style and the action a view leads to. */
public class GTPopupMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private EventProperties eventProperties;
    private GtAction action;

    public EventProperties getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(EventProperties eventProperties) {
        this.eventProperties = eventProperties;
    }

    public GtAction getAction() {
        return action;
    }

    public void setAction(GtAction action) {
        this.action = action;
    }

    /** The popup's style and the view the event came from. */
    public static class EventProperties implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String styleId;
        public final String styleName;
        public final String viewId;
        public final String viewText;

        public EventProperties(String styleId, String styleName, String viewId, String viewText) {
            this.styleId = styleId;
            this.styleName = styleName;
            this.viewId = viewId;
            this.viewText = viewText;
        }
    }

    /** What a click on a view does: its kind (a PopupMessage.PopupAction name), an intent or URL, and whether the popup closes. */
    public static class GtAction implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String actionType;
        private final String intent;
        private final String url;
        private final boolean closePopup;

        public GtAction(String actionType, String intent, String url, boolean closePopup) {
            this.actionType = actionType;
            this.intent = intent;
            this.url = url;
            this.closePopup = closePopup;
        }

        public String getActionType() {
            return actionType;
        }

        public String getIntent() {
            return intent;
        }

        public String getUrl() {
            return url;
        }

        public boolean isClosePopup() {
            return closePopup;
        }
    }
}
