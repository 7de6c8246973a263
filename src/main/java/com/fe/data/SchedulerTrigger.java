/*
 * Declares an empty public class with no fields or methods.
 */
package com.fe.data;

public class SchedulerTrigger {
}
