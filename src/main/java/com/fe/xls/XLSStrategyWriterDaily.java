/*
 * Declares an empty class with no members or behaviour.
 */
package com.fe.xls;

public class XLSStrategyWriterDaily  {
}
