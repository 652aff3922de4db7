package com.vallanix.fpresenter.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.common.bluetooth.bean.MessageInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.fpresenter.bluetooth.impl.constants.Consdef;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.ICallStateListener;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Stand-in for the car's Bluetooth stack with the phones at the other end (a device, not
 * rebuilt). It keeps the adapter, the phones in range and paired, each phone's profile states,
 * calls, phonebook, call history, messages and music, and answers requests by changing that state
 * and calling the registered listeners on the main thread. The public "phone side" calls below
 * (addPhone, incomingCall, farEndAnswers, ...) act as the phones.
 */
public class CarBluetoothStack implements IBluetoothDependManager {
    public static final String NONE = "00:00:00:00:00:00";
    public static final int OFF = 300, TURNING_ON = 301, ON = 302, TURNING_OFF = 303, SCAN_START = 320, SCAN_DONE = 321;
    public static final int DISCONNECTED = 110, CONNECTING = 120, DISCONNECTING = 125, CONNECTED = 140;
    /** The time between one profile of a connecting phone and the next. */
    public static final long PROFILE_STEP_MS = 1000;
    public static final int IDLE = 155, DIALING = 160, ALERTING = 165, INCOMING = 170, HELD = 175, ACTIVE = 180, WAITING = 190, TWO_CALLS = 214;
    /** Per-call status, as a phone lists its calls. */
    public static final int CALL_ACTIVE = 0, CALL_HELD = 1, CALL_DIALING = 2, CALL_ALERTING = 3, CALL_INCOMING = 4, CALL_WAITING = 5;
    public static final int STORAGE_PHONEBOOK = 2, STORAGE_CALLLOG = 8;
    public static final int MISSED = 5, RECEIVED = 6, OUTGOING = 7;
    private static final int PROFILES = 0x1F;
    

    /** A phone as the stack sees it, with what the phone itself holds. */
    public static class Phone {
        public final String address;
        public String name;
        public byte category = 2;
        public boolean acceptsPairing = true;
        public boolean inRange = true;
        int hfp = DISCONNECTED, a2dp = DISCONNECTED, avrcp = DISCONNECTED, map = DISCONNECTED, sco = DISCONNECTED;
        int order;
        public int signal = 4, battery = 5;
        public boolean roaming;
        public String operator = "", ownNumber = "";
        public final List<PeopleInfo> phonebook = new ArrayList<>();
        public final List<PeopleInfo> callHistory = new ArrayList<>();
        public final List<String[]> tracks = new ArrayList<>();
        int track;
        long position;
        boolean playing;

