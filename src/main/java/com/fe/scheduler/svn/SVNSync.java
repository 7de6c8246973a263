package com.fe.scheduler.svn;

public class SVNSync {
}
