/*
 * Base for events that carry one int of flags, set once at construction and read back through
 * getFlags.
 */
package com.talderex.daily.common.event;

abstract class AbstractFlagsEvent implements IEvent {
    private int mFlags = 0;

    public AbstractFlagsEvent(int flags) {
        mFlags = flags;
    }

    public int getFlags() {
        return mFlags;
    }

    @Override
    public String toString() {
        // Prints the concrete subclass's simple name, not this base class.
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{mFlags=").append(mFlags);
        sb.append('}');
        return sb.toString();
    }
}
