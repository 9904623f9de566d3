/*
 * Callback that reports how many bookings have expired, as a count.
 */
package com.app.pocketbnb;

public interface OnBookingExpiredListener {
	
	public void onBookingExpired(int expiredCount);
}
