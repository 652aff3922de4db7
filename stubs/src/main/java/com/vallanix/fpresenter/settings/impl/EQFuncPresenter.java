package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.common.settings.constant.EnumConstant.SOUND_EFFECT_PATTERN;
import com.vallanix.fpresenter.settings.interfaces.IEQFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IEQSettingsChangedListener;

/**
 * Stand-in for the car's sound processor (a device): EQ bands are kept per preset in preferences,
 * clamped to -7..7; choosing a preset loads its bands, a band change writes into the current
 * preset and a reset restores the preset's defaults. Balance and fader are kept as a point.
 */
public class EQFuncPresenter extends BaseFuncPresenter<IEQSettingsChangedListener> implements IEQFuncPresenter {
    private static final int MIN = -7;
    private static final int MAX = 7;
    /** Default bass, middle and treble of each preset, in SOUND_EFFECT_PATTERN order. */
    private static final int[][] DEFAULTS = {{0, 0, 0}, {2, 1, 3}, {4, 0, 3}, {3, 1, 2}, {3, 2, -1}, {0, 0, 0}};
    private static final String[] BANDS = {"bass", "middle", "treble"};

    public EQFuncPresenter(Context context) {
        super(context);
    }

    private String key(int band) {
        return "eq_" + getSoundEqMode().name() + "_" + BANDS[band];
    }

    private int band(int band) {
        return integer(key(band), DEFAULTS[getSoundEqMode().ordinal()][band]);
    }

    private int setBand(int band, int value) {
        int v = clamp(value, MIN, MAX);
        putInt(key(band), v);
        return v;
    }

    @Override
    public void update() {
        SOUND_EFFECT_PATTERN mode = getSoundEqMode();
        int[] balance = getBalance();
        fire(l -> {
            l.updateSoundEqMode(mode);
            l.updateBaseFreq(band(0));
            l.updateMiddleFreq(band(1));
            l.updateTrebleFreq(band(2));
            l.updateLoudnessState(getLoudnessSwitch());
            l.updateBalance(balance[0], balance[1]);
            l.updateSoundQualityReduction(getSoundQualityReduction());
            l.updateDTSType(getDTSType());
            l.updateDTSEnable(getDTSEnable());
        });
    }

    @Override
    public void setSoundFieldMaxCoordinate(int max) {
        putInt("balance_max", max);
    }

    @Override
    public void setBalance(int x, int y, int max) {
        putInt("balance_x", clamp(x, 0, max));
        putInt("balance_y", clamp(y, 0, max));
        int[] balance = getBalance();
        fire(l -> l.updateBalance(balance[0], balance[1]));
    }

    @Override
    public int[] getBalance() {
        int centre = integer("balance_max", 20) / 2;
        return new int[]{integer("balance_x", centre), integer("balance_y", centre)};
    }

    @Override
    public SOUND_EFFECT_PATTERN getSoundEqMode() {
        return enumValue("eq_mode", SOUND_EFFECT_PATTERN.STANDARD);
    }

    @Override
    public void setSoundEqMode(SOUND_EFFECT_PATTERN value) {
        putEnum("eq_mode", value);
        fire(l -> l.updateSoundEqMode(value));
    }

    @Override
    public void resetSoundEq() {
        for (int b = 0; b < BANDS.length; b++) {
            mPrefs.edit().remove(key(b)).apply();
        }
        update();
    }

    @Override
    public void setBassFreq(int value) {
        int v = setBand(0, value);
        fire(l -> l.updateBaseFreq(v));
    }

    @Override
    public int getBaseFreq() {
        return band(0);
    }

    @Override
    public int getMinBassFreq() {
        return MIN;
    }

    @Override
    public int getMaxBassFreq() {
        return MAX;
    }

    @Override
    public int getMiddleFreq() {
        return band(1);
    }

    @Override
    public void setMiddleFreq(int value) {
        int v = setBand(1, value);
        fire(l -> l.updateMiddleFreq(v));
    }

    @Override
    public int getMinMiddleFreq() {
        return MIN;
    }

    @Override
    public int getMaxMiddleFreq() {
        return MAX;
    }

    @Override
    public int getTrebleFreq() {
        return band(2);
    }

    @Override
    public void setTrebleFreq(int value) {
        int v = setBand(2, value);
        fire(l -> l.updateTrebleFreq(v));
    }

    @Override
    public int getMinTrebleFreq() {
        return MIN;
    }

    @Override
    public int getMaxTrebleFreq() {
        return MAX;
    }

    @Override
    public boolean getLoudnessSwitch() {
        return bool("loudness", false);
    }

    @Override
    public void setLoudnessSwitch(boolean value) {
        putBool("loudness", value);
        fire(l -> l.updateLoudnessState(value));
    }

    @Override
    public boolean getDTSEnable() {
        return bool("dts_enable", false);
    }

    @Override
    public void setDTSEnable(boolean value) {
        putBool("dts_enable", value);
        fire(l -> l.updateDTSEnable(value));
    }

    @Override
    public EnumConstant.DTS_TYPE getDTSType() {
        return enumValue("dts_type", EnumConstant.DTS_TYPE.NONE);
    }

    @Override
    public void setDTSType(EnumConstant.DTS_TYPE value) {
        putEnum("dts_type", value);
        fire(l -> l.updateDTSType(value));
    }

    @Override
    public boolean getSoundQualityReduction() {
        return bool("sound_quality_reduction", false);
    }

    @Override
    public void setSoundQualityReduction(boolean value) {
        putBool("sound_quality_reduction", value);
        fire(l -> l.updateSoundQualityReduction(value));
    }
}
