package com.fe.scheduler.svn;

/**
 * Logger category of the SVN synchronisation of R functions (SVNSync4RFunction logs under it).
 */
public class SVNSync {
}
