/*
 * Declares a MigrationMgmt subclass that adds nothing to it.
 */
package com.fe.client;

public class SecurityMgmt extends MigrationMgmt {
}
