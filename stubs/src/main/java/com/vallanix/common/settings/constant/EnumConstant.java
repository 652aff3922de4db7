package com.vallanix.common.settings.constant;

/**
 * Stand-in for the outside settings constants shared by the settings pages and their backends.
 */
public class EnumConstant {
    /** Pages of the settings window. */
    public enum FRAGMENT_TYPE { SOUND_EQ, BT, WIFI }

    /** How the hour of a time is given: AM or PM in 12-hour mode, else 24-hour. */
    public enum TIME_TYPE { FORMAT_AM, FORMAT_PM, FORMAT_24 }

    public enum VERSION { OS, MCU, MPU, SPEECH }

    /** Volume kinds; each has the Android stream it is kept in. */
    public enum VOLUME_TYPE {
        MEDIA(3), VR(9), BT_PHONE(6), NAVI(11), NOTIFY(5);

        private final int mValue;

        VOLUME_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum AUTO_TIME_TYPE { GPS, NETWORK }

    public enum BRIGHTNESS_CONTROL { MANUAL, AUTO }

    /** Time zones, each with its zone id. */
    public enum TIME_ZONE {
        GMT("GMT"), LONDON("Europe/London"), BERLIN("Europe/Berlin"), MOSCOW("Europe/Moscow"),
        DUBAI("Asia/Dubai"), SHANGHAI("Asia/Shanghai"), TOKYO("Asia/Tokyo"), SYDNEY("Australia/Sydney"),
        NEW_YORK("America/New_York"), LOS_ANGELES("America/Los_Angeles");

        private final String mId;

        TIME_ZONE(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public enum DATE_DISPLAY { YYYY_MM_DD, DD_MM_YYYY, MM_DD_YYYY }

    public enum DTS_TYPE { NONE, NEO6, DTS_X }

    public enum NAVIGATION_BROADCAST { OFF, MIX, ONLY_NAVI }

    public enum PHONE_LINK_APP { CARPLAY, CARLIFE, ANDROID_AUTO, EASY_CONNECTION }

    public enum PHONE_LINK_CONNECT_TYPE { USB, WIFI }

    public enum SOUND_EFFECT_PATTERN { STANDARD, POP, ROCK, JAZZ, CLASSIC, CUSTOM }

    public enum SOUND_SOURCE_LOCATION { DRIVER, PASSENGER, ALL }

    public enum SPEED_COM_VOLUME { OFF, LOW, MIDDLE, HIGH }

    public enum STANDBY_DISPLAY { NONE, CLOCK, LOGO }

    public enum SYSTEM_LANGUAGE { ENGLISH, CHINESE, GERMAN }

    public enum UPDATE_TYPE { OS, MCU, MAP }

    public enum VR_DISPLAY { FULL, FLOAT }

    public enum WIFI_AP_ENCRYPTION_TYPE { OPEN, WPA2_PSK }

    public enum WIFI_AP_STATE { DISABLED, ENABLING, ENABLED, DISABLING, FAILED }
}