        Phone(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    /** A call on a phone. */
    static class Call {
        final Phone phone;
        final String number;
        int status;
        boolean answered;
        final boolean outgoing;
        long startMillis;

        Call(Phone phone, String number, int status, boolean outgoing) {
            this.phone = phone;
            this.number = number;
            this.status = status;
            this.outgoing = outgoing;
        }
    }

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<IBluetoothServiceCallbackListener> mService = new CopyOnWriteArraySet<>();
    private final Set<IBluetoothHfpCallbackListener> mHfp = new CopyOnWriteArraySet<>();
    private final Set<IBluetoothA2dpCallbackListener> mA2dp = new CopyOnWriteArraySet<>();
    private final Set<IBluetoothPbapCallbackListener> mPbap = new CopyOnWriteArraySet<>();
    private final Set<IBluetoothMapCallbackListener> mMap = new CopyOnWriteArraySet<>();
    private final Set<IOperationListener<PeopleInfo>> mFavoListeners = new CopyOnWriteArraySet<>();
    private IOperationListener<PeopleInfo> mLoadContacts, mNumberSearch, mQueryContacts, mLoadCallLog;
    private ICallStateListener mCallStateListener;

    private int mAdapter = OFF;
    private String mName = "Car Kit";
    private final String mMac = "00:1A:7D:DA:71:13";
    private String mPin = "0000";
    private boolean mDiscoverable, mScanning, mAutoReconnect = true, mAutoAnswer, mPrivateAnswer, mThreeParty = true,
            mAutoDownload, mTwin = true, mMicMute;
    private int mAutoAnswerDelay = 3000, mPlayMode = 1, mLastMediaButton = Consdef.MediaButtonCMD.BUTTON_NONE;
    private String mRingPath = "/system/media/audio/ringtones/Orion.ogg";
    private final Map<String, Phone> mPhones = new LinkedHashMap<>();
    private final Map<String, Phone> mPaired = new LinkedHashMap<>();
    private String mActive = NONE;
    private final List<Call> mCalls = new ArrayList<>();
    private String mLastDial = "";
    private int mMissedCount;
    private int mPbapDownloading;
    private String mPbapAddress = NONE;
    private Runnable mPbapDone;
    private final Runnable mCallTimer = this::tickCallTime;
    private final Runnable mScanDone = this::scanDone;
    private final Runnable mMusicTimer = this::tickMusic;
    final BtMessageStore mMessages;
    final BtPhonebookStore mBook;

    public CarBluetoothStack(Context context) {
        mContext = context.getApplicationContext();
        mMessages = new BtMessageStore(mContext);
        mBook = new BtPhonebookStore(mContext);
    }

    private void post(Runnable r) {
        mMain.post(r);
    }

    private <L> void fire(Set<L> listeners, Consumer<L> event) {
        post(() -> {
            for (L l : listeners) event.accept(l);
        });
    }

    private Phone phone(String address) {
        if (address == null) return mPhones.get(mActive);
        return mPhones.get(address);
    }

    private boolean on() {
        return mAdapter == ON;
    }

    // ---------------------------------------------------------------- phone side (acts as the phones)

    /** A phone comes into range; a paired one reconnects when auto-connect is on. */
    public synchronized Phone addPhone(String address, String name) {
        Phone p = mPhones.get(address);
        if (p == null) {
            p = new Phone(address, name);
            mPhones.put(address, p);
        }
        p.inRange = true;
        Phone found = p;
        if (mScanning && !mPaired.containsKey(address)) {
            fire(mService, l -> l.onDeviceFound(found.address, found.name, found.category, true));
        }
        if (on() && mPaired.containsKey(address) && mAutoReconnect) connectAll(p);
        return p;
    }

    /** The phone goes out of range, dropping its links. */
    public synchronized void leaveRange(String address) {
        Phone p = mPhones.get(address);
        if (p == null) return;
        dropLink(address);
        p.inRange = false;
    }

    /** The phone drops its link to the car. */
    public synchronized void dropLink(String address) {
        Phone p = mPhones.get(address);
        if (p != null) disconnectAll(p);
    }

    // ---------------------------------------------------------------- service, registration

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setBluetoothDependImplV2Enable(boolean enable) {
    }

    @Override
    public void setCallStateChangedListener(ICallStateListener listener) {
        mCallStateListener = listener;
    }

    @Override
    public void setView(Activity activity) {
    }

    @Override
    public String getSoftwareVersion() {
        return "stack-standin-1";
    }

    @Override
    public void registerServiceCallBackListener(IBluetoothServiceCallbackListener listener) {
        mService.add(listener);
        post(() -> listener.onServiceReady(DISCONNECTED));
    }

    @Override
    public void unRegisterServiceBackListener(IBluetoothServiceCallbackListener listener) {
        mService.remove(listener);
    }

    @Override
    public void registerHfpCallBackListener(IBluetoothHfpCallbackListener listener) {
        mHfp.add(listener);
    }

    @Override
    public void unRegisterHfpCallBackListener(IBluetoothHfpCallbackListener listener) {
        mHfp.remove(listener);
    }

    @Override
    public void registerA2DPCallBackListener(IBluetoothA2dpCallbackListener listener) {
        mA2dp.add(listener);
    }

    @Override
    public void unRegisterA2DPCallBackListener(IBluetoothA2dpCallbackListener listener) {
        mA2dp.remove(listener);
    }

    @Override
    public void registerPbapCallBackListener(IBluetoothPbapCallbackListener listener) {
        mPbap.add(listener);
    }

    @Override
    public void unRegisterPbapCallBackListener(IBluetoothPbapCallbackListener listener) {
        mPbap.remove(listener);
    }

    @Override
    public void registerMapCallBackListener(IBluetoothMapCallbackListener listener) {
        mMap.add(listener);
    }

    @Override
    public void unRegisterMapCallBackListener(IBluetoothMapCallbackListener listener) {
        mMap.remove(listener);
    }

    @Override
    public void setLoadContactsListener(IOperationListener<PeopleInfo> listener) {
        mLoadContacts = listener;
    }

    @Override
    public void removeLoadContactsListener(IOperationListener<PeopleInfo> listener) {
        if (mLoadContacts == listener) mLoadContacts = null;
    }

    @Override
    public void setNumberSearchListener(IOperationListener<PeopleInfo> listener) {
        mNumberSearch = listener;
    }

    @Override
    public void removeNumberSearchListener(IOperationListener<PeopleInfo> listener) {
        if (mNumberSearch == listener) mNumberSearch = null;
    }

    @Override
    public void setQueryContactsListener(IOperationListener<PeopleInfo> listener) {
        mQueryContacts = listener;
    }

    @Override
    public void removeQueryContactsListener(IOperationListener<PeopleInfo> listener) {
        if (mQueryContacts == listener) mQueryContacts = null;
    }

    @Override
    public void setLoadAllForiContactListener(IOperationListener<PeopleInfo> listener) {
        mFavoListeners.add(listener);
    }

    @Override
    public void removeLoadAllForiContactListener(IOperationListener<PeopleInfo> listener) {
        mFavoListeners.remove(listener);
    }

    @Override
    public void setLoadCallLogListener(IOperationListener<PeopleInfo> listener) {
        mLoadCallLog = listener;
    }

    @Override
    public void removeLoadCallLogListener(IOperationListener<PeopleInfo> listener) {
        if (mLoadCallLog == listener) mLoadCallLog = null;
    }

    // ---------------------------------------------------------------- adapter, scan, pair

    @Override
    public boolean isBluetoothEnable() {
        return mAdapter == ON;
    }

    @Override
    public synchronized boolean setBluetoothEnable(boolean enable) {
        if (enable == (mAdapter == ON || mAdapter == TURNING_ON)) return false;
        if (enable) {
            mAdapter = TURNING_ON;
            fire(mService, l -> l.onAdapterStateChanged(TURNING_ON));
            mAdapter = ON;
            fire(mService, l -> l.onAdapterStateChanged(ON));
            if (mAutoReconnect) {
                for (Phone p : new ArrayList<>(mPaired.values())) {
                    if (p.inRange) connectAll(p);
                }
            }
        } else {
            if (mScanning) reqBluetoothScanning(false);
            mAdapter = TURNING_OFF;
            fire(mService, l -> l.onAdapterStateChanged(TURNING_OFF));
            for (Phone p : new ArrayList<>(mPhones.values())) disconnectAll(p);
            mAdapter = OFF;
            fire(mService, l -> l.onAdapterStateChanged(OFF));
        }
        return true;
    }

    @Override
    public int getBluetoothCurrentState() {
        return mAdapter;
    }

    @Override
    public String getBluetoothLocalAdapterName() {
        return mName;
    }

    @Override
    public String getBluetoothLocalAdapterAddress() {
        return mMac;
    }

    @Override
    public boolean isBluetoothScanning() {
        return mScanning;
    }

    @Override
    public synchronized boolean reqBluetoothScanning(boolean start) {
        if (start) {
            if (!on()) return false;
            mScanning = true;
            fire(mService, l -> l.onAdapterStateChanged(SCAN_START));
            for (Phone p : mPhones.values()) {
                if (p.inRange && !mPaired.containsKey(p.address)) {
                    fire(mService, l -> l.onDeviceFound(p.address, p.name, p.category, true));
                }
            }
            mMain.removeCallbacks(mScanDone);
            mMain.postDelayed(mScanDone, 1000);
            return true;
        }
        if (!mScanning) return false;
        scanDone();
        return true;
    }

    private synchronized void scanDone() {
        mMain.removeCallbacks(mScanDone);
        if (!mScanning) return;
        mScanning = false;
        List<Phone> found = new ArrayList<>();
        for (Phone p : mPhones.values()) if (p.inRange && !mPaired.containsKey(p.address)) found.add(p);
        int n = found.size();
        String[] addresses = new String[n];
        String[] names = new String[n];
        int[] profiles = new int[n];
        byte[] cats = new byte[n];
        for (int i = 0; i < n; i++) {
            addresses[i] = found.get(i).address;
            names[i] = found.get(i).name;
            profiles[i] = PROFILES;
            cats[i] = found.get(i).category;
        }
        fire(mService, l -> l.retBluetoothFoundDevices(n, addresses, names, profiles, cats));
        fire(mService, l -> l.onAdapterStateChanged(SCAN_DONE));
    }

    @Override
    public synchronized void reqBluetoothPairedDevices() {
        List<Phone> paired = new ArrayList<>(mPaired.values());
        int n = paired.size();
        String[] addresses = new String[n];
        String[] names = new String[n];
        int[] order = new int[n];
        byte[] cats = new byte[n];
        for (int i = 0; i < n; i++) {
            Phone p = paired.get(i);
            addresses[i] = p.address;
            names[i] = p.name;
            order[i] = p.hfp == CONNECTED ? p.order : 0;
            cats[i] = p.category;
        }
        fire(mService, l -> l.retBluetoothPairedDevices(n, addresses, names, order, cats));
    }

    @Override
    public synchronized void reqBluetoothPair(String address) {
        Phone p = mPhones.get(address);
        if (p == null || !on()) return;
        if (mPaired.containsKey(address)) {
            connectAll(p);
            return;
        }
        if (mScanning) scanDone();
        fire(mService, l -> l.onDevicePairFailed(p.address, p.name));
        if (!p.inRange || !p.acceptsPairing) {
            fire(mService, l -> l.onDeviceUnpaired(p.address, p.name));
            return;
        }
        mPaired.put(address, p);
        fire(mService, l -> l.onDevicePaired(p.address, p.name, PROFILES, p.category));
        connectAll(p);
    }

    @Override
    public synchronized void reqBluetoothUnpair(String address) {
        Phone p = mPaired.get(address);
        if (p == null) return;
        disconnectAll(p);
        mPaired.remove(address);
        for (boolean contacts : new boolean[]{true, false}) {
            mBook.deleteAll(contacts, address);
            mBook.markDownloaded(address, contacts, false);
        }
        fire(mService, l -> l.onDeviceUnpaired(p.address, p.name));
    }

    @Override
    public String getBluetoothRemoteDeviceName(String address) {
        Phone p = phone(address);
        return p == null ? "" : p.name;
    }

    // ---------------------------------------------------------------- connection, profiles

    private int connectedHfpCount() {
        int n = 0;
        for (Phone p : mPhones.values()) if (p.hfp == CONNECTED) n++;
        return n;
    }

    private synchronized int connectAll(Phone p) {
        if (!on() || !mPaired.containsKey(p.address)) return -1;
        if (!p.inRange) {
            setHfp(p, CONNECTING);
            setHfp(p, DISCONNECTED);
            return 0;
        }
        // A phone brings its profiles up one after another: HFP, then A2DP and AVRCP, then MAP.
        setHfp(p, CONNECTING);
        setHfp(p, CONNECTED);
        mMain.removeCallbacksAndMessages(p);
        mMain.postDelayed(() -> {
            synchronized (this) {
                setA2dp(p, CONNECTING);
                setA2dp(p, CONNECTED);
                setAvrcp(p, CONNECTED);
            }
        }, p, PROFILE_STEP_MS);
        mMain.postDelayed(() -> {
            synchronized (this) {
                setMap(p, CONNECTED);
            }
        }, p, 2 * PROFILE_STEP_MS);
        return 0;
    }

    private synchronized void disconnectAll(Phone p) {
        mMain.removeCallbacksAndMessages(p);
        if (p.map != DISCONNECTED) setMap(p, DISCONNECTED);
        if (p.avrcp != DISCONNECTED) setAvrcp(p, DISCONNECTED);
        if (p.a2dp != DISCONNECTED) {
            setA2dp(p, DISCONNECTING);
            setA2dp(p, DISCONNECTED);
        }
        if (p.hfp != DISCONNECTED) {
            setHfp(p, DISCONNECTING);
            setHfp(p, DISCONNECTED);
        }
    }

    private void linkChanged(Phone p) {
        boolean any = p.hfp == CONNECTED || p.a2dp == CONNECTED;
        fire(mService, l -> l.onConnectedChanged(p.address, any ? 1 : 0));
    }

    private void setHfp(Phone p, int state) {
        int prev = p.hfp;
        if (prev == state) return;
        p.hfp = state;
        if (state == CONNECTED) {
            p.order = connectedHfpCount();
        } else if (state == DISCONNECTED) {
            p.order = 0;
            endCallsOf(p);
        }
        fire(mHfp, l -> l.onHfpStateChanged(p.address, prev, state));
        fire(mService, l -> l.onHfpStateChangedService(p.address, prev, state));
        if (state == CONNECTED) {
            linkChanged(p);
            if (NONE.equals(mActive) || phone(mActive) == null || phone(mActive).hfp != CONNECTED) {
                mActive = p.address;
            }
            fire(mService, l -> l.onDeviceUuidsGot(p.address, p.name, PROFILES));
            if (mAutoDownload) {
                reqPbapDownloadAllVcards(p.address, STORAGE_PHONEBOOK);
            }
        } else if (state == DISCONNECTED) {
            linkChanged(p);
            if (p.address.equals(mActive)) {
                mActive = NONE;
                for (Phone other : mPhones.values()) {
                    if (other.hfp == CONNECTED) {
                        mActive = other.address;
                        fire(mService, l -> l.onDeviceUuidsGot(other.address, other.name, PROFILES));
                        break;
                    }
                }
            }
        }
    }

    private void setA2dp(Phone p, int state) {
        int prev = p.a2dp;
        if (prev == state) return;
        p.a2dp = state;
        if (state == DISCONNECTED) {
            p.playing = false;
            mMain.removeCallbacks(mMusicTimer);
        }
        fire(mA2dp, l -> l.onA2dpStateChanged(p.address, prev, state));
        fire(mService, l -> l.onA2dpStateChangedService(p.address, prev, state));
        if (p.hfp != CONNECTED && (state == CONNECTED || state == DISCONNECTED)) linkChanged(p);
    }

    private void setAvrcp(Phone p, int state) {
        int prev = p.avrcp;
        p.avrcp = state;
        fire(mA2dp, l -> l.onAvrcpStateChanged(p.address, prev, state));
    }

    private void setMap(Phone p, int state) {
        int prev = p.map;
        p.map = state;
        fire(mMap, l -> l.onMapStateChanged(p.address, prev, state, 0));
        fire(mHfp, l -> l.onMapStateChanged(p.address, prev, state));
    }

    @Override
    public int reqBluetoothConnectAll(String address) {
        Phone p = phone(address);
        return p == null ? -1 : connectAll(p);
    }

    @Override
    public synchronized void reqBluetoothDisconnectAll(String address) {
        if (address == null) {
            for (Phone p : new ArrayList<>(mPhones.values())) disconnectAll(p);
            return;
        }
        Phone p = mPhones.get(address);
        if (p != null) disconnectAll(p);
    }

    private boolean canConnect(Phone p) {
        return p != null && on() && mPaired.containsKey(p.address) && p.inRange;
    }

    @Override
    public synchronized void reqHfpConnect(String address) {
        Phone p = phone(address);
        if (!canConnect(p)) return;
        setHfp(p, CONNECTING);
        setHfp(p, CONNECTED);
    }

    @Override
    public synchronized void reqHfpDisconnect(String address) {
        Phone p = phone(address);
        if (p == null || p.hfp == DISCONNECTED) return;
        setHfp(p, DISCONNECTING);
        setHfp(p, DISCONNECTED);
    }

    @Override
    public synchronized void reqA2dpConnect(String address) {
        Phone p = phone(address);
        if (!canConnect(p)) return;
        setA2dp(p, CONNECTING);
        setA2dp(p, CONNECTED);
        setAvrcp(p, CONNECTED);
    }

    @Override
    public synchronized void reqA2dpDisconnect(String address) {
        Phone p = phone(address);
        if (p == null || p.a2dp == DISCONNECTED) return;
        setAvrcp(p, DISCONNECTED);
        setA2dp(p, DISCONNECTING);
        setA2dp(p, DISCONNECTED);
    }

    @Override
    public synchronized void reqMapConnect(String address) {
        Phone p = phone(address);
        if (canConnect(p)) setMap(p, CONNECTED);
    }

    @Override
    public synchronized void reqMapDisconnect(String address) {
        Phone p = phone(address);
        if (p != null && p.map != DISCONNECTED) setMap(p, DISCONNECTED);
    }

    @Override
    public boolean isBluetoothConnected(String address) {
        Phone p = phone(address);
        return p != null && (p.hfp == CONNECTED || p.a2dp == CONNECTED);
    }

    private Phone anyWith(Predicate<Phone> test) {
        for (Phone p : mPhones.values()) if (test.test(p)) return p;
        return null;
    }

    private boolean profile(String address, Predicate<Phone> test) {
        if (address == null) return anyWith(test) != null;
        Phone p = mPhones.get(address);
        return p != null && test.test(p);
    }

    @Override
    public boolean isHfpConnected(String address) {
        return profile(address, p -> p.hfp == CONNECTED);
    }

    @Override
    public boolean isA2dpConnected(String address) {
        return profile(address, p -> p.a2dp == CONNECTED);
    }

    @Override
    public boolean isAvrcpConnected(String address) {
        return profile(address, p -> p.avrcp == CONNECTED);
    }

    @Override
    public boolean isMapConnected(String address) {
        return profile(address, p -> p.map == CONNECTED);
    }

    @Override
    public int getHfpCurrentState(String address) {
        Phone p = address == null ? anyWith(x -> x.hfp == CONNECTED) : mPhones.get(address);
        return p == null ? DISCONNECTED : p.hfp;
    }

    @Override
    public int getA2dpCurrentState(String address) {
        Phone p = address == null ? anyWith(x -> x.a2dp == CONNECTED) : mPhones.get(address);
        return p == null ? DISCONNECTED : p.a2dp;
    }

    @Override
    public int getConnectedHfpDeviceCount() {
        return connectedHfpCount();
    }

    @Override
    public synchronized List<String> getHfpConnectedDevicesAddress() {
        List<String> out = new ArrayList<>();
        for (Phone p : mPhones.values()) if (p.hfp == CONNECTED) out.add(p.address);
        return out;
    }

    @Override
    public String[] getHfpConnectedDeviceNames(List<String> addresses) {
        String[] names = new String[addresses.size()];
        for (int i = 0; i < names.length; i++) names[i] = getBluetoothRemoteDeviceName(addresses.get(i));
        return names;
    }

    private String addressOf(Phone p) {
        return p == null ? NONE : p.address;
    }

    private Phone preferActive(Predicate<Phone> test) {
        Phone active = mPhones.get(mActive);
        return active != null && test.test(active) ? active : anyWith(test);
    }

    @Override
    public String getHfpConnectedDeviceAddress() {
        return addressOf(preferActive(p -> p.hfp == CONNECTED));
    }

    @Override
    public String getA2dpConnectedDeviceAddress() {
        return addressOf(preferActive(p -> p.a2dp == CONNECTED));
    }

    @Override
    public String getMapConnectedDeviceAddress() {
        return addressOf(preferActive(p -> p.map == CONNECTED));
    }

    @Override
    public String getPbapConnectedDeviceAddress() {
        return mPbapDownloading != 0 ? mPbapAddress : getHfpConnectedDeviceAddress();
    }

    @Override
    public String getActiveDeviceAddress() {
        return mActive;
    }

    @Override
    public synchronized void setActiveDevice(String address) {
        Phone p = mPhones.get(address);
        if (p == null || p.hfp != CONNECTED) return;
        mActive = address;
        fire(mService, l -> l.onDeviceUuidsGot(p.address, p.name, PROFILES));
    }

    @Override
    public synchronized void switchActiveDevice() {
        for (Phone p : mPhones.values()) {
            if (p.hfp == CONNECTED && !p.address.equals(mActive)) {
                setActiveDevice(p.address);
                return;
            }
        }
    }

    @Override
    public boolean isConnectedLastDevice() {
        return connectedHfpCount() > 0;
    }

    @Override
    public boolean isTwinConnectEnable() {
        return mTwin;
    }

    @Override
    public void setTwinConnectEnable(boolean enable) {
        mTwin = enable;
    }

    @Override
    public boolean isA2dpTwinConnectEnable() {
        return false;
    }

    @Override
    public boolean isBluetoothAutoReconnectEnable() {
        return mAutoReconnect;
    }

    @Override
    public void setBluetoothAutoReconnect(boolean enable) {
        mAutoReconnect = enable;
    }

    // ---------------------------------------------------------------- head-unit settings

    @Override
    public boolean setBluetoothLocalAdapterName(String name) {
        if (name == null || name.isEmpty() || name.length() > 64) return false;
        mName = name;
        fire(mService, l -> l.onLocalAdapterNameChanged(mMac, name));
        return true;
    }

    @Override
    public String getPinCode() {
        return mPin;
    }

    @Override
    public void setPinCode(String pin) {
        if (pin == null || !pin.matches("\\d{1,6}")) return;
        mPin = pin;
        fire(mService, l -> l.onLocalPinCodeChanged(pin));
    }

    @Override
    public boolean isBluetoothDiscoverable() {
        return mDiscoverable;
    }

    @Override
    public void reqSetLocalBtDiscoverable(boolean discoverable) {
        mDiscoverable = discoverable && on();
    }

    @Override
    public boolean isHfpAutoAnswer() {
        return mAutoAnswer;
    }

    @Override
    public void setHfpAutoAnswer(boolean enable) {
        mAutoAnswer = enable;
    }

    @Override
    public void setAutoAnswerDelayTime(int ms) {
        if (ms >= 1000 && ms <= 19999) mAutoAnswerDelay = ms;
    }

    public int getAutoAnswerDelayTime() {
        return mAutoAnswerDelay;
    }

    @Override
    public boolean isPrivateAnswerCall() {
        return mPrivateAnswer;
    }

    @Override
    public void reqSetPrivateAnswerCall(boolean enable) {
        mPrivateAnswer = enable;
    }

    @Override
    public boolean isThreePartyCallEnable() {
        return mThreeParty;
    }

    @Override
    public void setThreePartyCallEnable(boolean enable) {
        mThreeParty = enable;
    }

    @Override
    public boolean isAutoDownloadPb() {
        return mAutoDownload;
    }

    @Override
    public void reqSetAutoDownloadPb(boolean enable) {
        mAutoDownload = enable;
    }

    @Override
    public String getLocalRingPath() {
        return mRingPath;
    }

    @Override
    public void setLocalRingPath(String path) {
        mRingPath = path;
    }

    @Override
    public void setContactRecordType(int type) {
    }

    @Override
    public void setDialContactRecordType(int type) {
    }

    @Override
    public void setCallLogRecordType(int type) {
    }

    // ---------------------------------------------------------------- HFP calls

    /** A call comes in on the phone. With auto-answer on, the car answers after its delay. */
    public synchronized void incomingCall(String address, String number) {
        Phone p = mPhones.get(address);
        if (p == null || p.hfp != CONNECTED) return;
        boolean waiting = !callsOf(p).isEmpty();
        int prev = getHfpCallState();
        mCalls.add(new Call(p, number, waiting ? CALL_WAITING : CALL_INCOMING, false));
        callStateChanged(p, prev);
        fire(mHfp, l -> l.onHfpIncomingCallNumber(p.address, number));
        if (mAutoAnswer && !waiting) {
            mMain.postDelayed(() -> {
                if (getHfpCallState() == INCOMING) reqHfpAnswerCall(p.address);
            }, mAutoAnswerDelay);
        }
    }

    /** The far end picks up the call dialled from the car. */
    public synchronized void farEndAnswers(String address) {
        Phone p = phone(address);
        for (Call c : callsOf(p)) {
            if (c.status == CALL_DIALING || c.status == CALL_ALERTING) {
                int prev = getHfpCallState();
                c.status = CALL_ACTIVE;
                c.answered = true;
                c.startMillis = SystemClock.elapsedRealtime();
                audioToCar(p);
                callStateChanged(p, prev);
            }
        }
    }

    /** The far end hangs up the call with this number. */
    public synchronized void farEndHangsUp(String address, String number) {
        Phone p = phone(address);
        for (Call c : callsOf(p)) {
            if (c.number.equals(number)) endCall(c);
        }
    }

    private List<Call> callsOf(Phone p) {
        List<Call> out = new ArrayList<>();
        for (Call c : mCalls) if (c.phone == p) out.add(c);
        return out;
    }

    private Phone callPhone() {
        return mCalls.isEmpty() ? null : mCalls.get(0).phone;
    }

    private List<Call> mainCalls() {
        return callsOf(callPhone());
    }

    private static int aggregate(List<Call> calls) {
        if (calls.isEmpty()) return IDLE;
        if (calls.size() == 1) {
            switch (calls.get(0).status) {
                case CALL_DIALING: return DIALING;
                case CALL_ALERTING: return ALERTING;
                case CALL_INCOMING: return INCOMING;
                case CALL_HELD: return HELD;
                default: return ACTIVE;
            }
        }
        boolean waiting = false, held = false, active = false;
        for (Call c : calls) {
            waiting |= c.status == CALL_WAITING || c.status == CALL_INCOMING;
            held |= c.status == CALL_HELD;
            active |= c.status == CALL_ACTIVE || c.status == CALL_DIALING || c.status == CALL_ALERTING;
        }
        if (waiting) return WAITING;
        if (held && active) return TWO_CALLS;
        return held ? HELD : ACTIVE;
    }

    private void callStateChanged(Phone p, int prev) {
        int state = getHfpCallState();
        if (callPhone() != null && p != callPhone()) {
            int state2 = aggregate(callsOf(p));
            fire(mHfp, l -> l.onHfpCallStateChanged2(p.address, prev, state2));
            return;
        }
        if (state == prev) return;
        fire(mHfp, l -> l.onHfpCallStateChanged(p.address, prev, state));
        ICallStateListener csl = mCallStateListener;
        if (csl != null && (prev == IDLE) != (state == IDLE)) post(() -> csl.onCallViewStateChanged(state != IDLE));
        mMain.removeCallbacks(mCallTimer);
        if (state >= ACTIVE) mMain.postDelayed(mCallTimer, 1000);
    }

    private void tickCallTime() {
        Call c = firstActive();
        if (c == null) return;
        String time = getCallTime(c.number);
        fire(mHfp, l -> l.onHfpCallingTimeChanged(time));
        mMain.postDelayed(mCallTimer, 1000);
    }

    private Call firstActive() {
        for (Call c : mainCalls()) if (c.status == CALL_ACTIVE) return c;
        return null;
    }

    private void audioToCar(Phone p) {
        if (p.sco == CONNECTED || mPrivateAnswer) return;
        p.sco = CONNECTED;
        fire(mHfp, l -> l.onHfpScoStateChanged(p.address, DISCONNECTED, CONNECTED));
    }

    private void endCall(Call c) {
        Phone p = c.phone;
        int prev = p == callPhone() ? getHfpCallState() : aggregate(callsOf(p));
        mCalls.remove(c);
        int type = c.outgoing ? OUTGOING : c.answered ? RECEIVED : MISSED;
        if (type == MISSED) mMissedCount++;
        PeopleInfo log = new PeopleInfo();
        log.setNumber(c.number);
        log.setName(lookupName(p.address, c.number));
        log.setCallType(type);
        log.setCallTime(System.currentTimeMillis());
        p.callHistory.add(0, log);
        mBook.addCall(p.address, log);
        if (callsOf(p).isEmpty() && p.sco != DISCONNECTED) {
            p.sco = DISCONNECTED;
            mMicMute = false;
            fire(mHfp, l -> l.onHfpScoStateChanged(p.address, CONNECTED, DISCONNECTED));
        }
        if (callsOf(p).size() == 1) {
            Call left = callsOf(p).get(0);
            if (left.status == CALL_WAITING) left.status = CALL_INCOMING;
        }
        callStateChanged(p, prev);
    }

    private void endCallsOf(Phone p) {
        for (Call c : callsOf(p)) endCall(c);
    }

    @Override
    public int getHfpCallCounts() {
        return mainCalls().size();
    }

    @Override
    public int getHfpCallState() {
        return aggregate(mainCalls());
    }

    @Override
    public int getHfpCallState(String number) {
        for (Call c : mainCalls()) if (c.number.equals(number)) return c.status;
        return -1;
    }

    @Override
    public String getCurrentCallNumber() {
        List<Call> calls = mainCalls();
        return calls.isEmpty() ? "" : calls.get(0).number;
    }

    @Override
    public String getThirdWayCallNumber() {
        List<Call> calls = mainCalls();
        return calls.size() < 2 ? "" : calls.get(1).number;
    }

    @Override
    public boolean isThirdWayCallActive() {
        List<Call> calls = mainCalls();
        return calls.size() > 1 && calls.get(1).status == CALL_ACTIVE;
    }

    @Override
    public String getCallTime(String number) {
        for (Call c : mainCalls()) {
            if (c.number.equals(number) && c.startMillis > 0) {
                long s = (SystemClock.elapsedRealtime() - c.startMillis) / 1000;
                return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
            }
        }
        return "00:00:00";
    }

    @Override
    public String getHfpActiveCallDeviceAddress() {
        return addressOf(callPhone() != null ? callPhone() : phone(null));
    }

    @Override
    public int getHfpCurrentScoState(String address) {
        Phone p = address == null ? (callPhone() != null ? callPhone() : phone(null)) : mPhones.get(address);
        return p == null ? DISCONNECTED : p.sco;
    }

    @Override
    public boolean getHfpMicMuteState() {
        return mMicMute;
    }

    @Override
    public synchronized void reqHfpMicMute() {
        Phone p = callPhone();
        if (p == null || p.sco != CONNECTED) return;
        mMicMute = !mMicMute;
    }

    private Phone callPhoneFor(String address) {
        return address == null ? callPhone() : mPhones.get(address);
    }

    @Override
    public synchronized void reqHfpAnswerCall(String address) {
        Phone p = callPhoneFor(address);
        for (Call c : callsOf(p)) {
            if (c.status == CALL_INCOMING || c.status == CALL_WAITING) {
                int prev = p == callPhone() ? getHfpCallState() : aggregate(callsOf(p));
                for (Call other : callsOf(p)) if (other.status == CALL_ACTIVE) other.status = CALL_HELD;
                c.status = CALL_ACTIVE;
                c.answered = true;
                c.startMillis = SystemClock.elapsedRealtime();
                audioToCar(p);
                callStateChanged(p, prev);
                return;
            }
        }
    }

    @Override
    public synchronized void reqHfpRejectIncomingCall(String address) {
        Phone p = callPhoneFor(address);
        for (Call c : callsOf(p)) {
            if (c.status == CALL_INCOMING || c.status == CALL_WAITING) {
                endCall(c);
                return;
            }
        }
    }

    @Override
    public synchronized void reqHfpTerminateOngoingCall(String address) {
        Phone p = callPhoneFor(address);
        List<Call> calls = callsOf(p);
        for (Call c : calls) {
            if (c.status == CALL_ACTIVE || c.status == CALL_DIALING || c.status == CALL_ALERTING) {
                endCall(c);
                return;
            }
        }
        if (!calls.isEmpty()) endCall(calls.get(0));
    }

    @Override
    public synchronized void reqHfpAudioTransfer(String address) {
        Phone p = callPhoneFor(address);
        if (p == null || callsOf(p).isEmpty()) return;
        int prev = p.sco;
        p.sco = prev == CONNECTED ? DISCONNECTED : CONNECTED;
        if (p.sco == DISCONNECTED) mMicMute = false;
        int now = p.sco;
        fire(mHfp, l -> l.onHfpScoStateChanged(p.address, prev, now));
    }

    @Override
    public synchronized void reqHfpMultiCallControl(String address, int operation) {
        Phone p = callPhoneFor(address);
        List<Call> calls = callsOf(p);
        if (calls.isEmpty()) return;
        int prev = getHfpCallState();
        if (operation == 1) {
            boolean swapped = false;
            for (Call c : calls) {
                if (c.status == CALL_ACTIVE) c.status = CALL_HELD;
                else if (c.status == CALL_HELD || c.status == CALL_WAITING || c.status == CALL_INCOMING) {
                    c.status = CALL_ACTIVE;
                    c.answered = true;
                    if (c.startMillis == 0) c.startMillis = SystemClock.elapsedRealtime();
                    swapped = true;
                }
            }
            if (!swapped) return;
        } else if (operation == 2) {
            for (Call c : calls) if (c.status == CALL_ACTIVE) endCall(c);
            calls = callsOf(p);
            prev = getHfpCallState();
            for (Call c : calls) {
                if (c.status == CALL_HELD || c.status == CALL_WAITING || c.status == CALL_INCOMING) {
                    c.status = CALL_ACTIVE;
                    c.answered = true;
                    if (c.startMillis == 0) c.startMillis = SystemClock.elapsedRealtime();
                    break;
                }
            }
        } else {
            return;
        }
        callStateChanged(p, prev);
        String active = "", held = "";
        for (Call c : callsOf(p)) {
            if (c.status == CALL_ACTIVE) active = c.number;
            if (c.status == CALL_HELD) held = c.number;
        }
        String a = active, h = held;
        fire(mHfp, l -> l.onHfpActiveNumberChanged(p.address, a, h));
    }

    private final StringBuilder mDtmf = new StringBuilder();

    @Override
    public synchronized void reqHfpSendDtmf(String address, String digit) {
        if (firstActive() != null && digit != null && digit.matches("[0-9*#]")) mDtmf.append(digit);
    }

    /** The DTMF tones the phone has been sent during calls. */
    public synchronized String getSentDtmf() {
        return mDtmf.toString();
    }

    @Override
    public synchronized void reqHfpDialCall(String number) {
        Phone p = phone(null);
        if (p == null || p.hfp != CONNECTED || number == null || number.isEmpty()) return;
        if (!callsOf(p).isEmpty() && !mThreeParty) return;
        mLastDial = number;
        int prev = getHfpCallState();
        for (Call c : callsOf(p)) if (c.status == CALL_ACTIVE) c.status = CALL_HELD;
        Call call = new Call(p, number, CALL_DIALING, true);
        mCalls.add(call);
        fire(mHfp, l -> l.onHfpOutgoingCallNumber(p.address, number));
        callStateChanged(p, prev);
        int before = getHfpCallState();
        call.status = CALL_ALERTING;
        audioToCar(p);
        callStateChanged(p, before);
    }

    @Override
    public void dialCall(String number) {
        reqHfpDialCall(number);
    }

    @Override
    public void reqHfpReDial() {
        if (!mLastDial.isEmpty()) reqHfpDialCall(mLastDial);
    }

    @Override
    public String getLastDialNumber() {
        return mLastDial;
    }

    @Override
    public boolean isCurrentWeChatCall() {
        return false;
    }

    @Override
    public boolean isLastCallWeChatCall() {
        return false;
    }

    private Phone secondPhone() {
        Phone main = callPhone();
        for (Call c : mCalls) if (c.phone != main) return c.phone;
        return null;
    }

    @Override
    public int getHfpCallCounts2() {
        Phone p = secondPhone();
        return p == null ? 0 : callsOf(p).size();
    }

    @Override
    public int getHfpCallStat2() {
        Phone p = secondPhone();
        return p == null ? IDLE : aggregate(callsOf(p));
    }

    @Override
    public String getHfpInvalidDeviceAddress() {
        return addressOf(secondPhone());
    }

    @Override
    public List<HfpPhoneNumberInfo> getHfpInvalidDeviceCalls() {
        List<HfpPhoneNumberInfo> out = new ArrayList<>();
        Phone p = secondPhone();
        if (p != null) for (Call c : callsOf(p)) out.add(new HfpPhoneNumberInfo(c.number, aggregate(callsOf(p))));
        return out;
    }

    @Override
    public String getHfpRemoteDeviceName(String address) {
        return getBluetoothRemoteDeviceName(address);
    }

    @Override
    public String getHfpRemoteDevicePhoneNumber(String address) {
        Phone p = phone(address);
        return p == null ? "" : p.ownNumber;
    }

    @Override
    public String getHfpRemoteDeviceNetworkOperator(String address) {
        Phone p = phone(address);
        return p == null ? "" : p.operator;
    }

    @Override
    public int getHfpRemoteDeviceBatteryStatus(String address) {
        Phone p = address == null ? preferActive(x -> x.hfp == CONNECTED) : phone(address);
        return p == null ? 0 : p.battery;
    }

    @Override
    public int getHfpRemoteDeviceSignalStatus(String address) {
        Phone p = address == null ? preferActive(x -> x.hfp == CONNECTED) : phone(address);
        return p == null ? 0 : p.signal;
    }

    @Override
    public boolean isHfpRemoteDeviceOnRoaming(String address) {
        Phone p = address == null ? preferActive(x -> x.hfp == CONNECTED) : phone(address);
        return p != null && p.roaming;
    }

    // ---------------------------------------------------------------- PBAP

    private String key(String address) {
        return address == null ? mActive : address;
    }

    @Override
    public synchronized boolean reqPbapDownloadAllVcards(String address, int storage) {
        Phone p = phone(address);
        if (p == null || p.hfp != CONNECTED || mPbapDownloading != 0) return false;
        mPbapDownloading = storage;
        mPbapAddress = p.address;
        fire(mPbap, l -> l.onPbapStateChanged(p.address, p.name, 100, 115, 0, storage));
        mPbapDone = () -> finishDownload(p, storage);
        mMain.postDelayed(mPbapDone, 300);
        return true;
    }

    private synchronized void finishDownload(Phone p, int storage) {
        if (mPbapDownloading != storage) return;
        boolean contacts = storage == STORAGE_PHONEBOOK;
        List<PeopleInfo> source = contacts ? p.phonebook : p.callHistory;
        mBook.replace(p.address, contacts, source);
        mBook.markDownloaded(p.address, contacts, true);
        mPbapDownloading = 0;
        mPbapDone = null;
        int total = source.size();
        fire(mPbap, l -> l.onPbapDownloadNotify(p.address, storage, total, total));
        fire(mPbap, l -> l.onPbapStateChanged(p.address, p.name, 115, 110, 1, storage));
    }

    @Override
    public boolean isPhoneBookDownloading() {
        return mPbapDownloading == STORAGE_PHONEBOOK;
    }

    @Override
    public boolean isCalllogDownloading() {
        return mPbapDownloading == STORAGE_CALLLOG;
    }

    @Override
    public synchronized boolean reqCancelSyncContacts() {
        if (mPbapDownloading == 0) return false;
        int storage = mPbapDownloading;
        mMain.removeCallbacks(mPbapDone);
        mPbapDownloading = 0;
        Phone p = mPhones.get(mPbapAddress);
        String address = addressOf(p);
        String name = p == null ? "" : p.name;
        fire(mPbap, l -> l.onPbapStateChanged(address, name, 115, 100, 8, storage));
        return true;
    }

    private String lookupName(String address, String number) {
        List<PeopleInfo> found = number == null ? new ArrayList<>() : mBook.read("contacts", "address = ? AND number = ?",
                new String[]{key(address), number}, null);
        return found.isEmpty() ? "" : found.get(0).getName();
    }

    @Override
    public synchronized String reqPbapQueryName(String address, String number) {
        return lookupName(address, number);
    }

    @Override
    public String reqPbapQueryImagePath(String address, String number) {
        return "";
    }

    private static List<String> letters(List<PeopleInfo> list) {
        Set<String> out = new TreeSet<>();
        for (PeopleInfo c : list) {
            String n = c.getName();
            String l = n == null || n.isEmpty() ? "#" : n.substring(0, 1).toUpperCase(Locale.ROOT);
            if (!Character.isLetter(l.charAt(0))) l = "#";
            c.setFirstLetter(l);
            out.add(l);
        }
        return new ArrayList<>(out);
    }

    private void answer(IOperationListener<PeopleInfo> listener, List<PeopleInfo> list, boolean withLetters) {
        if (listener == null) return;
        post(() -> {
            listener.onPreExecute();
            if (withLetters) listener.onFatchSuccessed(list, letters(list));
            else listener.onFatchSuccessed(list);
            listener.onPostExecute();
        });
    }

    @Override
    public synchronized void reqQueryContact(String key) {
        answer(mLoadContacts, mBook.contacts(mActive, key), true);
    }

    @Override
    public synchronized void reqQueryContact(String key, String address) {
        answer(mQueryContacts, mBook.contacts(key(address), key), true);
    }

    @Override
    public synchronized void reqQueryContactByNumber(String digits) {
        answer(mNumberSearch, digits == null || digits.isEmpty() ? new ArrayList<>() : mBook.contactsByNumberPart(mActive, digits), false);
    }

    private void deleted(IOperationListener<PeopleInfo> listener) {
        if (listener != null) post(listener::onDeleteSuccessed);
    }

    @Override
    public synchronized boolean reqDeleteAllContact() {
        if (!mBook.has(mActive, true)) return false;
        mBook.deleteAll(true, mActive);
        deleted(mLoadContacts);
        return true;
    }

    @Override
    public synchronized boolean reqDeleteSingleContact(long id) {
        if (!mBook.delete(true, mActive, id)) return false;
        deleted(mLoadContacts);
        return true;
    }

    @Override
    public synchronized boolean reqNumbersByContactsName(String name) {
        List<PeopleInfo> list = mBook.contactsNamed(mActive, name);
        fire(mPbap, l -> l.retPbapNumberslistByName(list));
        return true;
    }

    @Override
    public synchronized boolean reqCallsByNumber(String number) {
        List<PeopleInfo> list = mBook.callsWith(mActive, "number", number);
        fire(mPbap, l -> l.retPbapCalllistByNumber(list));
        return true;
    }

    @Override
    public synchronized boolean reqContactsAndCallsByPeopleName(String name) {
        List<PeopleInfo> list = mBook.contactsNamed(mActive, name);
        list.addAll(mBook.callsWith(mActive, "name", name));
        fire(mPbap, l -> l.retPbapContactsAndCalls(list));
        return true;
    }

    @Override
    public synchronized boolean reqAddNewFavoriteContacts(List<PeopleInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) return false;
        for (PeopleInfo c : contacts) mBook.addFavorite(c);
        List<PeopleInfo> list = mBook.favorites();
        fire(mFavoListeners, l -> {
            l.onPostExecute();
            l.onFatchSuccessed(list);
        });
        return true;
    }

