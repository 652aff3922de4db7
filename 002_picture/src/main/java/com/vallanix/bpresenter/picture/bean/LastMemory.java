/*
 * Mutable record of the last picture state: folder name, file path, storage port, numeric file
 * type and whether playback was running. It has only accessors and no logic.
 */
package com.vallanix.bpresenter.picture.bean;

import com.vallanix.commontools.MediaConstants;

public class LastMemory {
    private String folderName; // 文件夹名
    private String filePath;   // 文件路径
    private MediaConstants.STORAGE_PORT selectStorage; // 存储设备
    private int fileType;       // 文件类型
    private boolean isPlaying = false;       // 是否正在播放

    /**
     * Defaults are an empty path, the USB2 port, type 0 and not playing. folderName is left null
     * rather than empty.
     */
    public LastMemory() {
        filePath = "";
        selectStorage = MediaConstants.STORAGE_PORT.STORAGE_USB2;
        fileType = 0;
        isPlaying = false;
    };

    public LastMemory(String filePath, MediaConstants.STORAGE_PORT selectStorage, int fileType, String folderName, boolean isPlaying) {
        this.filePath = filePath;
        this.selectStorage = selectStorage;
        this.fileType = fileType;
        this.folderName = folderName;
        this.isPlaying = isPlaying;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public MediaConstants.STORAGE_PORT getSelectStorage() {
        return selectStorage;
    }

    public void setSelectStorage(MediaConstants.STORAGE_PORT selectStorage) {
        this.selectStorage = selectStorage;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Reads the isPlaying field; setPlayState writes it.
     */
    public boolean getPlayState() {
        return isPlaying;
    }

    public void setPlayState(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
