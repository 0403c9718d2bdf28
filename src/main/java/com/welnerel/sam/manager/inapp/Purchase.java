/*
 * Record of one purchase. It is filled from a JSON object or from a parcel and written back to a
 * parcel in a fixed field order.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements Parcelable {
	public String transactionId;
	public String packageName;
	public String iapId;
	public long purchaseTime;
	public String token;
	public String developerPayload;

	protected Purchase(Parcel in) {
		// Fields are read in the order writeToParcel writes them: transactionId, packageName,
		// iapId, purchaseTime, token, developerPayload. Changing one order without the other
		// shifts every later field.
		transactionId = in.readString();
		packageName = in.readString();
		iapId = in.readString();
		purchaseTime = in.readLong();
		token = in.readString();
		developerPayload = in.readString();
	}

	public Purchase(String json) throws JSONException {
		// A null string leaves every field at its default (null strings, zero time). Otherwise all
		// six keys must be present, because getString and getLong throw JSONException for a
		// missing key.
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			this.transactionId = jsonObject.getString("tid");
			this.packageName = jsonObject.getString("package_name");
			this.token = jsonObject.getString("token");
			this.developerPayload = jsonObject.getString("developer_payload");
			this.iapId = jsonObject.getString("product_id");
			this.purchaseTime = jsonObject.getLong("purchase_time");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// developerPayload is left out of this text, though it is parcelled.
		return " { " +
				"transactionId: " + transactionId + "," +
				"packageName: " + packageName + "," +
				"token: " + token + "," +
				"iapId: " + iapId + "," +
				"purchaseTime: " + String.valueOf(purchaseTime) +
				" }";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transactionId);
		dest.writeString(packageName);
		dest.writeString(iapId);
		dest.writeLong(purchaseTime);
		dest.writeString(token);
		dest.writeString(developerPayload);
	}

	public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
		@Override
		public Purchase createFromParcel(Parcel in) {
			return new Purchase(in);
		}

		@Override
		public Purchase[] newArray(int size) {
			return new Purchase[size];
		}
	};
}
