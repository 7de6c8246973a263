/*
 * Declares an abstract SuperDB subtype that adds no members of its own.
 */
package com.fe.db;

public abstract class WikiDB extends SuperDB {
}
