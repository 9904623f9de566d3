/*
 * Declares a single no-argument doForward action for implementing classes to provide.
 */
package com.app.pocketbnb;

public interface BookingWizard {

	public void doForward();

}
