/*
 * Collects the business-level constants of the bluetooth module. These are enums for sync
 * progress, connection status, call state, bluetooth power state and the page indices used as
 * window-manager keys. There is also a static table that translates integer connection codes from
 * the lower layer into ConnectionStatus, plus timeout limits for quick operations. The other
 * contracts use these enums as parameter and type arguments; for example, the paired view reports
 * ConnectionStatus, and the call, music and general window managers are typed on FRAGMENT_INDEX.
 */
package com.vallanix.bpresenter.bluetooth.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * $ BusinessConstants
 * $ 作用描述: 业务相关常量
 */
public class BusinessConstants {
    /**
     * 同步状态
     */
    public enum SyncState {
        /**
         * 同步中
         */
        SYNCHRONIZING,
        /**
         * 同步完成
         */
        SUCCESSED,
        /**
         * 同步失败
         */
        FAILED,
        /**
         * 同步被打断
         */
        INTERRUPTED,
        /**
         * 就绪
         */
        READY,
        /**
         * 不可用
         */
        DISABLE
    }

    /**
     * 连接状态
     */
    public enum ConnectionStatus {
        /**
         * 正在断开
         */
        DISCONNECTING,
        /**
         * 已断开连接
         */
        DISCONNECTED,
        /**
         * 正在连接
         */
        CONNECTING,
        /**
         * 已连接
         */
        CONNECTED,
        /**
         * 成功connected/disconnected
         */
        SUCCESSED,
        /**
         * 失败
         */
        FAILED,
        /**
         * 连接失败
         */
        CONNECT_FAILED,
        /**
         * 配对失败
         */
        PAIR_FAILED,
        /**
         * 不支持的设备
         */
        NOT_SUPPORT,
        /**
         * 支持一个连接设备
         */
        SUPPORT_ONE_DEVICE,
        /*
         已经连接在公版上
         */
        ALREADY_CONNECTED,
        /*
         已经连接在两台手机上
         */
        ALREADY_CONNECTED_TWO_DEVICE,
        /*
         默认未连接状态，表示不需要进度条加载
         */
        READY
    }
    /**
     * 底层连接状态值与连接状态的映射
     */
    public static Map<Integer, ConnectionStatus> ConnectionStatusMap = new HashMap<Integer, ConnectionStatus>(10);
    static {
        // The static block fills the table once, when the class is loaded. A code that is not
        // listed here makes get return null rather than a status, so any caller translating a raw
        // code needs its own fallback for unknown values.
        ConnectionStatusMap.put(140, ConnectionStatus.CONNECTED);
        ConnectionStatusMap.put(120, ConnectionStatus.CONNECTING);
        ConnectionStatusMap.put(110, ConnectionStatus.DISCONNECTED);
        ConnectionStatusMap.put(125, ConnectionStatus.DISCONNECTING);
        // A second code also maps to CONNECTED, so the table is many-to-one. Looking up a code
        // from CONNECTED in reverse would give either 140 or 150, not a single answer.
        ConnectionStatusMap.put(150, ConnectionStatus.CONNECTED);
    }

    /**
     * 快速操作超时上限时间
     */
    public final static int N_QUCKOP_TIMEOUT = 5 * 30;
    /**
     * 快速操作超时上限时间——播放/暂停
     */
    public final static int N_QUCKOP_TIMEOUT_PLAY_PAUSE = 5 * 2;


    /**
     * Activity 模块
     */
    public enum APP_MODULE {
        /**
         * 蓝牙电话模块
         */
        BTPHONE,

        /**
         * 蓝牙音频模块
         */
        BTAUDIO
    }

    /**
     * 蓝牙连接状态
     */
    public enum CONNECTION_STATE {
        /**
         * 连接
         */
        STATE_CONNECTED,

        /**
         * 断开
         */
        STATE_DISCONNECTED,

        /**
         * 连接通话中的状态
         */
        STATE_CALLING
    }

    /**
     * 通话状态
     */
    public enum CALL_STATE {

        /**
         * 来电
         */
        INCOMING,

        /**
         * 去电
         */
        OUTGOING,

        /**
         * 接通
         */
        ACTIVE,

        /**
         * 通话(保持第二路）
         */
        MULTIPARTY,

        /**
         * 来电(保持第二路)
         */
        MULTIPARTY_INCOMING,
        /**
         * 挂断通话
         */
        END
    }

    /**
     * 电话蓝牙音频Fragment索引
     */
    public enum FRAGMENT_INDEX {
        /**
         * 联系人Fragment
         */
        CONTACTS,
        /**
         * 收藏夹Fragment
         */
        FAVORITES,
        /**
         * 通话日志Fragment
         */
        CALLLOG,
        /**
         * 短信Fragment
         */
        MAP,
        /**
         * 拨号Fragment
         */
        DIAL_PAD,
        /**
         * 设置Fragment
         */
        SETTINGS,
        /**
         * 通话Fragment
         */
        CALL,
        /**
         * 配对Fragment
         */
        PAIR,
        /**
         * 扫描Fragment
         */
        SCAN,
        /**
         * 蓝牙音频Fragment
         */
        A2DP,

        /**
         * These state-named constants share the FRAGMENT_INDEX type with the page entries above.
         * Any window manager typed on FRAGMENT_INDEX accepts them wherever it accepts a page
         * index.
         */
        BT_POWEROFF,

        HFP_CONNECTED,

        HFP_DISCONNECTED,
        A2DP_CONNECTED,


        A2DP_DISCONNECTED,

        /**
         * Last constant of the enum, so values() has 16 entries: ten page entries from CONTACTS to
         * A2DP, then the six state-named ones from BT_POWEROFF to here.
         */
        SETTINGS_DISCONNECTED
    }


    /**
     * 蓝牙电源状态类型
     */
    public enum BTStateType {
        /**
         * 关闭中
         */
        TURNING_OFF,
        /**
         * 已关闭
         */
        TURN_OFF,
        /**
         * 开启中
         */
        TURNING_ON,
        /**
         * 已开启
         */
        TURN_ON
    }

    /**
     * 是否已同步通话记录的键
     */
    public final static String KEY_HAS_SYNC_CALLLOG = "sync_calllog";

}
