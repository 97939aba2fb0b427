package com.sydavik.pennmedical;

/**
 * Holds the callback that NearbyView implements to hear of a map moved by the user.
 */
public class TouchableWrapper {
    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }
}
