package com.vallanix.common.picture.bean;

/**
 * Stand-in for the outside picture list entry: type 1 a picture, 2 a folder or back entry, 3 a
 * back entry at a root.
 */
public class ListItem {
    private int type;
    private String name;
    private String filePath;
    private boolean flag;
    private String pictureType;
    private long pictureSize;
    private long pictureModifyTime;

    public ListItem() {
    }

    public ListItem(int type, String name, String filePath, boolean flag) {
        this.type = type;
        this.name = name;
        this.filePath = filePath;
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public long getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(long pictureSize) {
        this.pictureSize = pictureSize;
    }

    public long getPictureModifyTime() {
        return pictureModifyTime;
    }

    public void setPictureModifyTime(long pictureModifyTime) {
        this.pictureModifyTime = pictureModifyTime;
    }

    @Override
    public String toString() {
        return "ListItem{" + type + ", " + name + ", " + filePath + "}";
    }
}
