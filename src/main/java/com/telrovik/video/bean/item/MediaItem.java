package com.telrovik.video.bean.item;

/**
 * A recorded media item; here only its type, which the record screen returns as "mediaType".
 */
public class MediaItem {

    /**
     * Each type carries a fixed number, read back through getValue.
     */
    public enum MediaTypeEnum {
        UNKNOWN(0),
        VIDEO(1);

        private final int value;

        MediaTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
