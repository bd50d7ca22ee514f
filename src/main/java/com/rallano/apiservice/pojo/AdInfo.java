/*
 * Holds one advertisement entry: a remote image URL and link with an ordering index, plus a flag
 * and an int resource id for a locally bundled image.
 */
package com.rallano.apiservice.pojo;

public class AdInfo {
    private String img;
    private String adLink;
    private int index;
    private boolean isLocalRes;
    private int localImgRes;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLocalRes() {
        return isLocalRes;
    }

    /**
     * Follows the JavaBean pattern for a boolean field, pairing setLocalRes with the isLocalRes()
     * getter rather than using a setIsLocalRes name.
     */
    public void setLocalRes(boolean localRes) {
        isLocalRes = localRes;
    }

    public int getLocalImgRes() {
        return localImgRes;
    }

    public void setLocalImgRes(int localImgRes) {
        this.localImgRes = localImgRes;
    }

    @Override
    public String toString() {
        // Prints only img, adLink and index; the local-image flag and resource id are left out of
        // the text.
        return "AdInfo{" +
                "img=" + img +
                ", adLink=" + adLink +
                ", index=" + index +
                '}';
    }
}