    @Override
    public synchronized boolean reqDeleteFavoriteContacts(List<PeopleInfo> contacts) {
        if (contacts == null) return false;
        for (PeopleInfo c : contacts) mBook.deleteFavorite(c);
        fire(mFavoListeners, IOperationListener::onDeleteSuccessed);
        return true;
    }

    @Override
    public synchronized boolean reqLoadAllFavoriteContacts() {
        List<PeopleInfo> list = mBook.favorites();
        fire(mFavoListeners, l -> l.onFatchSuccessed(list));
        return true;
    }

    private void loadCallLog(int type) {
        answer(mLoadCallLog, mBook.calls(mActive, type), false);
    }

    @Override
    public synchronized void reqLoadAllCallLog(String key) {
        loadCallLog(8);
    }

    @Override
    public synchronized void reqLoadMissingCallLog(String key) {
        loadCallLog(MISSED);
    }

    @Override
    public synchronized void reqLoadReceivedCallLog(String key) {
        loadCallLog(RECEIVED);
    }

    @Override
    public synchronized void reqLoadOutGoingCallLog(String key) {
        loadCallLog(OUTGOING);
    }

    @Override
    public synchronized boolean reqDeleteSingleCallLog(long id) {
        if (!mBook.delete(false, mActive, id)) return false;
        deleted(mLoadCallLog);
        return true;
    }

