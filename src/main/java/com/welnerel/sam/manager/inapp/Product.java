/*
 * Holds one store product's id, title, description and price, read from the JSON fields
 * product_id, title, description and price, and able to travel in a Parcel.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable {
	public String iapId;
	public String title;
	public String description;
	public String price;

	/**
	 * Reads the four strings in the order writeToParcel writes them; the two orders must change
	 * together or fields would swap.
	 */
	protected Product(Parcel in) {
		iapId = in.readString();
		title = in.readString();
		description = in.readString();
		price = in.readString();
	}

	public Product(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// getString throws JSONException for a missing key, so no Product is built with a field
		// left out.
		this.iapId = jsonObject.getString("product_id");
		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("description");
		this.price = jsonObject.getString("price");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return " { " +
				"iapId: " + iapId + "," +
				"title: " + title + "," +
				"description: " + description + "," +
				"price: " + price +
				" }";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(iapId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(price);
	}

	/**
	 * Android looks this field up by name to rebuild Products from a Parcel.
	 */
	public static final Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
