// Stand-in for the GDT ad SDK (not served by any registry): the states of a reward video.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID, SHOWED, OVERDUE, NONE_CACHE
}
