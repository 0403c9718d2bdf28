/*
 * Holds a status code and a product list. It is built either from a bundle of JSON strings or from
 * a parcel, and it writes itself back to a parcel in the same layout.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class ListResult implements Parcelable {
	public int status;
	public List<Product> products;

	protected ListResult(Parcel in) {
		this.status = in.readInt();
		// A marker byte comes before the list: 1 means a list follows, and any other value
		// restores null, matching what writeToParcel emits.
		if (in.readByte() == 0x01) {
			this.products = new ArrayList<Product>();
			// Passing Product's class loader lets the parcel rebuild each element as a Product.
			in.readList(this.products, Product.class.getClassLoader());
		} else {
			this.products = null;
		}
	}

	public ListResult(Bundle data) {
		this.status = data.getInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS");
		List<String> strings = data.getStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_PRODUCTS");
		this.products = new ArrayList<>();

		// Each string is parsed as one Product, and a string that fails to parse is dropped, so
		// three strings with one bad entry yield two products.
		for (String s : strings) {
			try {
				products.add(new Product(s));
			} catch (JSONException e) {
				if (Utils.debug) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return " { " +
				"status: " + String.valueOf(status) + "," +
				"products: " + Arrays.toString(products.toArray()) +
				"}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.status);
		// Writes the status, then 0 for a null list or 1 followed by the list, the order the
		// parcel constructor reads back.
		if (this.products == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(this.products);
		}
	}

	public static final Creator<ListResult> CREATOR = new Creator<ListResult>() {
		@Override
		public ListResult createFromParcel(Parcel in) {
			return new ListResult(in);
		}

		@Override
		public ListResult[] newArray(int size) {
			return new ListResult[size];
		}
	};
}
