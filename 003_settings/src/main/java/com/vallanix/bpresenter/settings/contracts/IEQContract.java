/*
 * Declares the sound equaliser contract between a view and a presenter typed on it. The presenter
 * sets and reads the sound effect mode, the bass, middle and treble levels with their minimum and
 * maximum bounds, the loudness switch, the balance position, DTS enable and type, and a sound
 * quality reduction switch. It has one update method per value plus a general update, and the view
 * receives each value through its own callback. Each band level has a deprecated view callback
 * that also carries the bounds and a current one that carries only the level, which leaves the
 * bounds to the presenter's min and max getters.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IEQContract {

    interface IEQView {
        /**
         * 更新当前音效模式设置
         */
        void updateSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN nSoundMode);
        /**
         * 更新当前音效低音预设等级
         */
        @Deprecated
        void updateBaseFreq(int nFreq, int nMinFreq, int nMaxFreq);

        /**
         * 更新当前音效低音预设等级
         */
        void updateBaseFreq(int nFreq);

        /**
         * 更新当前音效中音预设等级
         */
        @Deprecated
        void updateMiddleFreq(int nFreq, int nMinFreq, int nMaxFreq);

        /**
         * 更新当前音效中音预设等级
         */
        void updateMiddleFreq(int nFreq);

        /**
         * 更新当前音效高音预设等级
         */
        @Deprecated
        void updateTrebleFreq(int nFreq, int nMinFreq, int nMaxFreq);

        /**
         * 更新当前音效高音预设等级
         */
        void updateTrebleFreq(int nFreq);

        /**
         * 更新至尊音效的开关
         */
        void updateLoudnessState(boolean bState);

        /**
         * 更新平衡调节(音效图标位置)
         */
        void updateBalance(int xStream, int yStream);

        /**
         * DTS type and DTS enable are separate callbacks, matching the separate setDTSType and
         * setDTSEnable on the presenter.
         */
        void updateDTSType(EnumConstant.DTS_TYPE type);

        void updateDTSEnable(boolean enable);

        void updateSoundQualityReduction(boolean enable);
    }

    /**
     * Balance is written with a config id and an x and y coordinate, while
     * setSoundFieldMaxCoordinate declares the maximum coordinate value the sound side is given.
     */
    interface IEQPresenter extends IBasePresenter<IEQView> {

        /**
         * 设置图标位置界面最大值
         * @param nValue 反馈给音效的最大值
         */
        void setSoundFieldMaxCoordinate(int nValue);

        /**
         * 设置音效图标位置
         * @param nConfigId 组合配置id
         * @param nX
         * @param nY
         */
        void setBalance(int nConfigId, int nX, int nY);

        /**
         * 设置当前音效模式
         * @param nEqualType
         */
        void setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN nEqualType);

        /**
         * 设置当前低音
         * @param nValue
         */
        void setBassFreq(int nValue);

        /**
         * 设置当前中音
         * @param nValue
         */
        void setMiddleFreq(int nValue);

        /**
         * 设置当前高音
         * @param nValue
         */
        void setTrebleFreq(int nValue);

        /**
         * 设置至尊音效开关
         * @param isOpen
         */
        void setLoudnessSwitch(boolean isOpen);

        /**
         * 还原音效设置
         */
        void resetSoundEq();

        /**
         * 获取当前低音
         */
        int getBaseFreq();

        /**
         * 获取当前中音
         */
        int getMiddleFreq();

        /**
         * 获取当前高音
         * @return
         */
        int getTrebleFreq();

        /**
         * 获取至尊音效开关状态
         * @return
         */
        boolean getLoudnessSwitch();

        /**
         * Returns the balance as an int array whose length the interface does not fix, even though
         * setBalance and the view's updateBalance each carry one x and one y.
         */
        int[] getBalance();

        /**
         * 获取最大低音值
         */
        int getMaxBassFreq();

        /**
         * 获取最大中音值
         */
        int getMaxMiddleFreq();

        /**
         * 获取最大高音值
         */
        int getMaxTrebleFreq();

        /**
         * 获取最小低音值
         */
        int getMinBassFreq();

        /**
         * 获取最小中音值
         */
        int getMinMiddleFreq();

        /**
         * 获取最小高音值
         */
        int getMinTrebleFreq();

        /**
         * 更新高音
         */
        void updateTrebleFreq();

        /**
         * 更新中音
         */
        void updateMiddleFreq();

        /**
         * 更新低音
         */
        void updateBaseFreq();

        /**
         * 更新当前音效模式
         */
        void updateSoundEqMode();

        /**
         * 更新至尊音效开关状态
         */
        void updateLoudnessSwitch();

        /**
         * 更新音区信息
         */
        void updateBalanceInfo();

        /**
         * 更新
         */
        void update();

        /**
         * DTS enable, DTS type and sound quality reduction each follow the same set, get and
         * update pattern as the band levels above.
         */
        void setDTSEnable(boolean enable);

        boolean getDTSEnable();

        void updateDTSEnable();

        void setDTSType(EnumConstant.DTS_TYPE type);

        EnumConstant.DTS_TYPE getDTSType();

        void updateDTSType();

        void setSoundQualityReduction(boolean enable);

        boolean getSoundQualityReduction();

        void updateSoundQualityReduction();
    }
}
