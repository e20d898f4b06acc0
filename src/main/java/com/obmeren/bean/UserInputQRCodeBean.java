/*
 * Persists in the EncodeResult table and travels between components as a Parcelable. The type is
 * kept only as its string form, and the enum form is rebuilt from it on demand and cached. Three
 * content strings and an extra string carry the rest and are set after construction.
 */
package com.obmeren.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;
import com.obmeren.constants.TypeEnum;

/**
 * 用户手动输入的二维码信息
 */
@Table("EncodeResult")
public class UserInputQRCodeBean extends BaseDBBean implements Parcelable {
    @Column("str_type")
    private String strType;
    /**
     * Not a column; it is derived from strType by getType() or by the parcel constructor.
     */
    @Ignore
    private TypeEnum enumType;
    @Column("content1")
    private String content1;
    @Column("content2")
    private String content2;
    @Column("content3")
    private String content3;

    @Column("extra")
    private String extra;

    private UserInputQRCodeBean() {
        super(0L);
    }

    /**
     * Both constructors give the base a timestamp of 0. The type must not be null, because
     * toString() is called on it.
     */
    public UserInputQRCodeBean(TypeEnum type) {
        super(0L);
        enumType = type;
        strType = type.toString();
    }

    public TypeEnum getType() {
        if (enumType == null && !TextUtils.isEmpty(strType)) {
            enumType = TypeEnum.valueOfBySafe(strType, null);
        }
        return enumType;
    }

    /**
     * The default applies only while nothing is cached: once any call has set enumType, later
     * calls return it whatever default is passed. A strType that resolves to null is not cached,
     * so it is looked up again on the next call.
     */
    public TypeEnum getType(TypeEnum defaultT) {
        if (enumType == null && !TextUtils.isEmpty(strType)) {
            enumType = TypeEnum.valueOfBySafe(strType, defaultT);
        }
        return enumType;
    }

    public String getStrType() {
        return strType;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public String getExtra() {
        return extra;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: timestamp, id,
        // type string, the three contents, then extra.
        dest.writeLong(this.timestamp);
        dest.writeInt(this.id);
        dest.writeString(this.strType);
        dest.writeString(this.content1);
        dest.writeString(this.content2);
        dest.writeString(this.content3);
        dest.writeString(this.extra);
    }

    protected UserInputQRCodeBean(Parcel in) {
        super(in.readLong());
        this.id = in.readInt();
        this.strType = in.readString();
        this.content1 = in.readString();
        this.content2 = in.readString();
        this.content3 = in.readString();
        this.extra = in.readString();
        // The enum is rebuilt from the string, since only the string was written.
        this.enumType = TypeEnum.valueOfBySafe(this.strType, null);
    }

    public static final Creator<UserInputQRCodeBean> CREATOR = new Creator<UserInputQRCodeBean>() {
        public UserInputQRCodeBean parseParcel(Parcel source) {
            return new UserInputQRCodeBean(source);
        }

        public UserInputQRCodeBean[] createArray(int size) {
            return new UserInputQRCodeBean[size];
        }

        @Override
        public UserInputQRCodeBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public UserInputQRCodeBean[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * The type and first content are joined with no separator: id 5, type "T" and contents a, b, c
     * give "{5#Ta,b,c}".
     */
    @Override
    public String toString() {
        return "{" + getId() + "#" + strType + content1 + "," + content2 + ","+content3+"}";
    }
}