    @Override
    public synchronized boolean reqDeleteAllCallLog() {
        if (!mBook.has(mActive, false)) return false;
        mBook.deleteAll(false, mActive);
        deleted(mLoadCallLog);
        return true;
    }

    public int getMissedCallCount() {
        return mMissedCount;
    }

    @Override
    public void resetMissedCallCount() {
        mMissedCount = 0;
    }

    // ---------------------------------------------------------------- MAP

    /** A text message arrives on the phone. */
    public void receiveMessage(String address, String from, String text) {
        Phone p = mPhones.get(address);
        if (p == null || p.map != CONNECTED) return;
        String handle = mMessages.add(address, from, text, false);
        fire(mMap, l -> l.onMapNewMessageReceivedEvent(address, handle, from, text));
    }

    @Override
    public boolean reqMapSendMessage(String address, String text, String target) {
        Phone p = phone(address);
        if (p == null || p.map != CONNECTED || target == null || target.isEmpty()) return false;
        String handle = mMessages.add(p.address, target, text, true);
        fire(mMap, l -> l.onMapMessageSendingStatusEvent(p.address, handle, true));
        fire(mMap, l -> l.retMapSendMessageCompleted(p.address, target, 1));
        return true;
    }

    @Override
    public boolean reqDeleteSingleMapMessage(String address, int folder, String handle) {
        Phone p = phone(address);
        if (p == null || p.map != CONNECTED || !mMessages.delete(p.address, handle)) return false;
        fire(mMap, l -> l.retMapDeleteMessageCompleted(p.address, handle, 0));
        return true;
    }

