/*
 * A concrete SuperDB subclass that adds no fields or methods of its own.
 */
package com.fe.db;

public class AbstractTagsDB extends SuperDB {
}
