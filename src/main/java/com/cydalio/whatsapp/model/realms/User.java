/*
 * A user record that can travel in an Intent. writeToParcel and the Parcel constructor handle the
 * same fields in the same order, and CREATOR rebuilds users from a parcel. Group membership comes
 * from setGroup, and getProperUserName gives the name to display.
 */
package com.cydalio.whatsapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact, group or broadcast. Groups carry their {@link Group}; it is not parcelled.
 */
public class User implements Parcelable {
    private String uid;
    private String userName;
    private String phone;
    private String thumbImg;
    private String userLocalPhoto;
    private String photo;
    private Group group;
    private boolean isGroupBool;
    private boolean isBroadcastBool;
    private boolean isBlocked;

    public User(String uid, String userName, String phone) {
        this.uid = uid;
        this.userName = userName;
        this.phone = phone;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one without the other mixes up
     * fields. After unparcelling, getGroup returns null even when isGroupBool is true.
     */
    protected User(Parcel in) {
        uid = in.readString();
        userName = in.readString();
        phone = in.readString();
        thumbImg = in.readString();
        userLocalPhoto = in.readString();
        photo = in.readString();
        // Each boolean travels as one byte: 1 for true, 0 for false. Any nonzero byte reads back
        // as true.
        isGroupBool = in.readByte() != 0;
        isBroadcastBool = in.readByte() != 0;
        isBlocked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(phone);
        dest.writeString(thumbImg);
        dest.writeString(userLocalPhoto);
        dest.writeString(photo);
        dest.writeByte((byte) (isGroupBool ? 1 : 0));
        dest.writeByte((byte) (isBroadcastBool ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The name, or the phone number when there is no name.
     */
    public String getProperUserName() {
        // With userName null and phone 12345 the result is 12345. With neither set it is null.
        return userName == null || userName.isEmpty() ? phone : userName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
        // isGroupBool follows group, and passing null clears it. Outside unparcelling, a user
        // counts as a group only while it holds a Group.
        this.isGroupBool = group != null;
    }

    public boolean isGroupBool() {
        return isGroupBool;
    }

    public boolean isBroadcastBool() {
        return isBroadcastBool;
    }

    /**
     * The broadcast flag is independent of group. DataManager's contacts list skips users with
     * either flag.
     */
    public void setBroadcastBool(boolean broadcastBool) {
        isBroadcastBool = broadcastBool;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}