    @Override
    public boolean reqDeleteAllMaps(String address) {
        Phone p = phone(address);
        if (p == null) return false;
        mMessages.deleteAll(p.address);
        fire(mMap, l -> l.retMapDeleteDatabaseByAddressCompleted(p.address, true));
        return true;
    }

    @Override
    public void reqMapChangeReadStatus(String address, int folder, String handle, boolean read) {
        Phone p = phone(address);
        if (p == null) return;
        mMessages.setRead(p.address, handle, read);
        fire(mMap, l -> l.retMapChangeReadStatusCompleted(p.address, handle, 0));
    }

    @Override
    public void reqMapHandleNewMessage(String messageId, boolean all) {
        mMessages.clearNew(messageId, all);
    }

    @Override
    public boolean isMapDownloading() {
        return false;
    }

    @Override
    public boolean reqCancelSyncMaps() {
        return false;
    }

    @Override
    public boolean reqMapDownloadMessages(String address, int folder, boolean content, int count, int startPos, int storage,
                                          String periodStart, String periodEnd, String sender, String recipient, int readStatus, int x) {
        return false;
    }

    // ---------------------------------------------------------------- A2DP / AVRCP

    /** The phone's player holds these tracks, each {title, artist, album, length in ms}. */
    public synchronized void setTracks(String address, String[]... tracks) {
        Phone p = mPhones.get(address);
        if (p == null) return;
        p.tracks.clear();
        for (String[] t : tracks) p.tracks.add(t);
        p.track = 0;
        p.position = 0;
    }

