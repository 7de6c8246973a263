/*
 * Declares an empty class; BBSyncDBSQL.saveSchedule takes one as its trigger argument.
 */
package com.fe.data;

public class BBSyncTrigger {
}
