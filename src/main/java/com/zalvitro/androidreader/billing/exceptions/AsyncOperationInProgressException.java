/*
 * Thrown by queryInventoryAsync when a query is already running.
 */
package com.zalvitro.androidreader.billing.exceptions;

public class AsyncOperationInProgressException extends Exception {
}