    private Phone musicPhone(String address) {
        Phone p = address == null ? preferActive(x -> x.a2dp == CONNECTED) : mPhones.get(address);
        return p != null && p.a2dp == CONNECTED && p.avrcp == CONNECTED && !p.tracks.isEmpty() ? p : null;
    }

    private long length(Phone p) {
        return Long.parseLong(p.tracks.get(p.track)[3]);
    }

    private void sendStatus(Phone p) {
        byte st = (byte) (p.playing ? 1 : 2);
        long len = length(p), pos = p.position;
        fire(mA2dp, l -> l.retAvrcpPlayStatus(p.address, len, pos, st));
    }

    private void sendTrack(Phone p) {
        String[] t = p.tracks.get(p.track);
        fire(mA2dp, l -> l.retAvrcpElementAttributesPlaying(p.address, new int[]{1, 2, 3}, new String[]{t[0], t[1], t[2]}));
        fire(mA2dp, l -> l.retAvrcpUpdateSongStatus(t[1], t[2], t[0]));
    }

    private void setPlaying(Phone p, boolean playing) {
        if (p.playing == playing) return;
        p.playing = playing;
        byte st = (byte) (playing ? 1 : 2);
        fire(mA2dp, l -> l.onAvrcpEventPlaybackStatusChanged(p.address, st));
        sendStatus(p);
        mMain.removeCallbacks(mMusicTimer);
        if (playing) mMain.postDelayed(mMusicTimer, 1000);
    }

