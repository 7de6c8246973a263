/*
 * A type with no fields or methods.
 */
package com.fe.svn;

public class SVNSchedulerCommitInfo {
}
