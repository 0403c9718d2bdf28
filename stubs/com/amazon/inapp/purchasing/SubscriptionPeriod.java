/*
 * Stand-in for Amazon's IAP v1 SubscriptionPeriod (the Amazon Appstore SDK is served by no registry):
 * when a subscription began and ended (no end while it runs).
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
	private final Date startDate;
	private final Date endDate;

	public SubscriptionPeriod(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