    private synchronized void tickMusic() {
        Phone p = preferActive(x -> x.playing);
        if (p == null) return;
        p.position += 1000;
        if (p.position >= length(p)) step(p, 1);
        else sendStatus(p);
        mMain.postDelayed(mMusicTimer, 1000);
    }

    private void step(Phone p, int delta) {
        int n = p.tracks.size();
        p.track = ((p.track + delta) % n + n) % n;
        p.position = 0;
        fire(mA2dp, l -> l.onAvrcpEventTrackChanged(p.address, p.track));
        sendTrack(p);
        sendStatus(p);
    }

    @Override
    public boolean isA2dpPlaying() {
        Phone p = musicPhone(null);
        return p != null && p.playing;
    }

    @Override
    public synchronized void reqAvrcpPlay(String address) {
        Phone p = musicPhone(address);
        if (p != null) setPlaying(p, true);
    }

    @Override
    public synchronized void reqAvrcpPause(String address) {
        Phone p = musicPhone(address);
        if (p != null) setPlaying(p, false);
    }

    @Override
    public synchronized boolean reqAvrcpForward(String address) {
        Phone p = musicPhone(address);
        if (p == null) return false;
        step(p, 1);
        return true;
    }

    @Override
    public synchronized boolean reqAvrcpBackward(String address) {
        Phone p = musicPhone(address);
        if (p == null) return false;
        step(p, -1);
        return true;
    }

