// Stand-in for android-iconify (the served 2.2.2 lacks this class): how an icon moves. The order is the
// iconAnimation attribute's values (none, spin, pulse).
package com.joanzapata.iconify.internal;

public enum Animation {
    NONE, SPIN, PULSE
}
