// Stand-in for com.hippo.a7zip.PropID of a7zip (seven332, native p7zip binding), which is not
// served here: the 7-Zip item/archive property ids that the callers read.
package com.hippo.a7zip;

public enum PropID {
    PATH,
    IS_DIR,
    SIZE,
    M_TIME,
    ENCRYPTED,
    SYM_LINK,
    HARD_LINK,
    COPY_LINK,
    LINKS,
    SPLIT_AFTER,
}