    @Override
    public synchronized void reqAvrcp13GetPlayStatus() {
        Phone p = musicPhone(null);
        if (p != null) sendStatus(p);
    }

    @Override
    public synchronized void reqAvrcpUpdateSongStatus() {
        Phone p = musicPhone(null);
        if (p == null) return;
        String[] t = p.tracks.get(p.track);
        fire(mA2dp, l -> l.retAvrcpUpdateSongStatus(t[1], t[2], t[0]));
    }

    @Override
    public synchronized void reqAvrcpGetElementAttributesPlaying(String address) {
        Phone p = musicPhone(address);
        if (p != null) sendTrack(p);
    }

    @Override
    public void reqAvrcpGetCapabilitiesSupportEvent(String address) {
        Phone p = musicPhone(address);
        if (p != null) fire(mA2dp, l -> l.retAvrcpCapabilitiesSupportEvent(p.address, new byte[]{1, 2, 5}));
    }

    @Override
    public int getAvrcpPlayMode() {
        return mPlayMode;
    }

    @Override
    public boolean setAvrcpPlayMode(int mode) {
        if (mode < 1 || mode > 4 || musicPhone(null) == null) return false;
        mPlayMode = mode;
        return true;
    }

    @Override
    public void setA2dpLocalMute(boolean mute) {
    }

    @Override
    public void notifyA2dpFocusChanged(boolean focused) {
    }

    @Override
    public int getLastMediaButtonCmd() {
        return mLastMediaButton;
    }

    @Override
    public void setLastMediaButtonCmd(int cmd) {
        mLastMediaButton = cmd;
    }
}
