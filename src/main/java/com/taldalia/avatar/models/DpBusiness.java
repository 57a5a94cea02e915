/*
 * Gson model of one business listing, with scores, coupon, deal and reservation data mapped from
 * each @SerializedName key. The has_coupon, has_deal and has_online_reservation ints act as flags,
 * with 1 meaning present. appendUrlWithUid reads these flags to choose which links get the uid
 * from NetworkUtils. Call it after parsing and only once per object, because each call appends
 * another uid parameter.
 */
package com.taldalia.avatar.models;

import android.net.Uri;

import base.utils.NetworkUtils;

import com.google.gson.annotations.SerializedName;

public class DpBusiness {
	/**
	 * Each annotation repeats its field name, so renaming a field keeps the JSON key unchanged.
	 */
	@SerializedName("business_id")
	public int business_id;

	@SerializedName("name")
	public String name;

	@SerializedName("branch_name")
	public String branch_name;

	@SerializedName("address")
	public String address;

	@SerializedName("city")
	public String city;

	@SerializedName("latitude")
	public float latitude;

	@SerializedName("longitude")
	public float longitude;

	@SerializedName("telephone")
	public String telephone;

	@SerializedName("regions")
	public String[] regions;

	@SerializedName("categories")
	public String[] categories;

	@SerializedName("photo_url")
	public String photo_url;

	@SerializedName("s_photo_url")
	public String s_photo_url;

	@SerializedName("rating_img_url")
	public String rating_img_url;

	@SerializedName("rating_s_img_url")
	public String rating_s_img_url;

	@SerializedName("avg_rating")
	public float avg_rating;

	@SerializedName("review_count")
	public int review_count;

	@SerializedName("product_grade")
	public int product_grade;

	@SerializedName("product_score")
	public float product_score;

	@SerializedName("decoration_grade")
	public int decoration_grade;

	@SerializedName("decoration_score")
	public float decoration_score;

	@SerializedName("service_grade")
	public int service_grade;

	@SerializedName("service_score")
	public float service_score;

	@SerializedName("avg_price")
	public int avg_price;

	@SerializedName("business_url")
	public String business_url;

	@SerializedName("has_coupon")
	public int has_coupon;

	@SerializedName("coupon_url")
	public String coupon_url;

	@SerializedName("coupon_id")
	public int coupon_id;

	@SerializedName("coupon_description")
	public String coupon_description;

	@SerializedName("has_deal")
	public int has_deal;

	@SerializedName("deal_count")
	public int deal_count;

	/**
	 * Read only when has_deal is 1 and deal_count is above 0; in that case it must be non-null.
	 */
	@SerializedName("deals")
	public Deal[] deals;

	@SerializedName("has_online_reservation")
	public int has_online_reservation;

	@SerializedName("online_reservation_url")
	public String online_reservation_url;

	@SerializedName("distance")
	public int distance;

	/**
	 * One deal entry; appendUrlWithUid rewrites its url in place.
	 */
	public static class Deal {

		@SerializedName("id")
		public String id;

		@SerializedName("description")
		public String description;

		@SerializedName("url")
		public String url;
	}

	// Append the uid to all dianping urls
	public void appendUrlWithUid() {
		// Fetched once so every link gets the same value.
		final String uid = NetworkUtils.getUid();

		if (business_url != null) {
			final Uri.Builder builder = Uri.parse(business_url).buildUpon();
			builder.appendQueryParameter("uid", uid);
			business_url = builder.toString();
		}
		if (has_coupon == 1 && coupon_url != null) {
			final Uri.Builder builder = Uri.parse(coupon_url).buildUpon();
			builder.appendQueryParameter("uid", uid);
			coupon_url = builder.toString();
		}
		// deal_count only decides whether the loop runs. The loop walks all deals.length entries,
		// and each entry's url must be non-null for Uri.parse.
		if (has_deal == 1 && deal_count > 0 && deals.length > 0) {
			final Deal[] deals = this.deals;
			for (int length = deals.length, i = 0; i < length; ++i) {
				final Deal deal = deals[i];
				final Uri.Builder builder2 = Uri.parse(deal.url).buildUpon();
				builder2.appendQueryParameter("uid", uid);
				deal.url = builder2.toString();
			}
		}
		if (has_online_reservation == 1 && online_reservation_url != null) {
			final Uri.Builder builder = Uri.parse(online_reservation_url)
					.buildUpon();
			builder.appendQueryParameter("uid", uid);
			online_reservation_url = builder.toString();
		}

	}

}
