/*
 * Declares an abstract SuperDB subclass that adds no members of its own.
 */
package com.fe.db;

public abstract class DBManagerDB extends SuperDB {
}
