/*
 * Immutable UUID wrapper that compares by value and prints a shortened text form.
 */
package cn.jiguang.uuid;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.UUID;

public final class UuidWrapper {
    public static final UuidWrapper EMPTY = new UuidWrapper(new UUID(0, 0));
    private final UUID uuid;

    public UuidWrapper() {
        this((UUID) null);
    }

    /**
     * A null id gets a random UUID, so the no-argument constructor yields a fresh identifier.
     */
    public UuidWrapper(UUID id) {
        this.uuid = id == null ? UUID.randomUUID() : id;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        UuidWrapper that = (UuidWrapper) object;
        // compareTo equal to zero matches UUID equality, keeping equals consistent with hashCode.
        return this.uuid.compareTo(that.uuid) == 0;
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public String toString() {
        // Removes every occurrence of a fixed substring from the standard UUID text.
        return this.uuid.toString().replace(XorStringCodec._se_v1("").intern(), "");
    }
}
