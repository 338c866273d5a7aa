package com.galvovex.apabi.reader.ipc.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book as passed between a shop client and the reader over IPC, named by its meta ID.
 */
public class BookInfo implements Parcelable {
	private String metaID;

	public BookInfo() {
	}

	private BookInfo(Parcel in) {
		metaID = in.readString();
	}

	public String getMetaID() {
		return metaID;
	}

	public void setMetaID(String metaID) {
		this.metaID = metaID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(metaID);
	}

	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
		public BookInfo createFromParcel(Parcel in) {
			return new BookInfo(in);
		}

		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};
}
